/*
 * Builds a two-letter red text layer into a 200x80, 30-frame composition, applies one text
 * animation from TextAnimationFactory, and renders the layer alone to a bitmap at chosen frames.
 * Each test counts, or boxes, the strongly red pixels of those bitmaps and compares frames, so
 * only the text's own colour is measured. Host stands in for the text view: it answers the frame
 * rate, padding and character and line boxes from a StaticLayout of the same 48px text. The shared
 * helpers composition, animatedText and render must run in that order, since render moves the
 * layer's progress before drawing.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.model.layer.BaseTextLayer;
import com.airbnb.lottie.persist.LottieCompositionState;
import com.badlogic.gdx.math.Matrix4;
import com.elrirel.AppBootstrap;
import com.elrirel.utils.CancelFlag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.editor.BlockingHandler;
import app.editor.TextLayoutUtils;
import app.layer.LayerBuilder;
import com.airbnb.lottie.TextCallback;
import com.airbnb.lottie.ContentChangeListener;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.sellelix.CharInfo;

import layout.ae.persist.IdGenerator;
import layout.maker.workitems.eTextAnimations;

/** A text layer built as TextViewItem builds it, drawn frame by frame with a text animation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAnimationFactoryTest {

    /** A 200x80 composition of 30 frames at 30 fps. */
    private static LottieComposition composition() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The app-wide application reference is pointed at the Robolectric application before the
        // composition is created.
        AppBootstrap.applicationRef = new WeakReference<>(RuntimeEnvironment.getApplication());
        LottieComposition composition = new LottieComposition(ctx, ctx.getCacheDir(),
                new LottieCompositionState(IdGenerator.nextId()));
        // Frames 0 to 30 at 30 fps put frame 15 half way, which is also getEndFrame() / 2 in the
        // per-character test.
        composition.setBoundsAndFrames(new Rect(0, 0, 200, 80), 0L, 30L, 30f);
        return composition;
    }

    /** "HI" in red, added to the composition as a text layer and drawn by LottieDrawable with the animation. */
    private static BaseTextLayer animatedText(LottieComposition composition, eTextAnimations animation) {
        DocumentData document = new DocumentData("HI", null, 3, 48f, false);
        document.fillColor = Color.RED;
        TextAnimationFactory.addTextLayer(composition, document);
        // Bounds and frames are set again after the layer is added, so later rendering works on
        // the same 200x80 area and 0-30 frame range whatever the addition changed.
        composition.setBoundsAndFrames(new Rect(0, 0, 200, 80), 0L, 30L, 30f);
        LottieDrawable drawable = new LottieDrawable(true);
        drawable.setComposition(composition);
        // The callback's text is the document's own, so the character boxes it builds belong to
        // the glyphs the layer draws.
        drawable.setTextCallback(new Host(composition, document.text, 30f));
        // The text layer is the composition's main layer, looked up by id in the drawable's layer
        // tree; the assertion fails at once if none was built.
        BaseTextLayer textLayer = drawable.getLayer(composition.getMainLayer().getLayerId());
        assertNotNull(textLayer);
        textLayer.updateDocument(document);
        // initAll takes a list of animations; here it holds one, freshly created from the enum
        // value.
        TextAnimationFactory.initAll(composition, textLayer, Collections.singletonList(
                TextAnimationFactory.createAnimation(animation)));
        return textLayer;
    }

    @Test
    public void animatedTextLayerDrawsItsColourDifferentlyFromFrameToFrame() {
        LottieComposition composition = composition();
        BaseTextLayer textLayer = animatedText(composition, eTextAnimations.ScaleWholeText);

        // Frame 0 and frame 15 must draw different amounts of red, and frame 15 some red, so the
        // scale visibly changes the drawn text.
        int early = redPixels(textLayer, composition, 0);
        int late = redPixels(textLayer, composition, 15);
        assertTrue("text colour drawn at the end: " + late, late > 0);
        assertNotEquals(early, late);
    }

    @Test
    public void perCharacterEffectShowsTheTextCharacterByCharacter() {
        LottieComposition composition = composition();
        BaseTextLayer textLayer = animatedText(composition, eTextAnimations.eShowTextLiterally);

        int start = redPixels(textLayer, composition, 0);
        int middle = redPixels(textLayer, composition, composition.getEndFrame() / 2);
        int end = redPixels(textLayer, composition, composition.getEndFrame());
        // Nothing is shown at frame 0, and at frame 15 the red count lies strictly between none
        // and frame 30's full text.
        assertEquals(0, start);
        assertTrue("part of the text at the middle: " + middle + " of " + end, middle > 0 && middle < end);
    }

    @Test
    public void singleCharRotationTurnsEachCharacterInPlaceAndBack() {
        LottieComposition composition = composition();
        BaseTextLayer textLayer = animatedText(composition, eTextAnimations.RotationSingleChar);

        // A quarter turn (frame 5 of the 20 the turn takes): each letter lies on its side where it stood,
        // so the text is lower and wider, and all of it is still drawn.
        Bitmap upright = render(textLayer, composition, 0);
        Bitmap quarter = render(textLayer, composition, 5);
        Rect before = redBounds(upright);
        Rect turned = redBounds(quarter);
        // A letter turned on its side swaps its height and width, so the red box must get lower
        // and wider.
        assertTrue(before + " -> " + turned, turned.height() < before.height() && turned.width() > before.width());
        int drawn = redPixels(upright, 0, 200);
        int drawnTurned = redPixels(quarter, 0, 200);
        // The turned letters must cover between 0.8 and 1.25 times the upright pixel count, so
        // none of the text is clipped by the turn.
        assertTrue(drawn + " -> " + drawnTurned, drawnTurned > drawn * 0.8 && drawnTurned < drawn * 1.25);
        // Once the turn is done the text stands as before, every pixel.
        assertTrue(upright.sameAs(render(textLayer, composition, 25)));
    }

    @Test
    public void scaleCharByCharGrowsEachCharacterInTurn() {
        LottieComposition composition = composition();
        BaseTextLayer textLayer = animatedText(composition, eTextAnimations.ScaleCharByChar);

        // H's time is frames 0-10, at 1.5 times its size half way; I's is frames 10-30, half way at 20.
        Bitmap normal = render(textLayer, composition, 0);
        // Columns 34 onward are counted as the I's; drawn counts the whole text across columns
        // 0-199.
        int drawn = redPixels(normal, 0, 200), i = redPixels(normal, 34, 200);
        int hGrown = redPixels(render(textLayer, composition, 5), 0, 200);
        // Growing the H to 1.5 times its size multiplies its area by about 2.25, so the whole
        // text's count must exceed 1.5 times frame 0's.
        assertTrue(drawn + " -> " + hGrown, hGrown > drawn * 1.5);
        Bitmap iGrown = render(textLayer, composition, 20);
        assertTrue(i + " -> " + redPixels(iGrown, 34, 200), redPixels(iGrown, 34, 200) > i * 1.8);
        // the H stands as at the start, every pixel
        for (int y = 0; y < 80; y++) {
            // Columns 0-29 cover the H, whose growth ended at frame 10, so each pixel there must
            // match frame 0 exactly.
            for (int x = 0; x < 30; x++) {
                assertEquals(x + "," + y, normal.getPixel(x, y), iGrown.getPixel(x, y));
            }
        }
    }

    /** The text host as TextViewItem's lottieCallback answers it, over a laid-out text. */
    private static class Host implements TextCallback {
        final LottieComposition composition;
        final String text;
        final float fps;
        final Layout layout;
        final List<LayerBuilder> animations = new ArrayList<>();

        Host(LottieComposition composition, String text, float fps) {
            this.composition = composition;
            this.text = text;
            this.fps = fps;
            // The 48px size matches the document's, so the layout's boxes line up with what the
            // layer draws.
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setTextSize(48f);
            // as wide as the text, as the text view wraps it: the last character's box ends where the text does
            this.layout = new StaticLayout(text, paint, (int) Math.ceil(Layout.getDesiredWidth(text, paint)),
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }

        public float getFrameRate() { return fps; }
        public List<LayerBuilder> getAnimations() { return animations; }
        /**
         * The composition's bounds are truncated to whole pixels, giving (0, 0, 200, 80) here.
         */
        public Rect getContentBounds() {
            return new Rect((int) composition.getBounds().left, (int) composition.getBounds().top,
                    (int) composition.getBounds().right, (int) composition.getBounds().bottom);
        }
        public float getPaddingLeft() { return 20; }
        public float getPaddingTop() { return 20; }
        public float getPaddingRight() { return 20; }
        /**
         * Character infos are rebuilt from the layout on every call, and getGlyphBounds reads them
         * through this method.
         */
        public List<CharInfo> getCharInfos() { return TextLayoutUtils.buildCharInfos(layout, text); }
        public String getText() { return text; }
        /**
         * Thirty frames, the same count as the composition's frame range.
         */
        public Integer getMaxFrames() { return 30; }
        public List<LineInfo> getLineInfos() { return TextLayoutUtils.buildLineInfos(layout); }
        /**
         * Both listener methods do nothing, since the text never changes during these tests.
         */
        public void removeContentChangeListener(ContentChangeListener listener) { }
        public void addContentChangeListener(ContentChangeListener listener) { }
        public Rect getGlyphBounds() {
            Rect rect = new Rect();
            // Rect.union ignores empty boxes and adopts the first non-empty one whole, so the
            // result is the smallest box around every character's minimal bounds, or empty when
            // there are no characters.
            for (CharInfo info : getCharInfos()) {
                rect.union(info.charMinBounds());
            }
            return rect;
        }
        public float getPaddingBottom() { return 20; }
        public GradientColor getGradientColor() { return null; }
    }

    /** The text layer's own drawing at a frame (BaseLayer.draw's 2D step, before the GPU draw filter). */
    private static int redPixels(BaseTextLayer textLayer, LottieComposition composition, long frame) {
        return redPixels(render(textLayer, composition, frame), 0, 200);
    }

    private static Bitmap render(BaseTextLayer textLayer, LottieComposition composition, long frame) {
        // The frame becomes a progress over the composition's range: frame 15 of 0-30 gives 0.5.
        textLayer.setProgress(composition.frameToProgress(frame));
        // Draws only this layer into a new 200x80 bitmap with an identity matrix, full alpha and a
        // cancel flag that is never raised.
        return textLayer.renderMatteBitmap(null, 200, 80, new Matrix(), 255, new CancelFlag());
    }

    /** The text's red pixels in the columns from left up to right. */
    private static int redPixels(Bitmap bitmap, int left, int right) {
        int n = 0;
        // Every row is scanned, but only the columns from left up to, not including, right; right
        // may be at most the bitmap's width of 200.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = left; x < right; x++) {
                n += red(bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    private static Rect redBounds(Bitmap bitmap) {
        Rect bounds = new Rect();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Each red pixel adds its 1x1 cell, so the union ends as the tightest box around
                // them, or an empty Rect if none is red.
                if (red(bitmap.getPixel(x, y))) bounds.union(x, y, x + 1, y + 1);
            }
        }
        return bounds;
    }

    private static boolean red(int p) {
        // A pixel counts only if it is mostly opaque and strongly red: alpha over 128, red over
        // 200, green and blue each under 60, which leaves out faint anti-aliased edges.
        return Color.alpha(p) > 128 && Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
    }
}
