package app.matte;

import static app.matte.AlphaSourceTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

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

    private final Bitmap[] kept = new Bitmap[3];

    /** Opens the editor (on the main screen, through FrameCutoutEditor) on a 20x20 frame whose left half is green, right half blue. */
    private MatteFragment open(Bitmap mask) throws Exception {
        SelviLioMainActivity main = MainScreen.start();
        Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 10; x++) {
                frame.setPixel(x, y, Color.GREEN);
            }
        }
        File png = tmp.newFile("frame.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MatteFragment editor = FrameCutoutEditor.show(R.id.container, 0,
                DrawableCreator.createFramesDrawable(main, Collections.singletonList(new ItemIsStringOrVideo(png.getAbsolutePath(), false))),
                mask, main, (src, result, resMask) -> {
                    kept[0] = src;
                    kept[1] = result;
                    kept[2] = resMask;
                }, null);
        waitUntil(() -> editor.getView() != null && !editor.loadingDialog.isShowing());
        return editor;
    }

    /** Keeps the edit (OK) and checks: left half dropped, right half kept, in the result and in the mask. */
    private void keepAndCheckRightHalfKept(MatteFragment editor) throws Exception {
        editor.getView().findViewById(R.id.ok).performClick();
        waitUntil(() -> kept[1] != null);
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
                mask.setPixel(x, y, DefaultColors.INSTANCE.getDefaultColor()); // as the cut-out screen marks a kept pixel
            }
        }
        MatteFragment editor = open(mask);
        editor.getView().findViewById(R.id.add).performClick();
        editor.viewStack.stack.peek().view.getView().findViewById(R.id.inverse).performClick();
        waitUntil(() -> !editor.loadingDialog.isShowing());
        keepAndCheckRightHalfKept(editor);
    }

    @Test
    public void theColourCutRemovesThePickedColour() throws Exception {
        MatteFragment editor = open(null);
        editor.getView().findViewById(R.id.colorcutout).performClick();
        editor.viewStack.stack.peek().view.getView().findViewById(R.id.cutout).performClick();
        waitUntil(() -> editor.getActivity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof BaseContent);
        BaseContent colourCut = (BaseContent) editor.getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        colourCut.pickAt(5, 10);
        colourCut.finish(true);
        waitUntil(() -> !editor.loadingDialog.isShowing());
        keepAndCheckRightHalfKept(editor);
    }
}
