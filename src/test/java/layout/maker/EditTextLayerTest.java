/*
 * Robolectric tests that drive the maker screen the way a user would: they add text layers through
 * the toolbar dialog or the full text editor, change layout, colour and stroke, undo, then export
 * the GIF and read its frames back. The static helpers share one pattern: find a view by
 * predicate, click it, then pump the main looper with MakeGifFromPicturesTest.runUntil until the
 * screen has reacted. Each helper must therefore be called only once the screen it expects is
 * showing. Pixel checks either render a layer's drawable into a bitmap or decode the exported
 * frames with ImageIO, and compare them against the solid colours of the picked pictures.
 */
package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static layout.maker.MakeGifFromPicturesTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.elrirel.R;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import text.TextLayer;

// Job 3 of the maker: a text layer added from the toolbar, its alignment edited, the edit undone; the saved
// GIF shows the text.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class EditTextLayerTest {

    /** Types the text into the maker's text dialog and confirms it. */
    static void typeAndConfirm(String text) throws InterruptedException {
        // The dialog opened by the preceding click is the latest one Robolectric recorded; the
        // first EditText anywhere in its window takes the text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dismissal lets the positive button's handler finish before the caller
        // reads the selected layer.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> !dialog.isShowing()));
    }

    /** How many opaque pixels the view's content (its drawable, without the selection frame) draws. */
    static long opaquePixels(ImageView view) {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out counts as
        // drawing nothing; runUntil then keeps polling instead of failing.
        if (view.getWidth() < 1 || view.getHeight() < 1) return 0;
        // Only fully opaque pixels count (alpha byte 0xff after the unsigned shift), so
        // anti-aliased glyph edges with partial alpha are left out.
        return Arrays.stream(drawnPixels(view)).filter(argb -> argb >>> 24 == 0xff).count();
    }

    /** The pixels (ARGB, row by row) that the view's drawable draws at the view's size. */
    static int[] drawnPixels(ImageView view) {
        // The bitmap starts fully transparent, so every pixel the drawable leaves untouched reads
        // as alpha 0.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the drawable alone, rather than the view, keeps anything the view draws around
        // it out of the pixels.
        view.getDrawable().draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        // The stride equals the width, so pixel (x, y) lands at index y * width + x, the layout
        // that textBands expects.
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        return pixels;
    }

    /** The selected text layer's Object layout dialog: the option with the label, confirmed. */
    static void chooseLayout(View root, int label) throws InterruptedException {
        // The layout button is found by its tag and only once shown, so the helper waits for it to
        // appear before clicking.
        await(root, v -> "textLayout".equals(v.getTag()) && v.isShown()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = root.getContext().getString(label);
        // The option is matched by its visible label, resolved from the string resource, so the
        // test follows whatever text the resources give.
        RadioButton option = (RadioButton) find(dialog.getWindow().getDecorView(), v -> v instanceof RadioButton && text.contentEquals(((RadioButton) v).getText()));
        assertTrue(option.isShown());
        // Checking the radio button alone does not apply the layout; the positive button confirms
        // it, and waiting for the dialog to close lets the change reach the layer.
        option.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> !dialog.isShowing()));
    }

    /** Collapses the simple editor; its bars' Text tab opens the full text editor, which is returned. */
    static View openFullTextEditor(View root) throws InterruptedException {
        String collapse = root.getContext().getString(R.string.simple_collapse_editor);
        // The collapse control is matched by its content description, so an icon-only button is
        // found.
        await(root, v -> collapse.contentEquals(String.valueOf(v.getContentDescription())) && v.isShown()).performClick();
        // EditorMenuButton's index holds the drawable of its icon; the Text tab is the one whose
        // icon is text_bt.
        await(root, v -> v instanceof layout.common.EditorMenuButton && ((layout.common.EditorMenuButton) v).index == R.drawable.text_bt
                && v.isShown()).performClick();
        return await(root, v -> v instanceof layout.maker.text.MyEditTextLayout && v.isShown());
    }

    /** The full text editor's page button with the icon, tapped once shown. */
    static void openPage(View editor, int icon) throws InterruptedException {
        // Pages of the full editor are told apart the same way, by the icon drawable that their
        // button stores in index.
        await(editor, v -> v instanceof layout.common.EditorSegmentActionButton
                && ((layout.common.EditorSegmentActionButton) v).index == icon && v.isShown()).performClick();
    }

    /** The full text editor's add page: the text typed there and confirmed; the new layer, once selected and drawn in the preview. */
    static TextLayer addText(SelviLioMainActivity host, MyGifMakerFragment maker, View editor, String text) throws InterruptedException {
        openPage(editor, R.drawable.maker_white_add);
        // The input is searched from the window's decor view, so it is found wherever in the
        // window the add page puts it.
        EditText input = (EditText) await(host.getWindow().getDecorView(), v -> v.getId() == R.id.input && v.isShown());
        input.setText(text);
        // Climbing from the input's parent to the nearest ancestor that holds a btn_ok yields the
        // add page's own OK. Another view with that id higher up, such as the maker's OK that
        // export taps, is not reached.
        View addPage = (View) input.getParent();
        while (find(addPage, v -> v.getId() == R.id.btn_ok) == null) addPage = (View) addPage.getParent();
        View ok = find(addPage, v -> v.getId() == R.id.btn_ok);
        assertTrue(ok.isShown());
        ok.performClick();
        // The loop waits until the selection has moved to a TextLayer carrying exactly the typed
        // text, which tells the new layer apart from any earlier one.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> maker.getSelectedLayer() instanceof TextLayer
                && text.equals(((TextLayer) maker.getSelectedLayer()).getText())));
        TextLayer added = (TextLayer) maker.getSelectedLayer();
        // More than 20 opaque pixels means glyphs were actually rendered, not just an empty layer
        // view.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> opaquePixels(((TextViewItem) added).getEditView()) > 20));
        return added;
    }

    /** A finger put down and lifted on the view, at x across it. */
    static void touch(View view, float x) {
        assertTrue(view.isShown());
        // Both events share one down time, and the up comes 50 ms later at the same point. The
        // view therefore sees a tap, or a seek bar jumping to x, rather than a drag.
        long t = android.os.SystemClock.uptimeMillis();
        // y is the vertical middle, so only x, in the view's own coordinates, decides where a seek
        // bar lands; e.g. 0.3 of a 300-pixel bar touches x = 90.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The bands of rows that hold text pixels, top to bottom, each {top, bottom, left, right}: a line of glyphs each. */
    static List<int[]> textBands(int[] argb, int width, IntPredicate text) {
        // Scans rows top to bottom; a band is a run of consecutive rows that each hold at least
        // one text pixel, and a row with none closes it. E.g. rows 2–4 with text at x 3..7 and row
        // 6 with text at x 5 alone, all other rows empty, give {2, 4, 3, 7} and {6, 6, 5, 5}.
        List<int[]> bands = new ArrayList<>();
        int[] band = null;
        for (int y = 0; y < argb.length / width; y++) {
            // left starts past the last column and right at -1, so right < 0 after the scan means
            // the row had no text pixel.
            int left = width, right = -1;
            for (int x = 0; x < width; x++) {
                if (text.test(argb[y * width + x])) {
                    left = Math.min(left, x);
                    // Columns rise, so the last match is the rightmost.
                    right = x;
                }
            }
            if (right < 0) {
                band = null;
                continue;
            }
            if (band == null) {
                // The band is added to the list as soon as it opens; later updates go through the
                // same array reference, so the list sees them.
                band = new int[]{y, y, left, right};
                bands.add(band);
            }
            // Extends the open band to this row and widens it to cover this row's leftmost and
            // rightmost text.
            band[1] = y;
            band[2] = Math.min(band[2], left);
            band[3] = Math.max(band[3], right);
        }
        return bands;
    }

    /**
     * Whether the bands are the glyphs of "Zebra 42!" one under the other: a band each (the dot of
     * "!" may stand apart), in one column, the widest (the "Z") a whole glyph wide.
     */
    static boolean stackedGlyphs(List<int[]> bands) {
        // maxLeft is the rightmost left edge and minRight the leftmost right edge over all bands.
        // maxLeft <= minRight holds only when one column crosses every band, i.e. the bands are
        // stacked rather than side by side.
        int maxLeft = 0, minRight = Integer.MAX_VALUE, widest = 0;
        for (int[] band : bands) {
            maxLeft = Math.max(maxLeft, band[2]);
            minRight = Math.min(minRight, band[3]);
            widest = Math.max(widest, band[3] - band[2] + 1);
        }
        // "Zebra 42!" has eight visible glyphs (the space draws none), so at least eight bands are
        // needed; a glyph split or run into its neighbour changes the count. widest >= 8 rejects
        // bands that are only slivers of glyphs, and an empty list fails on the size check.
        return bands.size() >= 8 && maxLeft <= minRight && widest >= 8;
    }

    // Vertical arrangement on 360 x 270 pictures: the layer's view, its rendered drawable and
    // every exported frame must show the eight glyphs stacked in one column.
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void verticalLayoutStacksWholeGlyphs() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host, 360, 270, Color.RED, Color.GREEN, Color.BLUE);
        View root = maker.getView();
        await(root, v -> "text".equals(v.getTag()) && v.isShown()).performClick();
        typeAndConfirm("Zebra 42!");
        TextLayer layer = (TextLayer) maker.getSelectedLayer();
        ImageView shown = ((TextViewItem) layer).getEditView();
        // The loop waits for glyphs before the layout changes, so the later height check measures
        // a real drawing.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> opaquePixels(shown) > 20));

        // Vertical: a character a line; the box, the preview and the saved frames show the glyphs whole.
        chooseLayout(root, R.string.vertical_arrangement);
        // A box more than three times taller than wide shows the text reflowed to one character
        // per line. In the drawable, any pixel at least half opaque counts as text, so glyph edges
        // keep bands joined.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> shown.getHeight() > 3 * shown.getWidth()
                && stackedGlyphs(textBands(drawnPixels(shown), shown.getWidth(), argb -> argb >>> 24 >= 0x80))));
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(3, saved.size());
        // The three pictures were filled with Color.RED, GREEN and BLUE; in a frame, any pixel not
        // exactly its picture's colour counts as text.
        int[] pictures = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            BufferedImage frame = saved.get(i);
            int picture = pictures[i];
            int[] pixels = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
            assertTrue("frame " + i, stackedGlyphs(textBands(pixels, frame.getWidth(), argb -> argb != picture)));
        }
    }

    // Text added with the toolbar dialog and aligned right through the layout dialog, then undone:
    // undo restores the previous alignment and leaves the text, and the export still shows glyphs
    // on every frame.
    @Test
    public void addTextThenAlignAndUndo() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        View root = maker.getView();

        await(root, v -> "text".equals(v.getTag()) && v.isShown()).performClick();
        typeAndConfirm("Hi");
        assertTrue(maker.getSelectedLayer() instanceof TextLayer);
        TextLayer layer = (TextLayer) maker.getSelectedLayer();
        assertEquals("Hi", layer.getText());
        // The preview shows it: the layer's view draws the glyphs.
        ImageView shown = ((TextViewItem) layer).getEditView();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> opaquePixels(shown) > 20));

        // Its layout: aligned right, confirmed; then undone.
        int align = layer.getTextAlign();
        chooseLayout(root, R.string.align_right);
        assertEquals(Gravity.RIGHT, layer.getTextAlign());
        // One click on undo reverts the last step, the layout change, and not the adding of the
        // layer.
        root.findViewById(R.id.undo).performClick();
        assertEquals(align, layer.getTextAlign());
        assertEquals("Hi", layer.getText());

        // OK saves the GIF: each frame shows the text's glyphs over its picture (red, green, blue):
        // opaque pixels of another colour.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(3, saved.size());
        int[] pictures = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            int picture = pictures[i];
            // Text pixels are opaque ones other than the frame's picture colour; more than 20 of
            // them shows the glyphs were drawn into each frame.
            int text = MakeGifFromPicturesTest.count(saved.get(i), argb -> argb >>> 24 == 0xff && argb != picture);
            assertTrue("frame " + i + ": " + text, text > 20);
        }
    }

    // After the simple editor collapses, the Text tab opens the full editor; its colour page's two
    // bars and the editor itself must not be clipped vertically, and the animation page must fill
    // its list.
    @Test
    public void fullTextEditorOpensFromTheTextTab() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        View root = maker.getView();
        await(root, v -> "text".equals(v.getTag()) && v.isShown()).performClick();
        typeAndConfirm("Hi");

        // Collapsing the simple editor shows the maker's own bars, whose Text tab opens the full text editor.
        View editor = openFullTextEditor(root);

        // Its colour page: the colour bars (hue, then transparency) lie wholly on screen, as does the editor.
        openPage(editor, R.drawable.color_picker_image_selector);
        for (int id : new int[]{R.id.text_color_seekbar1, R.id.text_color_seekbar2}) {
            View bar = editor.findViewById(id);
            assertTrue(MakeGifFromPicturesTest.runUntil(() -> bar.isShown() && bar.getHeight() > 0));
            android.graphics.Rect seen = new android.graphics.Rect();
            // getGlobalVisibleRect returns false when nothing of the view is visible; a visible
            // height at least the view's own means the bar is not cut off.
            assertTrue(bar.getGlobalVisibleRect(seen) && seen.height() >= bar.getHeight());
        }
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(editor.getGlobalVisibleRect(seen) && seen.height() >= editor.getHeight());

        // Its animation page lists the animations.
        openPage(editor, R.drawable.dongxiao_image_selector);
        android.view.ViewGroup animations = editor.findViewById(R.id.animation_body);
        // The loop waits for both visibility and at least one child before passing.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> animations.isShown() && animations.getChildCount() > 0));
    }

    // Full editor on 360 x 270 pictures: a second text added from the add page gets a stroke width
    // and a colour from the hue bar. The outline changes while the fill, read through getAlpha2,
    // stays the same, and both colours appear in every exported frame.
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void fullEditorAddsTextWhoseStrokePageColoursTheOutline() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host, 360, 270, Color.RED, Color.GREEN, Color.BLUE);
        View root = maker.getView();
        await(root, v -> "text".equals(v.getTag()) && v.isShown()).performClick();
        typeAndConfirm("Hi");
        View editor = openFullTextEditor(root);

        // Its add page: the text typed there, confirmed, is a new text layer, selected, drawn in the preview.
        TextLayer added = addText(host, maker, editor, "Yo 7");

        // Its stroke page: a width, then a colour from the hue bar; the outline takes the colour, the fill keeps its own.
        int fill = added.getAlpha2();
        int outline = added.getOutlineColor();
        openPage(editor, R.drawable.color_picker_image_selector);
        View stroke = editor.findViewById(R.id.text_stroke);
        assertTrue(stroke.isShown());
        // The stroke tab brings up the stroke controls; they are waited for below because they are
        // only laid out after the click.
        stroke.performClick();
        View width = editor.findViewById(R.id.stroke_size_seekbar3);
        View hue = editor.findViewById(R.id.stroke_color_seekbar1);
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> width.isShown() && hue.isShown() && hue.getWidth() > 0));
        // Half way along the width bar must give a positive outline width; 0.3 of the hue bar must
        // pick a colour that differs from both the former outline and the fill.
        touch(width, width.getWidth() * 0.5f);
        touch(hue, hue.getWidth() * 0.3f);
        assertTrue(added.getOutlineWidth() > 0);
        assertEquals(fill, added.getAlpha2());
        int picked = added.getOutlineColor();
        assertTrue(picked != outline && picked != fill);

        // The saved GIF: each frame shows the added text, its fill and its outline.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(3, saved.size());
        for (int i = 0; i < saved.size(); i++) {
            BufferedImage frame = saved.get(i);
            // near allows up to 40 per channel; more than 20 matching pixels per colour show that
            // both fill and outline were drawn.
            assertTrue("frame " + i + " fill", MakeGifFromPicturesTest.count(frame, argb -> near(argb, fill)) > 20);
            assertTrue("frame " + i + " outline", MakeGifFromPicturesTest.count(frame, argb -> near(argb, picked)) > 20);
        }
    }

    // Starts from EditFrameRangeTest.fullEditor with "Zebra 42!" selected. The Text panel
    // recolours that layer, a new text takes the same colour, and a tap reselects Zebra. A second
    // colour then changes Zebra alone.
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void fullEditorTextPanelEditsTheSelectedLayerAndAddsText() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = EditFrameRangeTest.fullEditor(host);
        View root = maker.getView();
        TextLayer zebra = (TextLayer) maker.getSelectedLayer();
        assertEquals("Zebra 42!", zebra.getText());

        // The Text panel acts on the layer that stays selected through the collapse: its colour page recolours it.
        await(root, v -> v instanceof layout.common.EditorMenuButton && ((layout.common.EditorMenuButton) v).index == R.drawable.text_bt
                && v.isShown()).performClick();
        View editor = await(root, v -> v instanceof layout.maker.text.MyEditTextLayout && v.isShown());
        openPage(editor, R.drawable.color_picker_image_selector);
        View hue = editor.findViewById(R.id.text_color_seekbar1);
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> hue.isShown() && hue.getWidth() > 0));
        // 0.6 of the hue bar must move the fill away from opaque white.
        touch(hue, hue.getWidth() * 0.6f);
        int first = zebra.getAlpha2();
        assertTrue(first != 0xffffffff);

        // Its add page puts a new text in, selected, in that colour.
        TextLayer added = addText(host, maker, editor, "Yo 7");
        // The new layer takes the colour last chosen, so it equals Zebra's first colour.
        assertEquals(first, added.getAlpha2());

        // A tap on "Zebra 42!" in the preview selects it again; the colour page now recolours it alone.
        View shown = zebra.getView();
        assertTrue(shown.isShown());
        View preview = maker.editorView.frameLayout;
        android.graphics.Rect at = new android.graphics.Rect();
        // getHitRect gives the view's bounds in its parent's coordinates; the tap is sent to the
        // preview's frame layout at their centre.
        shown.getHitRect(at);
        long t = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        // Selection must return to the very same Zebra instance, compared by identity.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> maker.getSelectedLayer() == zebra && shown.isShown()));
        openPage(editor, R.drawable.color_picker_image_selector);
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> hue.isShown()));
        // 0.15 of the bar gives a second colour; the added layer keeping the first shows that the
        // page edits only the selected layer.
        touch(hue, hue.getWidth() * 0.15f);
        int second = zebra.getAlpha2();
        assertTrue(second != first);
        assertEquals(first, added.getAlpha2());

        // The saved GIF: each frame whole, with both texts in their colours over the picture.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(3, saved.size());
        int[] pictures = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            BufferedImage frame = saved.get(i);
            int picture = pictures[i];
            // No pixel may be less than fully opaque in any frame.
            assertEquals(0, MakeGifFromPicturesTest.count(frame, argb -> argb >>> 24 != 0xff));
            // 100 * 80 * 9 / 10 = 7200 pixels of the exact picture colour must remain in each
            // frame.
            assertTrue(MakeGifFromPicturesTest.count(frame, argb -> argb == picture) > 100 * 80 * 9 / 10);
            // Each colour, within near's tolerance, must cover more than 5 pixels of every frame.
            assertTrue("frame " + i + " first", MakeGifFromPicturesTest.count(frame, argb -> near(argb, first)) > 5);
            assertTrue("frame " + i + " second", MakeGifFromPicturesTest.count(frame, argb -> near(argb, second)) > 5);
        }
    }

    /** Whether the two colours differ by at most 40 in each of red, green and blue. */
    static boolean near(int argb, int color) {
        // Shifts 0, 8 and 16 pick the blue, green and red bytes; alpha is never compared. E.g.
        // 0xff102030 against 0xff103058 differs by 0x28 = 40 in blue and passes, where 41 would
        // fail.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((argb >> shift & 0xff) - (color >> shift & 0xff)) > 40) return false;
        }
        return true;
    }
}
