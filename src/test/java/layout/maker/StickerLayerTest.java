/*
 * Drives the maker end to end under Robolectric to check sticker layers: each test serves
 * generated PNG stickers from the server rule, opens the maker's sticker panel, taps a sticker
 * into a layer, applies tools, then saves and decodes the GIF. Shown works out where a layer
 * should appear in each 60 x 60 frame from the layer's laid-out transform. check composes the
 * expected colour of each pixel over the frame's plain picture, skipping edge pixels that scaling
 * blurs. The helpers run in order: openStickers before tapSticker, a selected layer before tool,
 * and save returns to the maker so the next step can go on.
 */
package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static layout.maker.MakeGifFromPicturesTest.find;
import static layout.maker.MakeGifFromPicturesTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cropper.CropFragment;
import com.cropper.CropOverlayView;
import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.network.DataTestApp;
import com.google.gson.JsonObject;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.album.MediaPickerFragment;
import app.gif.frame.FrameTransform;
import layout.common.EditorMenuButton;
import layout.common.views.MyImageView;
import model.CollectionElement;

// Stickers in the maker: the simple editor's Simple add lists the stickers of the server's categories (the
// stand-in's), a tapped one becomes a layer over the frames, and the sticker tools change it; the saved
// GIF shows each result.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class StickerLayerTest {
    // A rule field, so each test gets its own server; the tests call sticker() to fill it before
    // starting the activity that fetches the list.
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    // Opaque ARGB colours for sticker quarters; the ff alpha byte matters because over() treats 0
    // as no picture and near() compares only the colour bytes.
    static final int Y = 0xffffff00, M = 0xffff00ff, C = 0xff00ffff, K = 0xff000000, W = 0xffffffff;
    // Expected plain colours of frames 0, 1 and 2, matching the red, green and blue pictures given
    // to openMaker; check indexes it by frame number.
    static final int[] PICTURES = {0xffff0000, 0xff00ff00, 0xff0000ff};

    /** A 40 x 40 sticker picture in quarters (top left, top right, bottom left, bottom right), served in the category. */
    void sticker(String category, String name, int... quarters) throws Exception {
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 40; y++) {
            // Picks the quarter as 0 top left, 1 top right, 2 bottom left, 3 bottom right; e.g.
            // pixel (25, 5) gives 0 + 1 = quarter 1.
            for (int x = 0; x < 40; x++) img.setRGB(x, y, quarters[(y < 20 ? 0 : 2) + (x < 20 ? 0 : 1)]);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        server.putFile(name, png.toByteArray());
        JsonObject item = new JsonObject();
        // The item's imageUrl names the file just stored, so the listed sticker loads its picture
        // from the same server.
        item.addProperty("imageUrl", "files/" + name);
        server.addSticker(category, item);
    }

    /** The maker on three 60 x 60 pictures (red, green, blue) with Simple add's panel open, once it lists count stickers. */
    static RecyclerView openStickers(SelviLioMainActivity host, int count) throws Exception {
        // Pictures are 60 x 60, which is why Shown scales by 60 over the project's frame width and
        // check expects 60 x 60 frames.
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host, 60, 60, Color.RED, Color.GREEN, Color.BLUE);
        // The Simple add entry is found by its view tag and must be shown before the click.
        await(maker.getView(), v -> "sticker".equals(v.getTag()) && v.isShown()).performClick();
        RecyclerView list = maker.getView().findViewById(R.id.sticker_item);
        // Waits for exactly count children, so callers can look up view holders at any index below
        // count.
        assertTrue(runUntil(() -> list.isShown() && list.getChildCount() == count));
        return list;
    }

    /** The selected layer once it is another than before and laid out over the frames. */
    static CollectionElement selected(MyGifMakerFragment maker, CollectionElement before) throws Exception {
        // Comparing with before by identity ends the wait only on a new selection; waiting for
        // layout means the transform Shown reads is the final one.
        assertTrue(runUntil(() -> maker.getSelectedLayer() != null && maker.getSelectedLayer() != before
                && !maker.getSelectedLayer().getView().isLayoutRequested()));
        return maker.getSelectedLayer();
    }

    /** Taps the listed sticker at the index; the layer it becomes, once laid out over the frames. */
    static CollectionElement tapSticker(MyGifMakerFragment maker, RecyclerView list, int index) throws Exception {
        CollectionElement before = maker.getSelectedLayer();
        // The holder at the index must already be bound; if the list has no holder for that
        // position, the cast of null leads to a NullPointerException on imageView.
        View cell = ((StickerAdapter.StickerViewHolder) list.findViewHolderForAdapterPosition(index)).imageView;
        assertTrue(cell.isShown());
        cell.performClick();
        return selected(maker, before);
    }

    /** Taps the layer tool with the tag, opening the toolbar's further tools first when it is not shown. */
    static void tool(View root, String tag) throws Exception {
        // find gives null when no shown view has the tag, so the overflow toggle is tapped once
        // before waiting for the tool.
        if (find(root, v -> tag.equals(v.getTag()) && v.isShown()) == null) {
            await(root, v -> "toggleMore".equals(v.getTag()) && v.isShown()).performClick();
        }
        await(root, v -> tag.equals(v.getTag()) && v.isShown()).performClick();
    }

    /** Saves the GIF (the maker's OK); its frames, once back from the finish screen to the maker. */
    static List<BufferedImage> save(SelviLioMainActivity host, MyGifMakerFragment maker) throws Exception {
        // export saves and opens the finish screen, and its GIF is decoded before Back, which must
        // bring the maker back for later steps.
        List<BufferedImage> frames = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        host.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(runUntil(() -> MakeGifFromPicturesTest.finishScreen(host) == null && maker.getView().isShown()));
        return frames;
    }

    /**
     * A layer as a saved frame should show it: its box (the layer's place in the editor, scaled to the
     * frame), turned and mirrored as its view is, the picture (colour by u, v across the box; 0 for
     * none) at an opacity.
     */
    static final class Shown {
        /**
         * Centre and side are in saved-frame pixels; side takes the width alone, so the box is
         * treated as square.
         */
        final float cx, cy, side, degrees, scaleX, scaleY;
        final int alpha;
        final IntBinaryOperator picture;
        /**
         * Fractions of the box where the picture's colour changes; blurred() skips pixels near
         * them on both axes.
         */
        final float[] lines;

        Shown(MyGifMakerFragment maker, CollectionElement layer, float degrees, float scaleX, float scaleY, int alpha,
              IntBinaryOperator picture, float... lines) {
            FrameTransform t = layer.computeLayoutState();
            // k maps editor coordinates onto the 60 px saved frame; e.g. a frame 240 wide gives k
            // = 0.25.
            float k = 60f / maker.getProject().getFrameInfo().size.width;
            // The centre is the translation plus half the size, so turning and mirroring about it
            // leave the box in place.
            cx = (t.matrixData.translatex + t.getWidth() / 2f) * k;
            cy = (t.matrixData.translatey + t.getHeight() / 2f) * k;
            side = t.getWidth() * k;
            this.degrees = degrees;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.alpha = alpha;
            this.picture = picture;
            this.lines = lines;
        }

        /** Where the pixel's centre falls in the layer's picture: u, v in thousandths (0 to 1000 inside the box). */
        int[] uv(int x, int y) {
            // Pixel centres lie at +0.5; dx and dy are the offset from the box centre.
            double a = Math.toRadians(degrees), dx = x + 0.5 - cx, dy = y + 0.5 - cy;
            // Turns the offset back by degrees, undoes the mirror by dividing by the signed scale,
            // and divides by side so 0.5 is the centre; e.g. degrees 0, scale 1, side 20, cx 30,
            // pixel x 39 gives dx 9.5 and u 0.975, returned as 975.
            double u = (dx * Math.cos(a) + dy * Math.sin(a)) / scaleX / side + 0.5;
            double v = (-dx * Math.sin(a) + dy * Math.cos(a)) / scaleY / side + 0.5;
            return new int[]{(int) Math.round(u * 1000), (int) Math.round(v * 1000)};
        }

        /** Whether the pixel lies within 2.5 px of the box's edge or 1.5 px of a line where the picture changes. */
        boolean blurred(int x, int y) {
            int[] uv = uv(x, y);
            for (float edge : new float[]{0, 1}) {
                // 2500 / side thousandths is 2.5 px; e.g. side 20 gives 125, an eighth of the box.
                if (Math.abs(uv[0] - edge * 1000) < 2500 / side || Math.abs(uv[1] - edge * 1000) < 2500 / side) return true;
            }
            for (float line : lines) {
                // The 1.5 px band around colour changes; lines are fractions, so they are scaled
                // by 1000 to match uv.
                if (Math.abs(uv[0] - line * 1000) < 1500 / side || Math.abs(uv[1] - line * 1000) < 1500 / side) return true;
            }
            return false;
        }

        /** The colour over the one below: the picture's, at the layer's opacity, inside the box. */
        int over(int x, int y, int below) {
            int[] uv = uv(x, y);
            // Outside the box, with either coordinate beyond 0 to 1000, the colour below shows
            // through.
            if (uv[0] < 0 || uv[0] > 1000 || uv[1] < 0 || uv[1] > 1000) return below;
            int c = picture.applyAsInt(uv[0], uv[1]);
            // 0 means no picture there, as in the outer quarters of the cropped copy, so the
            // colour below stays.
            if (c == 0) return below;
            int out = 0xff000000;
            for (int shift = 0; shift < 24; shift += 8) {
                // Blends blue, green and red separately as c times alpha plus below times (255
                // minus alpha), rounded by +127 before dividing by 255; e.g. alpha 128, c 0xff,
                // below 0 gives (32640 + 127) / 255 = 128.
                out |= (((c >> shift & 0xff) * alpha + (below >> shift & 0xff) * (255 - alpha) + 127) / 255) << shift;
            }
            return out;
        }
    }

    // Only the three colour bytes are compared, each allowed to differ by up to 4.
    static boolean near(int a, int b) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 4) return false;
        }
        return true;
    }

    /**
     * Checks every pixel of each frame (its picture under the layers, lowest first) but those at a layer's
     * blurred edges and lines; unless the last layer is exact, pixels within its box may differ: how many do.
     */
    static int check(List<BufferedImage> frames, boolean lastExact, Shown... layers) {
        assertEquals(3, frames.size());
        int differing = 0;
        for (int i = 0; i < 3; i++) {
            BufferedImage frame = frames.get(i);
            assertEquals(60, frame.getWidth());
            assertEquals(60, frame.getHeight());
            for (int y = 0; y < 60; y++) {
                for (int x = 0; x < 60; x++) {
                    int expected = PICTURES[i];
                    boolean blurred = false;
                    // Layers are applied lowest first, so the last one ends up on top; a pixel
                    // that any layer blurs is skipped.
                    for (Shown layer : layers) {
                        blurred |= layer.blurred(x, y);
                        expected = layer.over(x, y, expected);
                    }
                    if (blurred || near(frame.getRGB(x, y), expected)) continue;
                    // Only the top layer's strict interior may differ, and only when lastExact is
                    // false; any other mismatch fails with its frame, place and both colours.
                    int[] uv = layers[layers.length - 1].uv(x, y);
                    assertTrue("frame " + i + " at " + x + "," + y + ": " + Integer.toHexString(frame.getRGB(x, y))
                                    + " for " + Integer.toHexString(expected),
                            !lastExact && uv[0] > 0 && uv[0] < 1000 && uv[1] > 0 && uv[1] < 1000);
                    // Counted so the caller can require that something changed, as the edit step
                    // does.
                    differing++;
                }
            }
        }
        return differing;
    }

    static IntBinaryOperator quarters(int... colours) {
        // The same quarter order as sticker(), but on u, v in thousandths split at 500.
        return (u, v) -> colours[(v < 500 ? 0 : 2) + (u < 500 ? 0 : 1)];
    }

    @Test
    public void simpleAddListsTheServersStickersAndATappedOneIsInTheSavedGif() throws Exception {
        // Two stickers go to one category and one to another, so the panel has to filter by
        // category.
        sticker("\u66b4\u8d70", "a.png", Y, M, Y, M);
        sticker("\u66b4\u8d70", "b.png", C, K, C, K);
        sticker("other", "c.png", W, W, W, W);
        SelviLioMainActivity host = MainScreen.start();
        // The panel lists the two stickers of its category, each with its picture, newest first.
        RecyclerView list = openStickers(host, 2);
        // Waits until both cells have drawables, i.e. their pictures have loaded.
        assertTrue(runUntil(() -> ((StickerAdapter.StickerViewHolder) list.findViewHolderForAdapterPosition(0)).imageView.getDrawable() != null
                && ((StickerAdapter.StickerViewHolder) list.findViewHolderForAdapterPosition(1)).imageView.getDrawable() != null));
        MyGifMakerFragment maker = (MyGifMakerFragment) host.getSupportFragmentManager().findFragmentByTag("MakeGif");
        // Another category's tab lists its own sticker; back on the first, its two again.
        View other = await(maker.getView(), v -> v instanceof TextView && "other".contentEquals(((TextView) v).getText()) && v.isShown());
        other.performClick();
        assertTrue(runUntil(() -> list.getChildCount() == 1));
        await(maker.getView(), v -> v instanceof TextView && "\u66b4\u8d70".contentEquals(((TextView) v).getText()) && v.isShown()).performClick();
        assertTrue(runUntil(() -> list.getChildCount() == 2));
        // Index 0 is the newest sticker, b.png, hence the cyan and black expected below.
        CollectionElement layer = tapSticker(maker, list, 0);

        // Each saved frame shows the sticker (cyan left, black right) in its place over the picture.
        check(save(host, maker), true, new Shown(maker, layer, 0, 1, 1, 255, quarters(C, K, C, K), 0.5f));
    }

    @Test
    public void theStickerToolsShowInTheSavedGif() throws Exception {
        // Four different quarters, so any turn or mirror changes the saved colours.
        sticker("\u66b4\u8d70", "q.png", Y, M, C, K);
        SelviLioMainActivity host = MainScreen.start();
        RecyclerView list = openStickers(host, 1);
        MyGifMakerFragment maker = (MyGifMakerFragment) host.getSupportFragmentManager().findFragmentByTag("MakeGif");
        View root = maker.getView();
        CollectionElement first = tapSticker(maker, list, 0);
        // Built once here and reused in every later check, since the tools below act on other
        // layers.
        Shown firstShown = new Shown(maker, first, 0, 1, 1, 255, quarters(Y, M, C, K), 0.5f);

        // Duplicate; the copy (selected) is cropped to its right half, turned a quarter, flipped both
        // ways and made half transparent.
        tool(root, "duplicateItem");
        // The duplicate becomes the selection; selected waits for it to differ from first.
        CollectionElement copy = selected(maker, first);
        tool(root, "cropSticker");
        assertTrue(runUntil(() -> host.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG) != null));
        CropFragment cropper = (CropFragment) host.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG);
        // Waits for a laid-out overlay, because the crop window's rect is read from it.
        View window = await(cropper.getView(), v -> v instanceof CropOverlayView && v.isShown() && v.getWidth() > 0);
        RectF rect = ((CropOverlayView) window).getCropWindowRect();
        long t = SystemClock.uptimeMillis();
        // Dragging the left edge to the window's centre keeps the right half.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.left, rect.centerY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        String ok = host.getString(android.R.string.ok);
        // The OK button is found by the platform's ok string.
        await(cropper.getView(), v -> v instanceof Button && ok.contentEquals(((Button) v).getText()) && v.isShown()).performClick();
        assertTrue(runUntil(() -> !cropper.isAdded()));
        tool(root, "rotateItem");
        tool(root, "flipItem");
        tool(root, "flipVertical");
        tool(root, "itemOpacity");
        // The opacity tool opens an AlertDialog, taken as the latest one from Robolectric's
        // shadow.
        AlertDialog opacity = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) find(opacity.getWindow().getDecorView(), v -> v instanceof SeekBar && v.isShown())).setProgress(50);
        assertTrue(opacity.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        // After progress 50 the check below expects alpha 128.
        opacity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> !opacity.isShowing()));
        // The copy shows its right quarters (magenta above, black below) across u 250 to 750 and
        // nothing outside, where the first layer shows; 90 degrees with scales -1, -1 models the
        // turn and both flips, and lines at 0.25, 0.5 and 0.75 skip the crop edges and the split.
        check(save(host, maker), true, firstShown,
                new Shown(maker, copy, 90, -1, -1, 128, (u, v) -> u < 250 || u > 750 ? 0 : v < 500 ? M : K, 0.25f, 0.5f, 0.75f));

        // Replace: the copy becomes a white picture picked in the album, in the same place.
        tool(root, "replaceSticker");
        // The picker already in the stack before the replace, so the wait can require a new one on
        // top.
        MediaPickerFragment quickStart = picker(host);
        assertTrue(runUntil(() -> picker(host) != quickStart && picker(host).getView() != null && picker(host).getView().isShown()));
        // A 30 x 30 white PNG written to the cache directory is the picked picture.
        BufferedImage white = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = white.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 30, 30);
        File png = new File(host.getCacheDir(), "white.png");
        ImageIO.write(white, "png", png);
        ItemIsStringOrVideo item = new ItemIsStringOrVideo();
        item.url = png.getAbsolutePath();
        item.mediaType = 2;
        // finishSelection hands the item back as a pick in the album.
        picker(host).getConfig().finishSelection(Collections.singletonList(item));
        // Replacing swaps the layer object: still two handles, but copy is gone.
        assertTrue(runUntil(() -> maker.getProject().getHandles().size() == 2 && !maker.getProject().getHandles().contains(copy)));
        // The picker stays open after the pick: Back leaves it.
        host.getOnBackPressedDispatcher().onBackPressed();
        // Back returns to the earlier picker and the maker's view.
        assertTrue(runUntil(() -> picker(host) == quickStart && root.isShown()));
        // Waits for a selected layer other than copy, i.e. the replacement.
        CollectionElement replaced = selected(maker, copy);
        // Same turn, flips and alpha as the copy, with the whole box white.
        check(save(host, maker), true, firstShown, new Shown(maker, replaced, 90, -1, -1, 128, (u, v) -> W));

        // Edit: on the sticker's own page, the sticker from the panel is added onto it; Done brings it
        // into the white picture.
        tool(root, "editSticker");
        // Opens the sticker page's sticker button by its index; the same list view then shows the
        // one sticker.
        await(root, v -> v instanceof EditorMenuButton && ((EditorMenuButton) v).index == R.drawable.sticker_bt && v.isShown()).performClick();
        assertTrue(runUntil(() -> list.isShown() && list.getChildCount() == 1));
        // This tap adds the sticker onto the white picture; the returned layer is not used.
        tapSticker(maker, list, 0);
        String done = host.getString(R.string.simple_done);
        // Done is found by its content description.
        await(root, v -> done.contentEquals(String.valueOf(v.getContentDescription())) && v.isShown()).performClick();
        // Passing null as before accepts any selected, laid-out layer.
        CollectionElement edited = selected(maker, null);
        assertTrue(maker.getProject().getHandles().contains(edited));
        // lastExact is false because the added sticker changes pixels inside the white box, which
        // check counts instead of failing.
        int added = check(save(host, maker), false, firstShown, new Shown(maker, edited, 90, -1, -1, 128, (u, v) -> W));
        // More than 30 differing pixels shows the sticker was merged into the picture.
        assertTrue("pixels of the added sticker: " + added, added > 30);

        // Delete: the edited sticker is gone; the first one stays as it was.
        tool(root, "deleteItem");
        // Only the first layer remains, unchanged.
        check(save(host, maker), true, firstShown);
    }

    @Test
    public void rotateThenFlipSavesTheStickerAsThePreviewShowsIt() throws Exception {
        sticker("\u66b4\u8d70", "q.png", Y, M, C, K);
        SelviLioMainActivity host = MainScreen.start();
        RecyclerView list = openStickers(host, 1);
        MyGifMakerFragment maker = (MyGifMakerFragment) host.getSupportFragmentManager().findFragmentByTag("MakeGif");
        CollectionElement layer = tapSticker(maker, list, 0);
        tool(maker.getView(), "rotateItem");
        tool(maker.getView(), "flipItem");
        // As the preview draws the view: mirrored left to right, then turned a quarter (black, magenta / cyan, yellow).
        check(save(host, maker), true, new Shown(maker, layer, 90, -1, 1, 255, quarters(Y, M, C, K), 0.5f));
    }

    /** The album picker on top (the one opened last). */
    static MediaPickerFragment picker(SelviLioMainActivity host) {
        // Keeps the last MediaPickerFragment in getFragments order, taken as the one opened last;
        // null when none is open.
        MediaPickerFragment top = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaPickerFragment) top = (MediaPickerFragment) f;
        }
        return top;
    }
}
