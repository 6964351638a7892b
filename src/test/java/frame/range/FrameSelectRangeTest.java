/*
 * Opens the maker on three generated PNG frames hosted by the main screen, waits until its project
 * holds all three, then changes the speed of the frames and records the change in an undo group.
 * Undoing the group and performing it again must set every frame's scale back to 1 and then to 2.
 * The Choreographer is paused and the wait loop moves the main looper's clock while real time also
 * passes for background loading.
 */
package frame.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.selvilio.SelviLioMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import layout.maker.MyGifMakerFragment;
import model.Frame;
import model.FrameCollection;
import undo.ActionGroup;
import undo.SpeedChangeAction;
import welcome.WelcomeState;

/**
 * A speed edit of the maker's project, kept in an undo group: it runs as the "Speed" range's
 * operation on the range's frames, is undone (the frames get their speed back) and redone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class FrameSelectRangeTest {

    @Test
    public void speedEditOfARangeUndoesAndRedoesAsAGroup() throws Exception {
        // With the Choreographer paused, frame callbacks do not run on their own; only the
        // looper's clock moved in the wait loop drives them.
        ShadowChoreographer.setPaused(true);
        WelcomeState.setShown(true);
        SelviLioMainActivity host = Robolectric.buildActivity(SelviLioMainActivity.class).setup().get();
        List<ItemIsStringOrVideo> items = new ArrayList<>();
        // Three red 64 by 48 PNGs in the cache folder become the maker's three items.
        for (int i = 0; i < 3; i++) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            File png = new File(host.getCacheDir(), "frame" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ItemIsStringOrVideo item = new ItemIsStringOrVideo();
            item.url = png.getAbsolutePath();
            item.mediaType = 2;
            items.add(item);
        }
        // The maker is put into the host's container fragment; the two nulls leave its last two
        // arguments unset.
        MyGifMakerFragment maker = MyGifMakerFragment.open(host, host.getContainerFragmentId(), items, null, null);
        // Up to 200 rounds of 50 ms of looper time plus 50 ms of real time, about ten seconds,
        // until the view, the project and all three frames are there.
        for (int i = 0; i < 200 && (maker.getView() == null || maker.getProject() == null || maker.getProject().getFrameCount() < 3); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        FrameCollection project = maker.getProject();
        assertEquals(3, project.getFrameCount());

        ActionGroup group = new ActionGroup();
        // The change is applied directly; setSpeed reports true when it was made.
        assertTrue(project.setSpeed(2f));
        // The action is added after the change, recording the speed going from 1 to 2, so the
        // group's first perform below serves as the redo.
        group.add(new SpeedChangeAction(project, 1f, 2f));
        assertEquals("Speed", project.getCurrentFrame().getOperationName());
        assertSpeeds(project, 2f);
        // Undoing must set each frame's scale back to the old value, 1.
        group.undo();
        assertSpeeds(project, 1f);
        group.perform();
        assertSpeeds(project, 2f);
    }

    // Checks every frame rather than only the current one, with 0.001 of slack for float scales.
    private static void assertSpeeds(FrameCollection project, float speed) {
        for (int i = 0; i < project.getFrameCount(); i++) {
            Frame frame = project.getFrame(i);
            assertEquals(speed, frame.getScale(), 0.001f);
        }
    }
}
