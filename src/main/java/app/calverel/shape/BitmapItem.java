/*
 * Draws a bitmap scaled into a bounds rectangle as layer content, holding the bitmap only weakly.
 * The constructor puts the bitmap into the image loader's memory cache under a random token. When
 * the weak reference has been cleared, draw falls back to that cache, so both paths depend on the
 * same cacheKey.
 */
package app.calverel.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.elrirel.utils.Md5Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

import layout.maker.calverel.DrawManager.LayerContent;

public class BitmapItem implements LayerContent {

    /**
     * The garbage collector clears this once no strong reference remains, and draw then reloads
     * the bitmap through cacheKey.
     */
    public WeakReference<Bitmap> bitmapRef;
    public String cacheKey;

    public Rect bounds;
    public boolean modified = false;

    public BitmapItem() {}

    @Override
    public boolean handleTouch(MotionEvent ev) {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public int getType() {
        return 5;
    }

    //绘制到canvas上
    @Override
    public void draw(Canvas canvas, Rect clipRect) {
        Bitmap bitmap = bitmapRef.get();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, null);
            return;
        }
        // If the cache has also dropped the entry, nothing is drawn for this frame.
        bitmap = ImageLoader.getInstance().getMemoryCache().get(cacheKey);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, null);
            bitmapRef = new WeakReference<>(bitmap);
        }
    }

    //取得边界
    @Override
    public Rect getRect() {
        return bounds;
    }

    @Override
    public Rect getContentRect() {
        return getRect();
    }

    //移动bitmap
    @Override
    public void move(float dx, float dy, boolean isClone) {
        if (bounds != null) {
            // Deltas are truncated toward zero, so dx 2.9 moves by 2 and dx -2.9 moves by -2.
            bounds.offset((int) dx, (int) dy);
        }
        modified = true;
    }

    @Override
    public LayerContent clone() {
        BitmapItem ret = new BitmapItem();
        // The clone shares the weak reference and cache key, so both items draw the same cached
        // bitmap; only bounds is a fresh Rect.
        ret.bitmapRef = bitmapRef;
        ret.cacheKey = cacheKey;
        ret.bounds = new Rect(bounds);
        return ret;
    }

    @Override
    public boolean hasContent() {
        return modified;
    }

    public BitmapItem(Bitmap bitmap, Rect bounds) {
        cacheKey = Md5Utils.randomMd5Token();
        bitmapRef = new WeakReference<>(bitmap);
        this.bounds = bounds;
        ImageLoader.getInstance().getMemoryCache().put(cacheKey, bitmap);
    }

}
