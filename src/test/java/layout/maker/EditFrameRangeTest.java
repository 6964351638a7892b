package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrirel.R;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import layout.mydrawbles.GifInfoHandle;
import model.Frame;
import model.FrameCollection;

// Job 2 of the maker: a range of frames (all of them) set to play in reverse order, then undone and redone;
// and a frame set to double speed, as the saved GIF plays it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class EditFrameRangeTest {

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
        View panel = await(root, v -> v instanceof GifFramePanel && v.isShown());
        await(panel, v -> "frame:multi".equals(v.getTag()) && v.isShown()).performClick();
        await(panel, v -> "frame:selectAll".equals(v.getTag()) && v.isShown()).performClick();
        String reverse = host.getString(R.string.reverse);
        await(panel, v -> v instanceof TextView && reverse.contentEquals(((TextView) v).getText()) && v.isShown()).performClick();
        await(root, v -> v.getId() == R.id.reverse_order && v.isShown());
        root.findViewById(R.id.reverse_order).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(last, project.getFrame(0));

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
        SeekBar bar = (SeekBar) await(root, v -> v.getId() == R.id.seekBar && v.isShown() && v.getWidth() > 0);
        float step = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) bar.getMax();
        float x = bar.getPaddingLeft() + step * bar.getProgress();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + step, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + step, 5, 0));
        assertEquals("2X", ((TextView) root.findViewById(R.id.value)).getText().toString());

        GifInfoHandle saved = new GifInfoHandle();
        saved.c(MakeGifFromPicturesTest.export(host, maker).getAbsolutePath(), false);
        assertArrayEquals(new int[]{50, 100, 100}, saved.h());
        saved.b();
    }

    @Test
    public void reversingOneFrameChangesNothing() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        View root = maker.getView();
        Frame first = maker.getProject().getFrame(0);

        // The frame editor starts on the first frame alone.
        MakeGifFromPicturesTest.frameTool(maker, R.string.reverse);
        await(root, v -> v.getId() == R.id.reverse_order && v.isShown()).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(first, maker.getProject().getFrame(0));
        assertFalse(maker.getProject().getCurrentFrame().isReversing());
        assertFalse(maker.getUndoManager().canUndo());
    }
}
