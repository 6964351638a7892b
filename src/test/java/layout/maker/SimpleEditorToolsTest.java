/*
 * Exercises the simple editor's tool bar over a maker on a 360×740 dp screen, finding tools by
 * their view tags and pages by their ids. It then exports and decodes the GIF to check each tool's
 * effect pixel by pixel. makerWithText prepares three flat 120×90 pictures with a selected text
 * layer, which most tests start from. tap, tapTile and assertTiles wrap the waits that
 * asynchronous layout and list updates need. The frame checks use count and
 * OutputSettingsTest.between to tell picture, text and blended edge pixels apart, and compare the
 * text's leftmost column across frames to detect movement.
 */
package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static layout.maker.MakeGifFromPicturesTest.count;
import static layout.maker.MakeGifFromPicturesTest.export;
import static layout.maker.MakeGifFromPicturesTest.find;
import static layout.maker.MakeGifFromPicturesTest.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cropper.CropOverlayView;
import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import layout.common.views.MyImageView;
import text.TextLayer;

// The simple editor's tools on a phone's screen: Simple crop, Delete, the text tools (Simple edit, Simple font,
// Colors, Gradient, Texture) and Dongxiao, each shown over the maker, each seen in the saved GIF.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class SimpleEditorToolsTest {

    /** Taps the shown view with the tag (a tool of the simple editor's bar); fails if none is shown. */
    static void tap(View root, String tag) throws InterruptedException {
        // await polls until a shown view carries the tag, so a tool that a previous tap has only
        // just revealed is still found.
        await(root, v -> tag.equals(v.getTag()) && v.isShown()).performClick();
    }

    /** The maker with three 120x90 pictures (red, green, blue) and the text "Zebra 42!", selected. */
    static MyGifMakerFragment makerWithText(SelviLioMainActivity host) throws Exception {
        // Red, green and blue 120×90 pictures, so any pixel that differs from a frame's flat
        // colour belongs to the text.
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host, 120, 90, Color.RED, Color.GREEN, Color.BLUE);
        tap(maker.getView(), "text");
        // Typing and confirming the text leaves its new layer selected, which later tests read
        // through getSelectedLayer.
        EditTextLayerTest.typeAndConfirm("Zebra 42!");
        return maker;
    }

    @Test
    public void simpleCropKeepsTheRightHalf() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MainScreen.tap(host, R.string.tools_quick_start);
        // Pictures whose left half is red and right half another colour.
        int[] right = {0xff0000ff, 0xff00ff00, 0xffffff00};
        List<ItemIsStringOrVideo> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // TYPE_INT_RGB is opaque. Columns 0 to 59 are red and columns 60 to 119 take that
            // frame's right colour, so a correct crop leaves no red.
            BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 120; x++) img.setRGB(x, y, x < 60 ? 0xffff0000 : right[i]);
            }
            File png = new File(host.getCacheDir(), "halves" + i + ".png");
            ImageIO.write(img, "png", png);
            ItemIsStringOrVideo item = new ItemIsStringOrVideo();
            item.url = png.getAbsolutePath();
            item.mediaType = 2;
            items.add(item);
        }
        MyGifMakerFragment maker = MakeGifFromPicturesTest.handOn(host, items);

        // The crop page shows over the maker; its window's left edge is dragged to the middle, then OK.
        tap(maker.getView(), "crop");
        // The crop page shows over the maker, outside the fragment's view, so the search starts
        // from the window's decor view.
        View page = host.getWindow().getDecorView();
        // Waits until the overlay has a non-empty crop window, meaning it has been laid out and
        // the window's edges can be read.
        CropOverlayView overlay = (CropOverlayView) await(page, v -> v instanceof CropOverlayView && v.isShown()
                && !((CropOverlayView) v).getCropWindowRect().isEmpty());
        RectF window = overlay.getCropWindowRect();
        long t = SystemClock.uptimeMillis();
        // Pressing at the window's left edge and dragging to its centre moves only the left edge,
        // so the window keeps the right half.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, window.left, window.centerY(), 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, window.centerX(), window.centerY(), 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, window.centerX(), window.centerY(), 0));
        String ok = host.getString(android.R.string.ok);
        await(page, v -> v instanceof Button && ok.contentEquals(((Button) v).getText()) && v.isShown()).performClick();
        // The overlay leaving the window shows that the crop page has closed, which must happen
        // before the export.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> !overlay.isAttachedToWindow()));

        // The saved frames are the right halves: 60x90, every pixel of the right colour.
        List<BufferedImage> saved = frames(export(host, maker));
        assertEquals(3, saved.size());
        for (int i = 0; i < 3; i++) {
            int color = right[i];
            assertEquals(60, saved.get(i).getWidth());
            assertEquals(90, saved.get(i).getHeight());
            // Zero pixels may differ from the right colour, so no red column survives the crop.
            assertEquals("frame " + i, 0, count(saved.get(i), argb -> argb != color));
        }
    }

    @Test
    public void deleteRemovesTheTextAndTheSimpleEditorStays() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = makerWithText(host);
        View root = maker.getView();
        // Delete sits behind the More toggle, so the toggle is opened first.
        tap(root, "toggleMore");
        tap(root, "deleteItem");

        // The layer is gone; the simple editor shows its main tools again.
        assertNull(maker.getSelectedLayer());
        // Deleting must leave no layer selected and no markers in the project.
        assertTrue(maker.getProject().getMarkers().isEmpty());
        await(root, v -> "frames".equals(v.getTag()) && v.isShown());
        // The saved frames are the whole pictures, with no text.
        List<BufferedImage> saved = frames(export(host, maker));
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            int color = colors[i];
            assertEquals("frame " + i, 0, count(saved.get(i), argb -> argb != color));
        }
    }

    @Test
    public void textToolsEditTheTextItsFontAndColour() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        // A font the user shares into the app.
        File font = new File(host.getCacheDir(), "Dancing.ttf");
        // The font is copied from the test resources into the cache, then handed to the activity
        // as an ACTION_SEND share of its file Uri.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/DancingScript-Bold.ttf")) {
            Files.copy(in, font.toPath());
        }
        host.onNewIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(font)));
        MyGifMakerFragment maker = makerWithText(host);
        TextLayer layer = (TextLayer) maker.getSelectedLayer();
        View root = maker.getView();
        String collapse = host.getString(R.string.simple_collapse_editor);

        // Simple edit: the selected text, edited.
        tap(root, "editText");
        EditTextLayerTest.typeAndConfirm("Yak 7");
        assertEquals("Yak 7", layer.getText());

        // Simple font: the font page; its Recommend tab lists the shared font, which the text takes.
        tap(root, "font");
        await(root, v -> v.getId() == R.id.tab_recommend && v.isShown()).performClick();
        // The shared font's entry is the shown TextView whose grandparent is the font list, so it
        // is found without knowing its adapter position.
        View sharedFont = await(root, v -> v instanceof TextView && v.isShown() && v.getParent() != null
                && ((View) v.getParent()).getParent() == root.findViewById(R.id.font_type_recycle));
        sharedFont.performClick();
        assertTrue(layer.getFontInfo().getPath().endsWith("Dancing.ttf"));
        // The collapse control is found by its content description and closes the page before the
        // next tool.
        await(root, v -> collapse.contentEquals(String.valueOf(v.getContentDescription())) && v.isShown()).performClick();

        // Gradient and Texture open their pages; Colors opens the colour page, where the text turns black.
        for (String[] tool : new String[][]{{"textGradient", "yangshi_body"}, {"textTexture", "stripes_body"}, {"textColors", "black_bt_ly"}}) {
            // These tools are behind More.
            if (find(root, v -> tool[0].equals(v.getTag()) && v.isShown()) == null) tap(root, "toggleMore");
            tap(root, tool[0]);
            // The page's id is resolved from its name at run time, so one loop can serve all three
            // tools.
            int page = host.getResources().getIdentifier(tool[1], "id", host.getPackageName());
            View shown = await(root, v -> v.getId() == page && v.isShown());
            if (tool[0].equals("textColors")) {
                // For Colors, the page's shown view is black_bt_ly itself, and clicking it is what
                // turns the text black.
                shown.performClick();
            }
            await(root, v -> collapse.contentEquals(String.valueOf(v.getContentDescription())) && v.isShown()).performClick();
        }

        // The saved frames: the picture and the text, whose pixels lie between the picture's colour and black
        // (its edges blend into the picture).
        List<BufferedImage> saved = frames(export(host, maker));
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            int color = colors[i];
            // Each channel must lie between the picture's and black's. On the red frame, for
            // example, green and blue must be 0 while red may be anything.
            assertEquals("frame " + i, 0, count(saved.get(i), argb -> !OutputSettingsTest.between(argb, color, 0xff000000)));
            int text = count(saved.get(i), argb -> argb != color);
            // More than 20 changed pixels proves that the text was drawn in each frame.
            assertTrue("frame " + i + ": " + text, text > 20);
        }
    }

    @Test
    public void dongxiaoMovesTheTextAcrossTheFrames() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = makerWithText(host);
        View root = maker.getView();

        // Dongxiao: the animation page; its "left and right" animation.
        tap(root, "textAnimation");
        RecyclerView list = (RecyclerView) await(root, v -> v.getId() == R.id.animation_body && v.isShown());
        // Position 7 is the eighth tile, the "left and right" animation.
        tapTile(list, 7);
        // The text's frames are drawn again for the animation, in the background.
        TextViewItem text = (TextViewItem) maker.getSelectedLayer();
        // The layer's items grow past one only once the background redraw has finished, so the
        // export waits for it.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> text.items.size() > 1));

        // The saved frames: each shows the text over its picture, further right in each frame.
        List<BufferedImage> saved = frames(export(host, maker));
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        int left = -1;
        for (int i = 0; i < 3; i++) {
            BufferedImage frame = saved.get(i);
            int color = colors[i];
            assertTrue("frame " + i, count(frame, argb -> argb != color) > 20);
            // edge starts at the width and becomes each new non-picture x. The inner loop's bound
            // shrinks with it, so after all rows edge is the text's leftmost column.
            int edge = frame.getWidth();
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < edge; x++) {
                    if (frame.getRGB(x, y) != color) edge = x;
                }
            }
            // left starts at -1, so frame 0 passes with any edge. Each later frame must start
            // strictly further right than the one before.
            assertTrue("frame " + i + " starts at " + edge + ", after " + left, edge > left);
            left = edge;
        }
    }

    @Test
    public void aGradientPickedAfterDongxiaoKeepsTheTextMovingInTheGradientsColours() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = makerWithText(host);
        View root = maker.getView();
        String collapse = host.getString(R.string.simple_collapse_editor);

        // Dongxiao: "left and right".
        tap(root, "textAnimation");
        RecyclerView list = (RecyclerView) await(root, v -> v.getId() == R.id.animation_body && v.isShown());
        tapTile(list, 7);
        TextViewItem text = (TextViewItem) maker.getSelectedLayer();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> text.items.size() > 1));
        await(root, v -> collapse.contentEquals(String.valueOf(v.getContentDescription())) && v.isShown()).performClick();
        // The Gradient page (behind More): its second tile, pink to peach, then the fourth instead, blue to violet.
        if (find(root, v -> "textGradient".equals(v.getTag()) && v.isShown()) == null) tap(root, "toggleMore");
        tap(root, "textGradient");
        RecyclerView gradients = (RecyclerView) await(root, v -> v.getId() == R.id.yangshi_body && v.isShown());
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> gradients.findViewHolderForAdapterPosition(3) != null));
        // Tile 1 is tapped and then tile 3, so the second pick must replace the first rather than
        // add to it.
        for (int position : new int[]{1, 3}) {
            View tile = gradients.findViewHolderForAdapterPosition(position).itemView;
            assertTrue(tile.isShown());
            tile.performClick();
        }

        // The saved frames: the text over each picture, further right in each frame; every pixel of it between the
        // picture's colour and the blue and violet (its edges blend into the picture), many of them on the gradient.
        int[] gradient = {0xff6a72f5, 0xffdf36ed};
        List<BufferedImage> saved = frames(export(host, maker));
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        int left = -1;
        for (int i = 0; i < 3; i++) {
            BufferedImage frame = saved.get(i);
            int color = colors[i];
            int edge = frame.getWidth();
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < frame.getWidth(); x++) {
                    int argb = frame.getRGB(x, y);
                    if (argb == color) continue;
                    edge = Math.min(edge, x);
                    boolean inside = true;
                    // Each channel is bounded by the minimum and maximum over three colours: the
                    // picture's and both gradient ends. This is wider than between, so edge blends
                    // into the picture also pass.
                    for (int shift = 0; shift < 24; shift += 8) {
                        int c = argb >> shift & 0xff, p = color >> shift & 0xff, a = gradient[0] >> shift & 0xff, b = gradient[1] >> shift & 0xff;
                        inside &= c >= Math.min(p, Math.min(a, b)) && c <= Math.max(p, Math.max(a, b));
                    }
                    assertTrue("frame " + i + " at " + x + "," + y + ": " + Integer.toHexString(argb), inside);
                }
            }
            // More than 20 pixels must lie between the two gradient ends themselves, which shows
            // the text took the gradient and not only the picture's colour.
            int onGradient = count(frame, argb -> OutputSettingsTest.between(argb, gradient[0], gradient[1]));
            assertTrue("frame " + i + ": " + onGradient, onGradient > 20);
            assertTrue("frame " + i + " starts at " + edge + ", after " + left, edge > left);
            left = edge;
        }
    }

    @Test
    public void dongxiaoShowsEachAnimationsPictureAndMarksThePickedOne() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host, 100, 80, Color.RED, Color.GREEN, Color.BLUE);
        View root = maker.getView();
        tap(root, "text");
        EditTextLayerTest.typeAndConfirm("Zebra 7");
        tap(root, "textAnimation");
        RecyclerView list = (RecyclerView) await(root, v -> v.getId() == R.id.animation_body && v.isShown());

        // The ninth tile, CharWave: picked, and the text's frames are drawn again for it.
        tapTile(list, 8);
        TextViewItem text = (TextViewItem) maker.getSelectedLayer();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> text.items.size() > 1));
        // Only tile 8 may have its edge drawn once its redraw has settled.
        assertTiles(list, 8);
        // The first, none: picked, the ninth no longer.
        tapTile(list, 0);
        assertTiles(list, 0);
    }

    @Test
    public void dongxiaoNoneTakesTheAnimationOffAndUndoPutsItBack() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = makerWithText(host);
        View root = maker.getView();
        TextLayer layer = (TextLayer) maker.getSelectedLayer();

        // The full text editor's Dongxiao page: CharWave, then none takes it off; UNDO puts it back.
        View editor = EditTextLayerTest.openFullTextEditor(root);
        EditTextLayerTest.openPage(editor, R.drawable.dongxiao_image_selector);
        RecyclerView list = (RecyclerView) await(editor, v -> v.getId() == R.id.animation_body && v.isShown());
        tapTile(list, 8);
        tapTile(list, 0);
        // None must empty the layer's animation items; undo must restore exactly one, named
        // CharWave.
        assertTrue(layer.getAnimationItems().isEmpty());
        EditFrameRangeTest.tap(root, R.id.undo);
        assertEquals(1, layer.getAnimationItems().size());
        assertEquals("CharWave", layer.getAnimationItems().get(0).getName());

        // None again: the saved frames show the text on the same pixels in each, over its picture.
        tapTile(list, 0);
        List<BufferedImage> saved = frames(export(host, maker));
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        assertTrue(count(saved.get(0), argb -> argb != colors[0]) > 20);
        for (int i = 1; i < 3; i++) {
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 120; x++) {
                    // For each pixel, "differs from the picture's colour" must match frame 0, so
                    // the text covers the same pixels in every frame. The 120×90 bounds come from
                    // makerWithText's pictures.
                    assertEquals("frame " + i + " at " + x + "," + y, saved.get(0).getRGB(x, y) != colors[0], saved.get(i).getRGB(x, y) != colors[i]);
                }
            }
        }
    }

    /** Taps the picture of the animation list's tile at the position (fails unless it is shown). */
    static void tapTile(RecyclerView list, int position) throws InterruptedException {
        // Scrolling first lets the list bind a holder for a tile that starts off screen.
        list.scrollToPosition(position);
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        // The tile's picture is the shown MyImageView inside the holder's item view.
        find(list.findViewHolderForAdapterPosition(position).itemView, v -> v instanceof MyImageView && v.isShown()).performClick();
    }

    /**
     * Every shown tile of the animation list, drawn: inside its edge a picture of one colour, each tile's its own,
     * and clear around it; its edge drawn all round on the picked tile, clear on every other.
     */
    static void assertTiles(RecyclerView list, int picked) throws InterruptedException {
        // Once the list's change animations have run (an item changed is shown twice while they run).
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> !list.isLayoutRequested() && !list.isAnimating()));
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!list.getChildAt(i).isShown()) continue;
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            View tile = list.getChildAt(i).findViewById(R.id.view_layout);
            // The tile is drawn into its own bitmap, so edge and picture pixels can be read
            // directly.
            Bitmap drawn = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
            tile.draw(new Canvas(drawn));
            int w = drawn.getWidth(), h = drawn.getHeight();
            // The picture's room: the image's, within its padding; the tile's edge is the rest.
            View image = tile.findViewById(R.id.item_image);
            // The picture's room is the image view's bounds less its padding, in the tile's
            // coordinates.
            int left = image.getLeft() + image.getPaddingLeft(), top = image.getTop() + image.getPaddingTop();
            int right = image.getRight() - image.getPaddingRight(), bottom = image.getBottom() - image.getPaddingBottom();
            int[] px = new int[w * h];
            drawn.getPixels(px, 0, w, 0, 0, w, h);
            Map<Integer, Integer> opaque = new HashMap<>();
            for (int y = top; y < bottom; y++) {
                for (int x = left; x < right; x++) {
                    // Only fully opaque pixels count as the picture's colour; partly transparent
                    // edge pixels are checked below.
                    if (px[y * w + x] >>> 24 == 0xff) opaque.merge(px[y * w + x], 1, Integer::sum);
                }
            }
            // Exactly one opaque colour is allowed, and it must cover more than a third of the
            // room.
            assertEquals("tile " + position + ": " + opaque, 1, opaque.size());
            int colour = opaque.keySet().iterator().next();
            assertTrue("tile " + position, opaque.get(colour) > (right - left) * (bottom - top) / 3);
            // add returns false on a duplicate, so two tiles sharing a colour fail here.
            assertTrue("tile " + position + " shares its colour", colours.add(colour));
            for (int y = top; y < bottom; y++) {
                for (int x = left; x < right; x++) {
                    int argb = px[y * w + x];
                    // At the picture's edge, its colour at part alpha (its channels as exact as that alpha keeps them).
                    boolean same = true;
                    for (int shift = 0; shift < 24; shift += 8) {
                        // The channel difference times alpha may be at most 510. At alpha 128, a
                        // difference of 3 gives 384 and passes, while 4 gives 512 and fails.
                        same &= Math.abs((argb >> shift & 0xff) - (colour >> shift & 0xff)) * (argb >>> 24) <= 2 * 255;
                    }
                    // A pixel passes if it is fully clear (argb == 0) or is the tile's colour at
                    // some alpha.
                    assertTrue("tile " + position + " at " + x + "," + y, argb == 0 || same);
                }
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (x >= left && y >= top && x < right && y < bottom) continue;
                    int argb = px[y * w + x];
                    // Outside the room, the picked tile's pixels must all be opaque, forming its
                    // drawn edge; every other tile's must be exactly 0.
                    assertTrue("tile " + position + " edge at " + x + "," + y, position == picked ? argb >>> 24 == 0xff : argb == 0);
                }
            }
        }
        // At least eight distinct colours must appear among the tiles that are shown.
        assertTrue(colours.size() >= 8);
    }
}
