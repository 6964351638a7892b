/*
 * Calls the matte editor's native mask operations on 15x15 bitmaps and checks single pixels
 * afterwards. Kept pixels are drawn in the mask colour, and dropped pixels have alpha 0. One test
 * runs inversion, grow and shrink, despeckle, feathering and masked copy in turn, each on a
 * freshly drawn bitmap.
 */
package layout.matte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elrirel.natives.NativeMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.matte.AlphaSource;

// The matte editor's mask operations (as the editor calls them, NativeMethods.*) on small masks drawn in
// the editor's see-through mask colour, whose alpha means "kept".
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskImageOpsTest {
    /**
     * Red at the mask alpha AlphaSource reports; pixels equal to it count as kept.
     */
    private static final int KEPT = Color.argb(AlphaSource.getMaskAlpha(), 255, 0, 0);

    /** A 15x15 mask with the square [from, to) on both axes set to color. */
    private static Bitmap square(int from, int to, int color) {
        // Pixels outside the square keep createBitmap's all-zero value. For example, square(5, 10,
        // c) fills the 5x5 block from (5,5) to (9,9).
        Bitmap b = Bitmap.createBitmap(15, 15, Bitmap.Config.ARGB_8888);
        for (int y = from; y < to; y++) {
            for (int x = from; x < to; x++) {
                b.setPixel(x, y, color);
            }
        }
        return b;
    }

    @Test
    public void invertGrowShrinkDespeckleFeatherAndCopy() {
        // invert: kept becomes dropped, and dropped becomes kept (in the mask colour)
        Bitmap mask = square(5, 10, KEPT);
        // The kept colour is passed in so that the formerly dropped pixels, such as (0,0), come
        // out in it, while the square's inside, such as (7,7), is cleared.
        NativeMethods.reverseMaskImage(mask, KEPT);
        assertEquals(0, Color.alpha(mask.getPixel(7, 7)));
        assertEquals(KEPT, mask.getPixel(0, 0));

        // grow by one pixel, then shrink back
        mask = square(7, 8, KEPT);
        // The single kept pixel at (7,7) grows by one into the 3x3 block from (6,6) to (8,8), so
        // (6,6) is kept while (5,5), two away, is not.
        NativeMethods.dilateImage(mask, 1);
        assertEquals(KEPT, mask.getPixel(6, 6));
        assertEquals(0, Color.alpha(mask.getPixel(5, 5)));
        // A negative amount shrinks the mask: the 3x3 block erodes back to its centre pixel alone.
        NativeMethods.dilateImage(mask, -1);
        assertEquals(KEPT, mask.getPixel(7, 7));
        assertEquals(0, Color.alpha(mask.getPixel(6, 6)));

        // a lone speck is removed, a larger area stays
        mask = square(5, 10, KEPT);
        mask.setPixel(1, 1, KEPT);
        // With 4 passed, only the isolated pixel at (1,1) is cleared; the 25-pixel square
        // survives.
        NativeMethods.removeNoise(mask, 4);
        assertEquals(0, Color.alpha(mask.getPixel(1, 1)));
        assertEquals(KEPT, mask.getPixel(7, 7));

        // feather: the middle stays opaque, the edge turns part see-through, outside stays clear
        Bitmap image = square(3, 12, Color.BLUE);
        // The opaque blue square covers columns 3 to 11. Column 3, its edge, must end up with an
        // alpha strictly between 0 and 255, while (1,7), two pixels outside, must stay entirely
        // zero.
        NativeMethods.featherImage(image, 2, 2, true);
        assertEquals(Color.BLUE, image.getPixel(7, 7));
        int edge = Color.alpha(image.getPixel(3, 7));
        assertTrue(edge > 0 && edge < 255);
        assertEquals(0, image.getPixel(1, 7));

        // copy through the mask: the mask colour's alpha keeps the pixel whole, half of it keeps half
        Bitmap src = square(0, 15, Color.BLUE);
        mask = square(0, 15, 0);
        mask.setPixel(2, 2, KEPT);
        mask.setPixel(4, 4, Color.argb(AlphaSource.getMaskAlpha() / 2, 255, 0, 0));
        Bitmap out = Bitmap.createBitmap(15, 15, Bitmap.Config.ARGB_8888);
        // out starts all zero. Each source pixel is carried over in proportion to its mask pixel's
        // alpha relative to the full mask alpha.
        NativeMethods.copyImageWithMask(src, out, mask);
        assertEquals(Color.BLUE, out.getPixel(2, 2));
        // Half the mask alpha gives about half opacity: 128, within 2 to allow for rounding.
        assertEquals(128, Color.alpha(out.getPixel(4, 4)), 2);
        assertEquals(0, out.getPixel(9, 9));
    }
}
