/*
 * Drives the matte editor through its real screens on a 20x20 picture that is green on the left
 * half and blue on the right, then checks the pixels of the mask and the cut-out it produces.
 * Helpers write the picture as a PNG into a temporary folder and open the editor in one of two
 * ways: directly through FrameCutoutEditor.show, or through the main screen's cut-out entry and
 * the media picker. Other helpers send touches given in picture coordinates and tap panel buttons.
 * Edits finish asynchronously, so each step waits until the editor's loading dialog or spinner is
 * gone before it reads any bitmap.
 */
package app.matte;

import static app.matte.AlphaSourceTest.waitFor;
import static app.matte.AlphaSourceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.album.MediaPickerFragment;
import app.drawable.DrawableCreator;
import layout.matte.BaseContent;

// Job 5's rules (the job from the main screen is VideoCutoutFactoryTest's frame editor test): a frame opened in
// the matte editor, edited and kept, comes back cut out along the right half, with that mask. The mask is made by
// inverting the given one, or by the colour cut.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatteFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Filled by the keep callback passed in open: index 0 holds the source frame, 1 the cut-out
    // result and 2 the result mask. keepAndCheckRightHalfKept polls index 1 to know that the
    // callback has run.
    private final Bitmap[] kept = new Bitmap[3];

    /** A 20x20 picture (PNG) whose left half is green, right half blue. */
    private ItemIsStringOrVideo picture() throws Exception {
        Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 10; x++) {
                frame.setPixel(x, y, Color.GREEN);
            }
        }
        // The file lives in the rule's folder, which JUnit removes after each test. The item
        // refers to it by absolute path, so it must stay in place while the editor loads it.
        File png = tmp.newFile("frame.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new ItemIsStringOrVideo(png.getAbsolutePath(), false);
    }

    /** Opens the editor (on the main screen, through FrameCutoutEditor) on the picture. */
    private MatteFragment open(Bitmap mask) throws Exception {
        SelviLioMainActivity main = MainScreen.start();
        // Shows the editor into R.id.container on frame 0 of a drawable built from the picture
        // alone. The lambda is the keep callback that fills kept.
        MatteFragment editor = FrameCutoutEditor.show(R.id.container, 0,
                DrawableCreator.createFramesDrawable(main, Collections.singletonList(picture())),
                mask, main, (src, result, resMask) -> {
                    kept[0] = src;
                    kept[1] = result;
                    kept[2] = resMask;
                }, null);
        // Returns only once the editor's view exists and the loading dialog from the first load
        // has closed, so callers can find buttons on a loaded picture.
        waitUntil(() -> editor.getView() != null && !editor.loadingDialog.isShowing());
        return editor;
    }

    /** Opens the editor from the main screen's cut-out entry on the picture. */
    private MatteFragment openFromMainScreen() throws Exception {
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.cutout);
        // Completes the picker's selection directly with the picture instead of tapping an item,
        // which moves the app on to the matte editor.
        waitFor(main, MediaPickerFragment.class).getConfig().finishSelection(Collections.singletonList(picture()));
        MatteFragment editor = waitFor(main, MatteFragment.class);
        waitUntil(() -> editor.getView() != null && !editor.loadingDialog.isShowing());
        return editor;
    }

    /** A finger on the picture through the window: down at the first point, moves, up at the last (picture pixels). */
    private static void touch(MatteFragment editor, float... xy) {
        Matrix toView = new Matrix();
        // updateMatrices runs first so the draw view's transform is current. Its inverse then maps
        // picture pixels to view coordinates.
        editor.drawView.updateMatrices();
        editor.drawView.getTransformmatrix().invert(toView);
        int[] at = new int[2];
        // Adding the view's window offset turns view coordinates into window coordinates, because
        // the event is given to the activity and routed down from the window.
        editor.drawView.getLocationInWindow(at);
        for (int i = 0; i < xy.length; i += 2) {
            float[] p = {xy[i], xy[i + 1]};
            toView.mapPoints(p);
            // The first pair is DOWN, the last pair is UP and any pair between is MOVE. With a
            // single pair, i==0 wins and no UP is sent, so callers repeat a point for a tap, e.g.
            // touch(editor, 5, 10, 5, 10).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The loop index i is used as the event time, so times increase along the stroke.
            MotionEvent event = MotionEvent.obtain(0, i, action, p[0] + at[0], p[1] + at[1], 0);
            editor.getActivity().dispatchTouchEvent(event);
            // Recycled after dispatch because MotionEvent.obtain takes events from a shared pool.
            event.recycle();
        }
    }

    /** The open panel's hide button. */
    private static void hidePanel(MatteFragment editor) {
        // The top of viewStack is the panel that is open now. Idling the main looper after the
        // hide click lets it finish closing before the next step.
        editor.viewStack.peek().getView().findViewById(R.id.hide_bt).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Keeps the edit (OK) and checks: left half dropped, right half kept, in the result and in the mask. */
    private void keepAndCheckRightHalfKept(MatteFragment editor) throws Exception {
        editor.getView().findViewById(R.id.ok).performClick();
        // OK starts an asynchronous keep, so the test waits for the callback to fill the result
        // slot.
        waitUntil(() -> kept[1] != null);
        // The source keeps its green left half. In the result and the mask, x=5 lies in the
        // dropped green half and x=15 in the kept blue half, and the mask's kept alpha must equal
        // AlphaSource.getMaskAlpha().
        assertEquals(Color.GREEN, kept[0].getPixel(5, 10));
        assertEquals(0, Color.alpha(kept[1].getPixel(5, 10)));
        assertEquals(Color.BLUE, kept[1].getPixel(15, 10));
        assertEquals(0, Color.alpha(kept[2].getPixel(5, 10)));
        assertEquals(AlphaSource.getMaskAlpha(), Color.alpha(kept[2].getPixel(15, 10)));
    }

    @Test
    public void anInvertedMaskCutsOutTheOtherHalf() throws Exception {
        Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 10; x++) {
                // Only columns 0..9 are marked. The right half keeps the new bitmap's zero pixels,
                // so inverting the mask selects the right half.
                mask.setPixel(x, y, DefaultColors.INSTANCE.getDefaultColor()); // as the cut-out screen marks a kept pixel
            }
        }
        MatteFragment editor = open(mask);
        // Add opens the menu panel, and the inverse button on the panel at the top of the stack
        // flips the mask before the edit is kept.
        editor.getView().findViewById(R.id.add).performClick();
        editor.viewStack.stack.peek().view.getView().findViewById(R.id.inverse).performClick();
        waitUntil(() -> !editor.loadingDialog.isShowing());
        keepAndCheckRightHalfKept(editor);
    }

    // The main screen's cut-out entry on a picture; with the colour cut's panel open the picture keeps its room, and
    // the colour picked on the colour cut page is cut out: the mask and the output keep exactly the blue half.
    @Test
    public void theColourCutRemovesThePickedColour() throws Exception {
        MatteFragment editor = openFromMainScreen();
        SelviLioMainActivity main = (SelviLioMainActivity) editor.getActivity();
        // The height is read before the panel opens, so the two asserts below show that opening
        // the colour cut panel leaves the picture area's height unchanged.
        int pictureHeight = editor.drawcontainer.getHeight();
        editor.getView().findViewById(R.id.colorcutout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pictureHeight > 0);
        assertEquals(pictureHeight, editor.drawcontainer.getHeight());

        editor.viewStack.stack.peek().view.getView().findViewById(R.id.cutout).performClick();
        BaseContent colourCut = waitFor(main, BaseContent.class);
        // Picks picture pixel (5,10) in the green half; finish(true) closes the page, and the test
        // then waits for the editor's loading dialog to close.
        colourCut.pickAt(5, 10);
        colourCut.finish(true);
        waitUntil(() -> !editor.loadingDialog.isShowing());
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                // Every pixel is checked: columns 0..9 must be fully transparent, and columns
                // 10..19 must hold the default mask colour in the mask and pure blue in the
                // output.
                assertEquals(x < 10 ? 0 : DefaultColors.INSTANCE.getDefaultColor(), editor.getPreviousMask().getPixel(x, y));
                assertEquals(x < 10 ? 0 : Color.BLUE, editor.output_bitmap.getPixel(x, y));
            }
        }
    }

    // Smart select from the main screen: its feather, expand or shrink, remove specks, cut-out and eraser panels each
    // open at the bottom and close by their hide button; with the cut-out panel open a tap on the picture selects the
    // green half, and with the eraser in erase mode a stroke across row 10 (3 px pen) clears rows 9 to 11 of it.
    @Test
    public void smartSelectsPanelsCutAndEraseOnThePicture() throws Exception {
        MatteFragment editor = openFromMainScreen();
        editor.getView().findViewById(R.id.add).performClick();
        View menus = editor.viewStack.peek().getView();
        // Each of these entries opens a panel that works in the background. The spinner is awaited
        // before the hide button is pressed, so each panel closes only after its work is done.
        for (int entry : new int[]{R.id.matte_feather, R.id.matte_scale, R.id.feather}) {
            menus.findViewById(entry).performClick();
            waitUntil(() -> editor.aviLoading.getVisibility() != View.VISIBLE);
            hidePanel(editor);
        }
        menus.findViewById(R.id.cutout).performClick();
        // The same point given twice makes a tap at (5,10), inside the green half.
        touch(editor, 5, 10, 5, 10);
        waitUntil(() -> !editor.loadingDialog.isShowing());
        hidePanel(editor);

        menus.findViewById(R.id.delete).performClick();
        // Index 1 among keep's siblings is the other mode button, which switches the eraser out of
        // keep before the stroke.
        View keep = editor.viewStack.peek().getView().findViewById(R.id.keep);
        ((ViewGroup) keep.getParent()).getChildAt(1).performClick();
        // The stroke goes down at x=-4, outside the 20-pixel picture, moves to -3, then runs
        // across to x=23; the last point is repeated so it is the UP. y=10.5 centres the pen on
        // row 10, so it covers rows 9 to 11 across every column.
        touch(editor, -4, 10.5f, -3, 10.5f, 23, 10.5f, 23, 10.5f);
        waitUntil(() -> editor.aviLoading.getVisibility() != View.VISIBLE);
        hidePanel(editor);
        // The expected kept mask pixel is the mask alpha with pure red RGB.
        int maskColor = Color.argb(AlphaSource.getMaskAlpha(), 255, 0, 0);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                // A pixel is kept if it lies in the green half and outside rows 9..11. For
                // example, (5,10) must be 0 in both the mask and the output, while (5,8) must be
                // the mask colour in the mask and green in the output.
                boolean kept = x < 10 && (y < 9 || y > 11);
                assertEquals(kept ? maskColor : 0, editor.getPreviousMask().getPixel(x, y));
                assertEquals(kept ? Color.GREEN : 0, editor.output_bitmap.getPixel(x, y));
            }
        }
    }

    // Two eraser strokes made one right after the other, the second before the first one's rebuild is back, are
    // undone one by one with the undo button: the mask and the output are again exactly the selected green half.
    @Test
    public void undoingTwoQuickEraserStrokesRestoresTheSelection() throws Exception {
        MatteFragment editor = openFromMainScreen();
        // tapShown asserts that each button is on screen before clicking it, because performClick
        // also fires on hidden views.
        tapShown(editor.getView().findViewById(R.id.add));
        View menus = editor.viewStack.peek().getView();
        tapShown(menus.findViewById(R.id.cutout));
        touch(editor, 5, 10, 5, 10);
        waitUntil(() -> !editor.loadingDialog.isShowing());
        hidePanel(editor);

        tapShown(menus.findViewById(R.id.delete));
        View keep = editor.viewStack.peek().getView().findViewById(R.id.keep);
        tapShown(((ViewGroup) keep.getParent()).getChildAt(1));
        // The second stroke is sent straight after the first, with no wait in between, so it
        // arrives while the first stroke's rebuild may still be running. Rows 5 and 15 are each
        // centred by the .5 offset.
        touch(editor, -4, 5.5f, -3, 5.5f, 23, 5.5f, 23, 5.5f);
        touch(editor, -4, 15.5f, -3, 15.5f, 23, 15.5f, 23, 15.5f);
        waitUntil(() -> editor.aviLoading.getVisibility() != View.VISIBLE);
        hidePanel(editor);
        // Both strokes took effect before any undo: (5,5) and (5,15) have been cleared in the
        // green half.
        assertEquals(0, editor.getPreviousMask().getPixel(5, 5));
        assertEquals(0, editor.getPreviousMask().getPixel(5, 15));

        View undo = editor.getView().findViewById(R.id.undo);
        // One undo per stroke. The test waits for each rebuild before the next tap, so the two
        // undos apply in order.
        for (int i = 0; i < 2; i++) {
            tapShown(undo);
            waitUntil(() -> editor.aviLoading.getVisibility() != View.VISIBLE);
        }
        int maskColor = Color.argb(AlphaSource.getMaskAlpha(), 255, 0, 0);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                // After both undos the whole left half is back to the mask colour and green, and
                // the right half stays empty.
                assertEquals(x < 10 ? maskColor : 0, editor.getPreviousMask().getPixel(x, y));
                assertEquals(x < 10 ? Color.GREEN : 0, editor.output_bitmap.getPixel(x, y));
            }
        }
    }

    // Fails the test if the view is not shown, so a click never reaches a button the user could
    // not see.
    private static void tapShown(View view) {
        assertTrue(view.isShown());
        view.performClick();
    }
}
