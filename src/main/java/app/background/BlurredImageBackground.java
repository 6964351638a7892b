/*
 * Renders an image file as a full-size background that can be blurred, and keeps the blurred frame
 * in GifFrameCache under a random key held in filteredPath. loadBitmap first tries that cached
 * frame. Otherwise it reads the scaled source frame, blurs it when blurRadius is nonzero and saves
 * the result for later calls. setBlurRadius drops the cached blurred frame whenever the radius
 * changes, so the next load blurs again. draw and createDrawable both get their bitmap through
 * loadBitmap.
 */
package app.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.Md5Utils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

import app.lorrelin.GifFrameCache;
import imagesize.ImageSize;

public class BlurredImageBackground implements Background {

    public String imagePath;
    public Context context;
    public int blurRadius;
    public String filteredPath = null;

    public BlurredImageBackground(Context c, String imagePath) {
        this.context = c.getApplicationContext();
        setImagePath(imagePath);
    }

    @Override
    public void draw(Canvas canvas, boolean isPreview) {
        // The loaded bitmap is stretched over the whole canvas; if loading returns null, nothing
        // is drawn.
        Bitmap covertBm = loadBitmap(canvas.getWidth(), canvas.getHeight(), isPreview);
        if (covertBm != null) {
            canvas.drawBitmap(covertBm, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), BitmapUtils.drawPaint);
        }

    }

    @Override
    public Drawable createDrawable(int width, int height) {
        // Loads at the requested size with isPreview false.
        Bitmap covertBm = loadBitmap(width, height, false);
        return new BitmapDrawable(null, covertBm);
    }

    public Bitmap applyBlur(Bitmap bitmap) {
        //滤镜
        if (blurRadius != 0) {
            if (!BaseLayer.hasGpu(context)) {
                // No OpenGL ES 2 on this host: blurred by scaling down and back up, filtered.
                int f = 1 + blurRadius / 10;
                Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / f), Math.max(1, bitmap.getHeight() / f), true);
                return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
            }
            // The GPU filter gets the radius divided by ten, so 25 becomes a blur size of 2.5.
            GPUImageGaussianBlurFilter blurFilter = new GPUImageGaussianBlurFilter(blurRadius / 10f);
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setImage(bitmap);
            gpuImage.setFilter(blurFilter);
            // The filtered output is copied into a new ARGB_8888 bitmap of the source size.
            Bitmap dst = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(dst).drawBitmap(gpuImage.getBitmapWithFilterApplied(), 0, 0, null);

            return dst;
        }
        // With radius 0 the input bitmap itself is returned unchanged.
        return bitmap;
    }

    public Bitmap loadBitmap(int width, int height, boolean isPreview) {
        // A blurred frame cached earlier is reused; if the cache no longer holds it, the key is
        // cleared so the blur is computed again below.
        if (!TextUtils.isEmpty(filteredPath)) {
            Bitmap bm = GifFrameCache.getInstance().getScaledFrame(filteredPath, width, height);
            if (bm != null) {
                return bm;
            } else {
                filteredPath = null;
            }
        }
        Bitmap bitmap = GifFrameCache.getInstance().getScaledFrame(imagePath, width, height);
        if (bitmap != null) {
            // A recycled source cannot be drawn or filtered, so null is returned.
            if (bitmap.isRecycled()) return null;
            if (isBlurEnabled()) {
                Bitmap scaledBm = applyBlur(bitmap);
                if (scaledBm != null) {
                    if (scaledBm != bitmap) bitmap = scaledBm;
                    try {
                        // Each blur result is saved under a new random key, which the first branch
                        // reads on later calls.
                        filteredPath = Md5Utils.randomMd5();
                        GifFrameCache.getInstance().saveFrame(filteredPath, 0L, scaledBm, new ImageSize(width, height), false, false, true);
                    } catch (Exception e) {
                        // A failure to cache is only logged; the blurred bitmap is still returned.
                        AppLog.errorThrowableOnly(e);
                    }
                } else {
                    AppLog.error("MyImageBackground", "failed to doFilter for bitmap,w:%d,h:%d", bitmap.getWidth(), bitmap.getHeight());
                }
            }

        }
        return bitmap;
    }

    public boolean isBlurEnabled() {
        return blurRadius != 0;
    }

    public void setBlurRadius(int radius) {
        // Setting the same radius again keeps the cached blurred frame.
        if (radius != blurRadius) {
            this.blurRadius = radius;


            if (!TextUtils.isEmpty(filteredPath)) {
                GifFrameCache.getInstance().removeGif(filteredPath);
                filteredPath = null;
            }
        }

    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

}
