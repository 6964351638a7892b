/*
 * Builds a 64x64 white picture with a 32x32 square of colour 0xFFD02020 in the middle, runs the
 * segmenter on it once for each model choice, and checks the returned mask's alpha: high at the
 * square's centre and low in a white corner.
 */
package app.matte;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elrirel.AppBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;

/** Cut out a subject: the segmenter runs the matting models of assets/onnxmodels on a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskSegmenterTest {

    @Test
    public void theColouredSubjectIsKeptAndThePlainBackgroundDropped() {
        // Set before the segmenter is constructed, so AppBootstrap.applicationRef already points
        // at the test application when the segmenter is built.
        AppBootstrap.applicationRef = new WeakReference<>(RuntimeEnvironment.getApplication());
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 16; y < 48; y++) {
            for (int x = 16; x < 48; x++) {
                // Fills x and y 16..47, so (32,32) is inside the square and (2,2) lies in the
                // white border.
                picture.setPixel(x, y, 0xFFD02020);
            }
        }
        MaskSegmenter segmenter = new MaskSegmenter(RuntimeEnvironment.getApplication());
        try {
            // MODNet first, then IS-Net (the fallback when MODNet is not asked for)
            for (boolean useModNet : new boolean[]{true, false}) {
                Bitmap mask = segmenter.segment(picture, 0xFFFF0000, useModNet);
                assertNotNull(mask);
                // The top byte of the ARGB mask pixel is its alpha; above 200 at the square's
                // centre counts as kept, below 30 in the corner as dropped.
                assertTrue((mask.getPixel(32, 32) >>> 24) > 200);
                assertTrue((mask.getPixel(2, 2) >>> 24) < 30);
            }
        } finally {
            // Called in finally so the segmenter is stopped even when an assertion fails.
            segmenter.stop();
        }
    }
}
