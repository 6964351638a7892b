/*
 * Opens the maker on three 100 x 80 pictures, picks the frame editor's eraser and checks that its
 * panel is not clipped. It then draws one stroke with the background eraser and checks both the
 * recorded Erase operation and the exported pixels before undoing the stroke. The stroke lands on
 * the frame that frameTool opens the editor on, the first.
 */
package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.frame.EraseFrame;
import frame.range.FrameSelectRange;

// Job 4 of the maker: the frame editor's eraser, its panel shown whole; one stroke over the picture erases it on
// the selected frames, in the saved GIF too.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class EraseFramesTest {

    @Test
    public void strokeErasesThenUndo() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host, 100, 80, Color.RED, Color.GREEN, Color.BLUE);
        View root = maker.getView();

        MakeGifFromPicturesTest.frameTool(maker, R.string.eraser);
        View eraserView = await(root, v -> v instanceof MyEraserView && v.isShown() && v.getWidth() > 0);
        // The panel's rows (pen, background eraser, restore; size, transparency, colours) and its
        // colour swatches show whole.
        RecyclerView swatches = (RecyclerView) await(root, v -> v.getId() == R.id.color_recycle && v.isShown() && v.getHeight() > 0);
        List<View> whole = new ArrayList<>();
        // The swatches checked are the children the RecyclerView has laid out.
        for (int i = 0; i < swatches.getChildCount(); i++) whole.add(swatches.getChildAt(i));
        for (int id : new int[]{R.id.brush_bt_ry, R.id.bg_brush_bt_ry, R.id.eraser_bt_ry, R.id.size_bar, R.id.alpha_bar, R.id.color_bar}) {
            whole.add(root.findViewById(id));
        }
        for (View v : whole) {
            Rect seen = new Rect();
            // A height of at least 30 and a visible rect as tall as the view mean each row shows
            // whole, not squeezed or clipped.
            assertTrue(MakeGifFromPicturesTest.runUntil(() -> v.getHeight() >= 30 && v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight()));
        }
        root.findViewById(R.id.bg_brush_bt_ry).performClick(); // the background eraser

        // One stroke across the middle of the picture.
        long t = SystemClock.uptimeMillis();
        int w = eraserView.getWidth(), h = eraserView.getHeight();
        // Three points along the middle row, e.g. (50, 80), (100, 80) and (150, 80) for a 200 x
        // 160 view, sent as down, move and up 20 ms apart.
        int[][] points = {{w / 4, h / 2}, {w / 2, h / 2}, {3 * w / 4, h / 2}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            eraserView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], points[i][0], points[i][1], 0));
        }
        // Running queued main-looper work lets the stroke reach the project before it is read.
        ShadowLooper.idleMainLooper();
        FrameSelectRange range = maker.getProject().getCurrentFrame();
        assertEquals("Erase", range.getOperationName());
        EraseFrame erase = (EraseFrame) range.getContent().getDrawing();
        // One down–move–up sequence must make exactly one path.
        assertEquals(1, erase.getPaths().size());

        // The saved GIF: the first frame is clear along the stroke, across its middle, and red
        // elsewhere; the others, not selected, are whole pictures.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        BufferedImage first = saved.get(0);
        int fw = first.getWidth(), fh = first.getHeight();
        assertEquals(0, first.getRGB(fw / 2, fh / 2) >>> 24);
        for (int y = 0; y < fh; y++) {
            for (int x = 0; x < fw; x++) {
                int argb = first.getRGB(x, y);
                // Every pixel must be either opaque red or transparent near the middle row. With
                // fh = 80, transparency is allowed only where |y - 40| < 20, which is rows 21 to
                // 59.
                assertTrue(x + "," + y, argb == 0xffff0000 || argb >>> 24 == 0 && Math.abs(y - fh / 2) < fh / 4);
            }
        }
        // The green and blue frames were not selected, so every pixel keeps its picture colour.
        assertEquals(0, MakeGifFromPicturesTest.count(saved.get(1), argb -> argb != 0xff00ff00));
        assertEquals(0, MakeGifFromPicturesTest.count(saved.get(2), argb -> argb != 0xff0000ff));

        root.findViewById(R.id.undo).performClick();
        // Undo empties the path list of the same EraseFrame instance, so the erase drawing is
        // changed in place.
        assertEquals(0, erase.getPaths().size());
    }
}
