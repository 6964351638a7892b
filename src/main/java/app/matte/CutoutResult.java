/*
 * Removes picked key colours from bitmaps by comparing each pixel's red, green and blue with every
 * key colour, ignoring alpha. updateResult copies the source picture and masks the copy, so
 * sourceImage is never changed. applyMask changes its argument in place and can be reused on other
 * frames with the same colours and tolerance.
 */
package app.matte;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a colour cut-out (green screen): the key colours the user picked, how close a pixel
 * must be to one of them to be removed, the picture it was made on and that picture with the colours
 * removed. applyMask removes the same colours from another frame.
 */
public class CutoutResult {
    /** The key colours (ARGB), in the order they were picked. */
    public final List<Integer> frames = new ArrayList<>();
    /** Largest per-channel distance (0..255) at which a pixel counts as a key colour. */
    public int tolerance;
    public Bitmap sourceImage;
    public Bitmap resultBitmap;
    /** The frame the result was made on. */
    public long frameIdx;

    public CutoutResult(Bitmap sourceImage, int tolerance) {
        this.sourceImage = sourceImage;
        this.tolerance = tolerance;
    }

    /** The picked key colours. */
    public List<Integer> getSelections() {
        return frames;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /** True when c is within the tolerance of one of the key colours. */
    public boolean isKeyColor(int c) {
        for (int k : frames) {
            // Every channel must be within tolerance. For example, with tolerance 10, key
            // 0xFF00FF00 and pixel 0xFF05F800 differ by 5, 7 and 0, so the pixel matches. With no
            // key colours, nothing matches.
            if (Math.abs(((c >> 16) & 0xFF) - ((k >> 16) & 0xFF)) <= tolerance
                    && Math.abs(((c >> 8) & 0xFF) - ((k >> 8) & 0xFF)) <= tolerance
                    && Math.abs((c & 0xFF) - (k & 0xFF)) <= tolerance) {
                return true;
            }
        }
        return false;
    }

    /** Makes the key-coloured pixels of bitmap transparent, in place. */
    public void applyMask(Bitmap bitmap) {
        // The bitmap must be mutable for setPixels; updateResult makes a mutable copy for this
        // reason.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // Fully transparent pixels are skipped; matching pixels become 0, transparent black.
            if ((px[i] >>> 24) != 0 && isKeyColor(px[i])) {
                px[i] = 0;
            }
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** Rebuilds resultBitmap from sourceImage with the current key colours. */
    public Bitmap updateResult() {
        if (sourceImage == null) {
            // Without a source picture, the previous result is returned unchanged, and it may be
            // null.
            return resultBitmap;
        }
        Bitmap out = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
        applyMask(out);
        resultBitmap = out;
        return out;
    }
}
