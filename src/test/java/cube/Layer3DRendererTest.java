/*
 * Draws a two-layer composition through LottieDrawable, one layer with 3D enabled, and counts the
 * models in the composition's renderer after each of two frames. The main activity hosts the
 * composition, so the welcome flag is set before it is built so the activity is not finished on
 * its way to the welcome screen. The draws go through native graphics into a 200 by 80 bitmap, the
 * same size as the composition bounds and the drawable bounds. Equal counts after the first and
 * second frames show that models are kept per layer, not added per draw.
 */
package cube;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.SolidLayer;
import com.airbnb.lottie.persist.LottieCompositionState;
import com.selvilio.SelviLioMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import layout.ae.persist.IdGenerator;
import welcome.WelcomeState;

/**
 * A composition with a 3D layer, drawn by LottieDrawable: the frame goes through the 3D pipeline,
 * each layer becomes a model of the renderer's scene (Filament is a plain stand-in here: nothing is
 * rasterised), and the next frame still holds one model per layer (the unused ones are dropped).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class Layer3DRendererTest {

    @Test
    public void eachLayerOfA3DCompositionBecomesOneModelFrameAfterFrame() {
        // The 3D maths runs on libGDX's natives (its natives-desktop jar, test scope).
        // The editor's activity: a 3D layer names its faces through it.
        WelcomeState.setShown(true);
        SelviLioMainActivity host = Robolectric.buildActivity(SelviLioMainActivity.class).setup().get();
        LottieComposition composition = new LottieComposition(host, host.getCacheDir(),
                new LottieCompositionState(IdGenerator.nextId()));
        // The bounds match the bitmap and the drawable, so the whole composition is drawn in one
        // pass.
        composition.setBoundsAndFrames(new Rect(0, 0, 200, 80), 0L, 30L, 30f);
        SolidLayer box = new SolidLayer(composition, 0, 30L, 50, 20);
        box.getSolidState().solidColor = Color.RED;
        SolidLayer background = new SolidLayer(composition, 0, 30L, 200, 80);
        background.getSolidState().solidColor = Color.BLUE;
        // Two layers go in, so one model per layer gives a count of 2.
        composition.addLayer(box);
        composition.addLayer(background);
        // Only the box is set to 3D, yet the count is 2, so the background layer gets a model as
        // well.
        box.setEnable3D(true);
        LottieDrawable drawable = new LottieDrawable(true);
        drawable.setComposition(composition);
        drawable.setBounds(0, 0, 200, 80);

        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // The first draw builds the scene: one model for each of the 2 layers.
        assertEquals(2, composition.getRenderer().getModelCount());
        drawable.setFrame(5);
        drawable.draw(new Canvas(bitmap));
        // Had each draw added models again, this count would be 4; it stays at 2.
        assertEquals(2, composition.getRenderer().getModelCount());
    }
}
