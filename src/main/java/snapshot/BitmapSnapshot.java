/*
 * Takes a mutable ARGB_8888 copy of a bitmap at construction and later gives it back. drawTo
 * paints it stretched onto a canvas. copyTo writes it into a bitmap by a raw pixel copy when the
 * sizes match, or by a filtered, scaled draw otherwise. drawInto makes the same call.
 */
package snapshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * A copy of a bitmap's pixels taken at one moment (for undo and for re-applying an edit to the raw
 * state): it can be read back, drawn, or copied over a bitmap of any size.
 */
public class BitmapSnapshot {
    private final Bitmap copy;

    public BitmapSnapshot(Bitmap source) {
        // The copy is a separate mutable bitmap, so later edits to source leave the snapshot as it
        // was.
        copy = source.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The snapshot's own bitmap (do not recycle it while the snapshot is in use). */
    public Bitmap get() {
        return copy;
    }

    /** Draws the snapshot over the canvas, stretched to the canvas size. */
    public void drawTo(Canvas canvas) {
        canvas.drawBitmap(copy, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
    }

    /** Replaces the target's pixels with the snapshot's (scaled when the sizes differ). */
    public void copyTo(Bitmap target) {
        if (target.getWidth() == copy.getWidth() && target.getHeight() == copy.getHeight()) {
            // Equal sizes take a direct int-array copy of every pixel, alpha included, with no
            // filtering.
            int[] px = new int[copy.getWidth() * copy.getHeight()];
            copy.getPixels(px, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());
            target.setPixels(px, 0, target.getWidth(), 0, 0, target.getWidth(), target.getHeight());
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // SRC mode replaces the target's pixels, alpha included, instead of blending over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(target).drawBitmap(copy, null, new Rect(0, 0, target.getWidth(), target.getHeight()), paint);
    }

    /** Same as copyTo. */
    public void drawInto(Bitmap target) {
        copyTo(target);
    }
}
