/*
 * Drives the GIF maker's frame editing through its views under Robolectric, each test starting
 * from MainScreen.start() and a project from MakeGifFromPicturesTest.openMaker. Views are reached
 * with await, which waits for a view under a root matching a predicate on tag, id, text or type.
 * Results are checked on the FrameCollection, by object identity and count, and on the GIF that
 * export writes, decoded into BufferedImages. fullEditor builds the shared start of the
 * full-editor tests: three solid 100x80 pictures, a text layer, the simple editor collapsed.
 * action, thumb and tap reach its controls, and assertWhole checks a saved frame is its picture's
 * colour but for the text's glyphs.
 */
package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static layout.maker.MakeGifFromPicturesTest.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cropper.CropOverlayView;
import com.elrirel.R;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import layout.common.EditorMenuButton;
import layout.common.EditorSegmentActionButton;
import app.editor.InputTextFragment2;
import layout.compressimage.CompressGifActivityTest;
import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.text.MyEditTextLayout;
import layout.mydrawbles.GifInfoHandle;
import pl.droidsonroids.gif.GifImageView;
import model.Frame;
import model.FrameCollection;

// Job 2 of the maker: a range of frames (all of them) set to play in reverse order, then undone and redone;
// a frame set to double speed, as the saved GIF plays it; a frame tapped in the frame editor's timeline and deleted.
// In the full editor (the simple editor collapsed): the timeline's frames picked, deleted, swapped, replaced by blank
// ones and clipped.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class EditFrameRangeTest {

    // The whole range is reversed, then undo and redo are checked by which Frame object sits at
    // index 0.
    @Test
    public void reverseOrderUndoRedo() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        FrameCollection project = maker.getProject();
        Frame first = project.getFrame(0);
        Frame last = project.getFrame(2);
        View root = maker.getView();

        // The toolbar's frame editor: pick all frames, open the reverse tool, play them in reverse.
        await(root, v -> "frames".equals(v.getTag()) && v.isShown()).performClick();
        // The frame panel is looked for only once the toolbar's frames button has opened it.
        View panel = await(root, v -> v instanceof GifFramePanel && v.isShown());
        // Multi-select must be on before select-all, which then covers all three frames.
        await(panel, v -> "frame:multi".equals(v.getTag()) && v.isShown()).performClick();
        await(panel, v -> "frame:selectAll".equals(v.getTag()) && v.isShown()).performClick();
        String reverse = host.getString(R.string.reverse);
        // The reverse tool is found by its localized label text, not by an id.
        await(panel, v -> v instanceof TextView && reverse.contentEquals(((TextView) v).getText()) && v.isShown()).performClick();
        await(root, v -> v.getId() == R.id.reverse_order && v.isShown());
        root.findViewById(R.id.reverse_order).performClick();
        // Lets the reorder posted to the main looper run before the order is read.
        ShadowLooper.idleMainLooper();
        // assertSame checks the very Frame object moved, not an equal copy.
        assertSame(last, project.getFrame(0));

        // Undo must give back the original object at index 0, and redo must move it out again.
        root.findViewById(R.id.undo).performClick();
        assertSame(first, project.getFrame(0));
        root.findViewById(R.id.redo).performClick();
        assertSame(last, project.getFrame(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void doubleSpeedHalvesTheSavedFramesDelay() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        View root = maker.getView();

        // The frame editor's panel on its first frame: the speed tool, its thumb (at 1X) dragged one step on, to 2X.
        MakeGifFromPicturesTest.frameTool(maker, R.string.simple_speed);
        // Waits for a laid-out bar, since the step below divides its width.
        SeekBar bar = (SeekBar) await(root, v -> v.getId() == R.id.seekBar && v.isShown() && v.getWidth() > 0);
        // Pixels per progress unit along the track, e.g. a 300 px track with max 6 gives 50 px.
        float step = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) bar.getMax();
        // The thumb's current x, at progress 1X; moving one step on raises progress by one, to 2X.
        float x = bar.getPaddingLeft() + step * bar.getProgress();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + step, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + step, 5, 0));
        assertEquals("2X", ((TextView) root.findViewById(R.id.value)).getText().toString());

        GifInfoHandle saved = new GifInfoHandle();
        saved.open(MakeGifFromPicturesTest.export(host, maker).getAbsolutePath(), false);
        // Only the edited first frame halves, 100 → 50 ms; the other two keep 100 ms.
        assertArrayEquals(new int[]{50, 100, 100}, saved.getFrameDurations());
        saved.recycle();
    }

    @Test
    public void reversingOneFrameChangesNothing() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        View root = maker.getView();
        Frame first = maker.getProject().getFrame(0);

        // The frame editor starts on the first frame alone.
        MakeGifFromPicturesTest.frameTool(maker, R.string.reverse);
        // With only the first frame picked, the reverse tool opens and is applied to that frame
        // alone.
        await(root, v -> v.getId() == R.id.reverse_order && v.isShown()).performClick();
        ShadowLooper.idleMainLooper();
        // A one-frame reverse must change nothing: same object, no reversing flag, no undo entry.
        assertSame(first, maker.getProject().getFrame(0));
        assertFalse(maker.getProject().getCurrentFrame().isReversing());
        assertFalse(maker.getUndoManager().canUndo());
    }

    @Test
    public void framePanelDeletesTheTappedFrame() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        FrameCollection project = maker.getProject();
        Frame first = project.getFrame(0);
        Frame last = project.getFrame(2);
        View root = maker.getView();

        // The frame editor opens on the first frame; the second frame's thumbnail tapped in its timeline, then Delete.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> maker.findGifDrawable(maker.editorView).getCurrentFrameIndex() == 0));
        await(root, v -> "frames".equals(v.getTag()) && v.isShown()).performClick();
        View panel = await(root, v -> v instanceof GifFramePanel && v.isShown());
        RecyclerView timeline = (RecyclerView) await(panel, v -> "frame:timeline".equals(v.getTag()) && v.isShown());
        // getParent() == timeline keeps to the list's item views; adapter position 1 is the second
        // frame.
        await(timeline, v -> v.getParent() == timeline && timeline.getChildAdapterPosition(v) == 1 && v.isShown()).performClick();
        String delete = host.getString(R.string.frame_delete_tool);
        await(panel, v -> v instanceof TextView && delete.contentEquals(((TextView) v).getText()) && v.isShown()).performClick();
        // Delete asks for confirmation; only the positive button goes on to delete.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runUntil, since the frame count changes after the confirmation rather than at once.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> project.getFrameCount() == 2));
        assertSame("the first frame kept", first, project.getFrame(0));
        assertSame("the third frame kept", last, project.getFrame(1));

        // The saved GIF: the first and third pictures, every pixel of their colour.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(2, saved.size());
        // A count of 0 pixels other than opaque red means the whole frame is red.
        assertEquals(0, MakeGifFromPicturesTest.count(saved.get(0), argb -> argb != 0xffff0000));
        assertEquals(0, MakeGifFromPicturesTest.count(saved.get(1), argb -> argb != 0xff0000ff));
    }

    /** Quick start with three 100x80 pictures, a text added in the simple editor, then the editor collapsed. */
    static MyGifMakerFragment fullEditor(SelviLioMainActivity host) throws Exception {
        // Red, green and blue frames of 100x80 give each saved frame a colour the later checks can
        // tell apart.
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host, 100, 80, Color.RED, Color.GREEN, Color.BLUE);
        View root = maker.getView();
        await(root, v -> "text".equals(v.getTag()) && v.isShown()).performClick();
        // The text layer put on every frame is what assertWhole tolerates as glyphs.
        EditTextLayerTest.typeAndConfirm("Zebra 42!");
        String collapse = host.getString(R.string.simple_collapse_editor);
        // The collapse button is found by its content description.
        await(root, v -> collapse.contentEquals(String.valueOf(v.getContentDescription())) && v.isShown()).performClick();
        // The select-mode toggle appears only in the full editor, so waiting for it confirms the
        // collapse.
        await(root, v -> v.getId() == R.id.select_mode && v.isShown());
        return maker;
    }

    /** Taps the shown view with the id. */
    static void tap(View root, int id) throws InterruptedException {
        await(root, v -> v.getId() == id && v.isShown()).performClick();
    }

    /** Taps the full editor's tool with the icon, then Fragment edit's action with the icon (the strip scrolled to it). */
    static void action(View root, int tool, int icon) throws InterruptedException {
        // The menu button is picked by its index, which holds the tool's drawable id.
        await(root, v -> v instanceof EditorMenuButton && ((EditorMenuButton) v).index == tool && v.isShown()).performClick();
        RecyclerView strip = (RecyclerView) await(root, v -> v.getId() == R.id.action_recycler && v.isShown());
        Predicate<View> button = v -> v instanceof EditorSegmentActionButton && ((EditorSegmentActionButton) v).index == icon && v.isShown();
        // Scrolls the strip one position at a time until the button is bound and shown, bounded by
        // the item count; RecyclerView binds items only as they come into view.
        for (int i = 0; i < strip.getAdapter().getItemCount() && find(strip, button) == null; i++) {
            strip.scrollToPosition(i);
            // Waits for the layout after each scroll, since find only sees the views that layout
            // bound.
            MakeGifFromPicturesTest.runUntil(() -> !strip.isLayoutRequested());
        }
        await(strip, button).performClick();
    }

    /** The timeline's thumbnail of the frame at index, once shown. */
    static View thumb(View root, int index) throws InterruptedException {
        RecyclerView list = root.findViewById(R.id.bg_frame_listview);
        // Only direct children of the list whose adapter position equals the index, so nested
        // views inside a thumbnail never match.
        return await(list, v -> v.getParent() == list && list.getChildAdapterPosition(v) == index && v.isShown());
    }

    /**
     * Every pixel the picture's colour or the text's white glyphs over it (blended at their edges),
     * none clear (no band), and nine in ten of the picture's colour.
     */
    static void assertWhole(BufferedImage frame, int color) {
        // Allowed pixels are the colour with the same grey m, the least channel, added to all
        // three, e.g. for red: 0xffff0000 (m = 0), white 0xffffffff (m = 255), edge 0xffff8080 (m
        // = 0x80); a clear 0 never matches.
        assertEquals(0, MakeGifFromPicturesTest.count(frame, argb ->
                argb != (color | 0x10101 * Math.min(argb & 0xff, Math.min(argb >> 8 & 0xff, argb >> 16 & 0xff)))));
        // More than 90% exact, i.e. over 7200 of a 100x80 frame's 8000 pixels.
        assertTrue(MakeGifFromPicturesTest.count(frame, argb -> argb == color) > frame.getWidth() * frame.getHeight() * 9 / 10);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void fullEditorPicksAFrameAndDeletesIt() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = fullEditor(host);
        View root = maker.getView();
        TextView toggle = root.findViewById(R.id.select_mode);
        // Before any pick, the save button reads the new-range label.
        assertEquals(host.getString(R.string.frame_new_range), ((TextView) root.findViewById(R.id.save_bt)).getText().toString());

        // OFF turns the timeline to single frames (the first one picked) and back to the whole range.
        tap(root, R.id.select_mode);
        assertEquals("ON", toggle.getText().toString());
        assertEquals(0, maker.getCurrentFrame().getEndFrame());
        // Second tap: the toggle reads OFF and the range ends at frame 2, all three frames.
        tap(root, R.id.select_mode);
        assertEquals("OFF", toggle.getText().toString());
        assertEquals(2, maker.getCurrentFrame().getEndFrame());
        // A third tap sets single picks again, which the thumbnail tap below relies on.
        tap(root, R.id.select_mode);

        // A tapped frame is picked, its thumbnail marked; Fragment edit's Delete takes it out.
        thumb(root, 1).performClick();
        assertEquals(1, maker.getCurrentFrame().getStartFrame());
        assertEquals(1, maker.getCurrentFrame().getEndFrame());
        assertTrue(thumb(root, 1).findViewById(R.id.selected_mask).isShown());
        assertFalse(thumb(root, 0).findViewById(R.id.selected_mask).isShown());
        action(root, R.drawable.segment_edit_bt, R.drawable.delete_image_selector);
        // The panel takes room from the editor: the picture is scaled into what is left.
        Rect content = new Rect();
        // getHitRect includes the box's scale, so it checks the scaled picture stays inside the
        // editor and is shrunk below scale 1.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> {
            maker.editorView.frameLayout.getHitRect(content);
            return content.top >= 0 && content.bottom <= maker.editorView.getHeight() && maker.editorView.frameLayout.getScaleY() < 1;
        }));
        tap(root, R.id.delete_action);
        // One of three frames deleted leaves two.
        assertEquals(2, maker.getProject().getFrameCount());

        // Saved with Fragment edit open: the two others, whole.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(2, saved.size());
        // Frames 0 and 2 remain, red then blue, each whole with its text.
        assertWhole(saved.get(0), 0xffff0000);
        assertWhole(saved.get(1), 0xff0000ff);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void fullEditorPicksAFrameAfterTheTextIsUndoneAndRedone() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = fullEditor(host);
        View root = maker.getView();

        // A frame tapped, the text undone and redone (the Text panel opens), the frame tapped again: it is picked.
        thumb(root, 1).performClick();
        tap(root, R.id.undo);
        tap(root, R.id.redo);
        // The redone text reopens the Text panel; the pick below happens with it open.
        await(root, v -> v instanceof MyEditTextLayout && v.isShown());
        thumb(root, 1).performClick();
        assertEquals(1, maker.getCurrentFrame().getStartFrame());
        assertEquals(1, maker.getCurrentFrame().getEndFrame());
        assertTrue(thumb(root, 1).findViewById(R.id.selected_mask).isShown());

        // The saved GIF: each frame whole, its picture with the text's glyphs over it.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(3, saved.size());
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            assertWhole(saved.get(i), colors[i]);
            int color = colors[i];
            // Over 50 pixels off the colour shows the redone text still lies on every frame.
            assertTrue("frame " + i, MakeGifFromPicturesTest.count(saved.get(i), argb -> argb != color) > 50);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void fullEditorSavesWholeFramesAfterTheTextIsUndoneAndRedone() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = fullEditor(host);
        View root = maker.getView();

        // The text undone and redone: the Text panel opens. Once the timeline's thumbnails show and the
        // screen is laid out, the picture's box keeps its size, scaled into the room left (not cut short).
        tap(root, R.id.undo);
        tap(root, R.id.redo);
        await(root, v -> v instanceof MyEditTextLayout && v.isShown());
        // Waits for the third thumbnail, a sign the timeline is bound.
        thumb(root, 2);
        // Reads sizes only once no layout is pending.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> !root.isLayoutRequested()));
        View box = maker.editorView.frameLayout;
        Rect content = new Rect();
        box.getHitRect(content);
        // The box keeps its layout-param height; the room is made by scaling, not by cutting it
        // shorter.
        assertEquals(box.getLayoutParams().height, box.getHeight());
        assertTrue(content.top >= 0 && content.bottom <= maker.editorView.getHeight());
        // Where the preview shows the text, in the saved frames' pixels.
        View text = maker.getSelectedLayer().getView();
        RectF place = new RectF(0, 0, text.getWidth(), text.getHeight());
        // Maps the text view's own bounds through its transform matrix into the box's coordinates.
        text.getMatrix().mapRect(place);
        // Saved pixels per box pixel, e.g. a 300 px box gives k = 1/3, so saved x 50 maps to box x
        // 150.
        float k = 100f / box.getWidth();

        // Every saved frame whole: its picture's colour but for the text's glyphs, which lie in the text's place.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(3, saved.size());
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            assertWhole(saved.get(i), colors[i]);
            int glyphs = 0;
            for (int y = 0; y < 80; y++) {
                for (int x = 0; x < 100; x++) {
                    if (saved.get(i).getRGB(x, y) == colors[i]) continue;
                    // Every pixel off the colour must lie inside the text's mapped bounds, so
                    // glyphs are not misplaced.
                    assertTrue("frame " + i + " at " + x + "," + y, place.contains(x / k, y / k));
                    glyphs++;
                }
            }
            assertTrue("frame " + i, glyphs > 50);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void fullEditorSwapsTwoFramesAfterASlotIsClearedAndFilledAgain() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = fullEditor(host);
        View root = maker.getView();

        // Swap: the first slot takes the first frame, the second slot the last, both tapped in the timeline.
        action(root, R.drawable.segment_edit_bt, R.drawable.exchange_image_selector);
        View exchange = await(root, v -> v.getId() == R.id.exchange_layout && v.isShown());
        // Tapping a slot and then a thumbnail fills that slot with the frame.
        await(root.findViewById(R.id.first_rang), v -> v instanceof GifImageView && v.isShown()).performClick();
        thumb(root, 0).performClick();
        await(root.findViewById(R.id.second_rang), v -> v instanceof GifImageView && v.isShown()).performClick();
        thumb(root, 2).performClick();
        // Slot 1 cleared by its delete button, then filled with the first frame again.
        SegmentItemView first = (SegmentItemView) await(root.findViewById(R.id.first_rang), v -> v instanceof SegmentItemView);
        // The slot's delete button clears it, so the refill below tests a cleared slot taking a
        // frame again.
        await(first, v -> v == first.getDeleteImg() && v.isShown()).performClick();
        await(first, v -> v instanceof GifImageView && v.isShown()).performClick();
        thumb(root, 0).performClick();
        // Swapping frames 0 and 2 leaves green in the middle.
        tap(exchange, R.id.exchange_bt);

        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(3, saved.size());
        // After the swap: blue, green, red.
        assertWhole(saved.get(0), 0xff0000ff);
        assertWhole(saved.get(1), 0xff00ff00);
        assertWhole(saved.get(2), 0xffff0000);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void fullEditorBlankBackgroundAddsAndReplaces() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = fullEditor(host);
        View root = maker.getView();

        // Add fragment with the whole range picked: a blank frame after it.
        action(root, R.drawable.segment_edit_bt, R.drawable.add_image_selector);
        tap(root, R.id.rladd_blank_bg);
        assertEquals(4, maker.getProject().getFrameCount());
        // Replace fragment with the second frame picked: a blank frame in its place.
        tap(root, R.id.select_mode);
        thumb(root, 1).performClick();
        action(root, R.drawable.segment_edit_bt, R.drawable.replace_image_selector);
        // The blank background replaces frame 1, the green one; the count stays 4.
        tap(root, R.id.rladd_blank_bg);

        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(4, saved.size());
        assertWhole(saved.get(0), 0xffff0000);
        assertWhole(saved.get(2), 0xff0000ff);
        // The blank ones: clear but for the text's glyphs over the second, none of the picture replaced.
        for (int i : new int[]{1, 3}) {
            // No green left: the replaced picture is gone from the blank frames.
            assertEquals(0, MakeGifFromPicturesTest.count(saved.get(i), argb -> argb == 0xff00ff00));
            // >>> 24 takes alpha unsigned; over 7200 of 8000 pixels fully clear.
            assertTrue(MakeGifFromPicturesTest.count(saved.get(i), argb -> argb >>> 24 == 0) > 100 * 80 * 9 / 10);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void fullEditorClipFragmentCropsTheRange() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = fullEditor(host);
        View root = maker.getView();

        // The cropper opens over the maker; its window narrowed to the right half, then OK.
        action(root, R.drawable.segment_edit_bt, R.drawable.cut_image_selector);
        tap(root, R.id.cut_action);
        // The cropper is searched from the window's decor view, since it opens outside the maker's
        // view tree.
        View cropper = await(host.getWindow().getDecorView(), v -> v instanceof CropOverlayView && v.isShown());
        CropOverlayView window = (CropOverlayView) cropper;
        // Waits until the crop window has a size before reading and narrowing it.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> window.getCropWindowRect().width() > 0));
        RectF rect = window.getCropWindowRect();
        // Moving the left edge to the centre keeps the right half, 50 of 100 px.
        rect.left = rect.centerX();
        window.setCropWindowRect(rect);
        String ok = host.getString(android.R.string.ok);
        await(host.getWindow().getDecorView(), v -> v instanceof TextView && ok.contentEquals(((TextView) v).getText()) && v.isShown()).performClick();
        // The cropper closes and the maker shows again, laid out to the crop, before Save is in reach.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> !cropper.isAttachedToWindow() && !root.isLayoutRequested()));

        // Each saved frame is the half picture, 50 x 80, enlarged to the project's least side of 60: whole.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(3, saved.size());
        int[] colors = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            // The 50x80 crop scaled so its least side is 60: factor 60 / 50 = 1.2, height 80 × 1.2
            // = 96.
            assertEquals(60, saved.get(i).getWidth());
            assertEquals(96, saved.get(i).getHeight());
            assertWhole(saved.get(i), colors[i]);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void fullEditorTextInputPageOpensOverTheMaker() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = fullEditor(host);
        View root = maker.getView();
        View decor = host.getWindow().getDecorView();

        // The Text panel's Keyboard page opens over the maker: a touch where the maker's Save lies
        // lands on the page, not on Save; the page's cancel closes it.
        await(root, v -> v instanceof EditorMenuButton && ((EditorMenuButton) v).index == R.drawable.text_bt && v.isShown()).performClick();
        View editor = await(root, v -> v instanceof MyEditTextLayout && v.isShown());
        // Opens the Keyboard page from the Text panel's action strip.
        await(editor, v -> v instanceof EditorSegmentActionButton && ((EditorSegmentActionButton) v).index == R.drawable.keyboard && v.isShown()).performClick();
        // Searched in the decor view, since the page opens over the maker, not inside its root.
        View input = await(decor, v -> v.getId() == R.id.input && v.isShown() && v.getWidth() > 0);
        // It holds the selected layer's text (the layer stays selected through the collapse).
        assertEquals("Zebra 42!", ((TextView) input).getText().toString());
        // The page is the input field's parent; its cancel button is looked up there.
        View page = (View) input.getParent();
        View save = root.findViewById(R.id.btn_ok);
        int[] at = new int[2];
        save.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // A press at the centre of Save's window position, where the page now lies over it.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + save.getWidth() / 2f, at[1] + save.getHeight() / 2f, 0));
        // Runs the looper for 200 ms of clock time, so a delayed pressed state on Save would have
        // been set.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(save.isPressed());
        // Ends the gesture so no touch stays open for the steps after.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        await(page, v -> v.getId() == R.id.btn_cancel && v.isShown()).performClick();
        // Cancel closes the page only once no InputTextFragment2 remains in the fragment manager.
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> host.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof InputTextFragment2)));
    }
}
