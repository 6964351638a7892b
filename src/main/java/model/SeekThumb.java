/*
 * The mutable state of one seek bar thumb. The bar keeps the pair of thumbs as a list from
 * initThumbs and measures them through the static helpers. Index and bitmap are fixed at
 * construction, while value, pos and lastTouchX are public fields that are updated during drags.
 */
package model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrirel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the two thumbs of a frame range seek bar: its index (0 left, 1 right), its value on the
 * 0..100 scale, its pixel position, the last touch x while it is dragged, and its image.
 */
public class SeekThumb {
    public final int index;
    public final Bitmap bitmap;
    public double value;
    public double pos;
    public double lastTouchX;

    public SeekThumb(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }

    /** The left and the right thumb, both drawn with the seek bar thumb image. */
    public static List<SeekThumb> initThumbs(Resources resources) {
        List<SeekThumb> thumbs = new ArrayList<>(2);
        for (int i = 0; i < 2; i++) {
            // Each thumb decodes the drawable itself, so the two hold separate bitmaps of equal
            // size. A failed decode leaves a null bitmap, which the size helpers treat as 0.
            thumbs.add(new SeekThumb(i, BitmapFactory.decodeResource(resources, R.drawable.seekbar_thumb)));
        }
        return thumbs;
    }

    /** The width of the first thumb, 0 when there is none. */
    public static float getThumbWidth(List<SeekThumb> thumbs) {
        // Only the first thumb is measured, which holds because initThumbs gives both thumbs the
        // same image. getWidth already returns 0 for a null bitmap.
        return thumbs.isEmpty() ? 0 : thumbs.get(0).getWidth();
    }

    /** The height of the first thumb, 0 when there is none. */
    public static float getThumbHeight(List<SeekThumb> thumbs) {
        return thumbs.isEmpty() || thumbs.get(0).bitmap == null ? 0 : thumbs.get(0).bitmap.getHeight();
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getPos() {
        return pos;
    }

    public void setPos(double pos) {
        this.pos = pos;
    }

    public double getLastTouchX() {
        return lastTouchX;
    }

    public void setLastTouchX(double lastTouchX) {
        this.lastTouchX = lastTouchX;
    }
}
