/*
 * Runs the inpainting model on a small made-up picture: a 32 by 32 field of one colour with an 8
 * by 8 white square, plus a mask marking that square. Native graphics mode gives real pixel
 * storage, so getPixel returns what was drawn or computed.
 */
package app.ai.imageedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elrirel.AppBootstrap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;

/** Remove a watermark: the marked pixels are filled by the inpainting model from assets/onnxmodels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiganInpainterTest {
    /**
     * Opaque colour for the whole field; the inpainted square is expected to match it exactly.
     */
    private static final int BACKGROUND = 0xFF3366CC;

    @Before
    public void setUp() {
        // Points AppBootstrap at Robolectric's application before each test, since the configured
        // application is a plain Application.
        AppBootstrap.applicationRef = new WeakReference<>(RuntimeEnvironment.getApplication());
    }

    private static Bitmap picture(Bitmap mask) {
        Bitmap src = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        src.eraseColor(BACKGROUND);
        // Pixels 12 to 19 on both axes form the square. The mask gets opaque red on the same
        // pixels; with a null mask, only the picture is built.
        for (int y = 12; y < 20; y++) {
            for (int x = 12; x < 20; x++) {
                src.setPixel(x, y, Color.WHITE);
                if (mask != null) mask.setPixel(x, y, 0xFFFF0000);
            }
        }
        return src;
    }

    @Test
    public void theMarkedWatermarkIsFilledFromItsSurroundings() {
        Bitmap mask = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Bitmap src = picture(mask);
        Bitmap out = MiganInpainter.INSTANCE.inpaint(src, mask);
        assertNotNull(out);
        // Pixel 15,15 is inside the square, so it must now equal the surrounding colour; 0,0 is
        // outside and must stay unchanged.
        assertEquals(BACKGROUND, out.getPixel(15, 15));
        assertEquals(BACKGROUND, out.getPixel(0, 0));
    }

    @Test
    public void sizesMustMatchAndAnEmptyMaskGivesACopy() {
        Bitmap src = picture(null);
        // A 16 by 16 mask does not match the 32 by 32 picture, so the result is null.
        assertNull(MiganInpainter.INSTANCE.inpaint(src, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        // A new bitmap starts fully transparent, so this mask marks nothing; the result must be a
        // separate bitmap with the white square untouched.
        Bitmap same = MiganInpainter.INSTANCE.inpaint(src, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        assertNotNull(same);
        assertNotSame(src, same);
        assertEquals(Color.WHITE, same.getPixel(15, 15));
    }
}
