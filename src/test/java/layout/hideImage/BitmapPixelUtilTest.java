/*
 * Checks nativeChangeColorLevel on plain bitmaps: light mode maps each channel c to 128 + c / 2,
 * dark mode to c / 2, 0 is returned on success and -1 for an immutable bitmap.
 */
package layout.hideImage;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The hidden-image blend's first step (its GPU steps need OpenGL, which the JVM lacks): the picture shown
// on white is lifted into the light half of each channel, the one shown on black pressed into the dark half.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapPixelUtilTest {
    @Test
    public void levelsSplitTheTwoPicturesIntoTheLightAndDarkHalves() {
        Bitmap light = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        light.eraseColor(Color.rgb(0, 100, 255));
        // A mutable copy, so both bitmaps start from the same colour and are changed
        // independently.
        Bitmap dark = light.copy(Bitmap.Config.ARGB_8888, true);
        assertEquals(0, BitmapPixelUtil.nativeChangeColorLevel(light, true));
        assertEquals(0, BitmapPixelUtil.nativeChangeColorLevel(dark, false));
        // Light: 0 → 128, 100 → 128 + 50 = 178, 255 → 128 + 127 = 255.
        assertEquals(Color.rgb(128, 178, 255), light.getPixel(1, 1));
        // Dark: 0 → 0, 100 → 50, 255 → 127.
        assertEquals(Color.rgb(0, 50, 127), dark.getPixel(1, 1));
        // an immutable picture is refused and left as it is
        Bitmap fixed = Bitmap.createBitmap(new int[]{Color.WHITE}, 1, 1, Bitmap.Config.ARGB_8888);
        assertEquals(-1, BitmapPixelUtil.nativeChangeColorLevel(fixed, false));
        assertEquals(Color.WHITE, fixed.getPixel(0, 0));
    }
}
