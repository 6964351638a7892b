package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.R;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.frame.EraseFrame;
import frame.range.FrameSelectRange;

// Job 4 of the maker: the frame editor's eraser; one stroke over the picture erases it on the selected frames,
// in the saved GIF too.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class EraseFramesTest {

    @Test
    public void strokeErasesThenUndo() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        View root = maker.getView();

        MakeGifFromPicturesTest.frameTool(maker, R.string.eraser);
        View eraserView = await(root, v -> v instanceof MyEraserView && v.isShown() && v.getWidth() > 0);
        root.findViewById(R.id.bg_brush_bt_ry).performClick(); // the background eraser

        // One stroke across the middle of the picture.
        long t = SystemClock.uptimeMillis();
        int w = eraserView.getWidth(), h = eraserView.getHeight();
        int[][] points = {{w / 4, h / 2}, {w / 2, h / 2}, {3 * w / 4, h / 2}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            eraserView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], points[i][0], points[i][1], 0));
        }
        ShadowLooper.idleMainLooper();
        FrameSelectRange range = maker.getProject().getCurrentFrame();
        assertEquals("Erase", range.getOperationName());
        EraseFrame erase = (EraseFrame) range.getContent().getDrawing();
        assertEquals(1, erase.getPaths().size());

        // The saved GIF: the first frame is clear along the stroke and red beside it.
        BufferedImage saved = ImageIO.read(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(0, saved.getRGB(saved.getWidth() / 2, saved.getHeight() / 2) >>> 24);
        assertEquals(0xffff0000, saved.getRGB(saved.getWidth() / 2, 2));

        root.findViewById(R.id.undo).performClick();
        assertEquals(0, erase.getPaths().size());
    }
}
