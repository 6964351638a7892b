/*
 * Runs the collage screen from its entry on the main screen through to a saved GIF.
 * openWithTwoPictures builds the activity from the intent the main screen started, waits for its
 * picker, and feeds it a two-frame GIF and a PNG (or unreadable bytes), in that order. save
 * presses save until a new dialog shows the press was taken, then reads the result screen's file
 * with the JDK's GIF reader. Frames are then checked for the red and green of the two pictures.
 * The tests cover the default layout, touching a cell whose picture failed to decode, and a
 * generated circles layout that clips each picture to its circle.
 */
package layout.puzzle;

import static app.matte.AlphaSourceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.data.puzzle_entity.PuzzleLayouts;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.album.MediaPickerFragment;
import app.maker.ItemDetailFragment;
import layout.common.views.MyImageAboveTextButton;
import layout.mydrawbles.GifTestFiles;
import layout.puzzle.view.PuzzleView;
import layout.puzzle.view.TopView;

// Job 1: the collage screen opens its picker, takes a GIF and a picture, lays them out with the first
// two-picture template of assets num_two_style (or a generated layout picked with the templates tool), and
// saves them as one GIF shown in the result screen.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** From the main screen's collage entry: the collage screen with a red/blue GIF and a green picture picked. */
    private PuzzleActivity openWithTwoPictures() throws Exception {
        // Both pictures readable: cell 0 gets the red and blue GIF, cell 1 the green PNG.
        return openWithTwoPictures(true);
    }

    /** As above; without a picture, b.png holds bytes no decoder reads and its cell stays empty. */
    private PuzzleActivity openWithTwoPictures(boolean picture) throws Exception {
        // A 40x40 GIF with a red frame and then a blue frame, 100 ms each.
        File gif = GifTestFiles.write(tmp.newFile("a.gif"), 40, 40, new int[]{0xff0000, 0x0000ff}, new int[]{100, 100});
        File png = tmp.newFile("b.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            if (picture) {
                Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
                green.eraseColor(Color.GREEN);
                // Written at full PNG quality, so the green is stored exactly.
                green.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not a picture".getBytes());
            }
        }
        // The collage entry on the main screen starts a separate activity. The started intent is
        // replayed through Robolectric so PuzzleActivity is built with the same extras.
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.tools_puzzle_collage);
        Intent started = shadowOf(main).getNextStartedActivity();
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, started).setup().get();
        // The collage screen opens the picker by itself; waitFor returns it once it is present.
        MediaPickerFragment picker = waitFor(activity, MediaPickerFragment.class);
        List<ItemIsStringOrVideo> picked = new ArrayList<>();
        picked.add(new ItemIsStringOrVideo(gif.getAbsolutePath(), false));
        picked.add(new ItemIsStringOrVideo(png.getAbsolutePath(), false));
        // The list order decides the cells: the GIF, given first, lands in cell 0, as the
        // selection test relies on.
        picker.getConfig().finishSelection(picked);
        // Popping the picker off the back stack shows the collage with the chosen pictures.
        activity.getSupportFragmentManager().popBackStackImmediate();
        return activity;
    }

    /** Presses save (refused with a toast until every cell has its picture loaded) and reads the saved GIF's frames. */
    private List<BufferedImage> save(PuzzleActivity activity) throws Exception {
        // rightView of the top bar is the save button pressed below.
        TopView top = activity.findViewById(R.id.top_view);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // Up to 100 presses, about 50 ms apart, with the main looper idled between them so the
        // pictures can finish loading. The loop ends once a new latest dialog appears, which marks
        // the save as accepted.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            top.rightView.performClick();
        }
        // The result screen's imageUrl is the saved file's path.
        String path = waitFor(activity, ItemDetailFragment.class).imageUrl;
        assertTrue(path, path.endsWith(".gif"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        List<BufferedImage> frames = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            reader.setInput(in);
            // getNumImages(true) scans the whole file, so every frame is counted and read.
            for (int i = 0; i < reader.getNumImages(true); i++) frames.add(reader.read(i));
        }
        return frames;
    }

    private static boolean red(int c) {
        // Loose bounds, because the saved GIF's palette and scaling shift exact colour values: red
        // means a red channel above 200 and a green channel below 60.
        return (c >> 16 & 0xff) > 200 && (c >> 8 & 0xff) < 60;
    }

    private static boolean green(int c) {
        return (c >> 8 & 0xff) > 200 && (c >> 16 & 0xff) < 60;
    }

    @Test
    public void twoPicturesBecomeOneCollageGif() throws Exception {
        List<BufferedImage> frames = save(openWithTwoPictures());
        // Two frames, as in the picked GIF; the still picture appears in each.
        assertEquals(2, frames.size());
        // both pictures are in the first frame: the GIF's red and the picture's green
        BufferedImage first = frames.get(0);
        int reds = 0, greens = 0;
        for (int y = 0; y < first.getHeight(); y++) {
            for (int x = 0; x < first.getWidth(); x++) {
                reds += red(first.getRGB(x, y)) ? 1 : 0;
                greens += green(first.getRGB(x, y)) ? 1 : 0;
            }
        }
        assertTrue(reds > 0 && greens > 0);
    }

    @Test
    public void touchingACellWhosePictureDidNotDecodeSelectsIt() throws Exception {
        PuzzleActivity activity = openWithTwoPictures(false);
        ShadowLooper.idleMainLooper();
        PuzzleView puzzle = activity.findViewById(R.id.puzzle_view);
        PathGifImageView cell = puzzle.cellViews[1];
        assertTrue(cell.isShown());
        // With unreadable bytes, cell 1 is shown but has no drawable.
        assertNull(cell.getDrawable());
        assertEquals(0, puzzle.selectedIndex);
        Drawable gif = puzzle.cellViews[0].getDrawable();
        // Copied so the later comparison is made against the matrix as it stood before the touch.
        Matrix gifMatrix = new Matrix(puzzle.cellViews[0].getImageMatrix());

        // a press at the centre of the empty cell, a small drag and the release, through the window
        int[] at = new int[2];
        // Window coordinates are needed because the events go through the activity's
        // dispatchTouchEvent.
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Each event comes 20 ms later and 4 px further down and right: a press at the centre,
            // a move, and a release 8 px off on each axis.
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], x + 4 * i, y + 4 * i, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();

        // the empty cell is the selected one, with the border, and the GIF's cell is as it was
        assertEquals(1, puzzle.selectedIndex);
        assertNotNull(puzzle.cellBorders[1].getBackground());
        assertNull(puzzle.cellBorders[0].getBackground());
        // The same drawable object and an equal matrix show the gesture neither swapped nor moved
        // the GIF in cell 0.
        assertSame(gif, puzzle.cellViews[0].getDrawable());
        assertEquals(gifMatrix, puzzle.cellViews[0].getImageMatrix());
        assertNull(cell.getDrawable());
    }

    @Test
    public void aGeneratedLayoutClipsEachPictureToItsCell() throws Exception {
        PuzzleActivity activity = openWithTwoPictures();
        // the templates tool lists the file styles, then the generated layouts: the two circles side by side
        ArrayList<View> tool = new ArrayList<>();
        activity.findViewById(R.id.bottom_select).findViewsWithText(tool, activity.getString(R.string.tab_DIY), View.FIND_VIEWS_WITH_TEXT);
        View button = tool.get(0);
        while (!(button instanceof MyImageAboveTextButton)) button = (View) button.getParent();
        button.performClick();
        ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < choose.getItems().length; i++) {
            // Dialog items are matched by the layout enum's name, so only the CIRCLES item is
            // clicked.
            if (PuzzleLayouts.Layout.CIRCLES.name().contentEquals(choose.getItems()[i])) choose.clickOnItem(i);
        }
        ShadowLooper.idleMainLooper();

        BufferedImage first = save(activity).get(0);
        int w = first.getWidth(), h = first.getHeight();
        // With two circles side by side, 27% and 73% of the width at half height fall inside the
        // left and right circles, which hold the GIF's red and the picture's green.
        assertTrue(red(first.getRGB(w * 27 / 100, h / 2)));
        assertTrue(green(first.getRGB(w * 73 / 100, h / 2)));
        // outside the circles: neither picture
        int corner = first.getRGB(2, 2);
        assertTrue(!red(corner) && !green(corner));
    }
}
