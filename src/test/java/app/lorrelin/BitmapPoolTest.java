package app.lorrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapPoolTest {
    // A pooled RGB_565 bitmap that its user recycled afterwards is passed over: the next one of that size is new.
    @Test
    public void aRecycledPooledBitmapIsNotHandedOutAgain() {
        Bitmap pooled = Bitmap.createBitmap(31, 17, Bitmap.Config.RGB_565);
        BitmapPool.addToPool(pooled);
        pooled.recycle();

        Bitmap next = BitmapPool.obtainRgb565(31, 17);
        assertNotSame(pooled, next);
        assertFalse(next.isRecycled());
        assertEquals(Bitmap.Config.RGB_565, next.getConfig());
    }
}
