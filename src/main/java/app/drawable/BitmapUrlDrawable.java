/*
 * Shows one still image, given as a local path or a URI, as a single-frame decoder. open() only
 * stores the source; pixels come later, keyed in GifFrameCache by the URI and frame index 0.
 * renderFrame() loads through that cache, while seekToFrame() only reads it. Width and height come
 * lazily from loadSize(), which reads the image header and allows for rotation. Timing and
 * saved-state methods return zero or empty values because there is only one frame.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elrirel.data.MySize;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.InputStream;
import java.util.Map;

import app.lorrelin.GifFrameCache;
import app.gifdrawable.AbstractGifTiming;
import pl.droidsonroids.gif.FrameDecoder;

// 用来渲染单张静态图片(本地文件或网络地址)的Drawable
public class BitmapUrlDrawable extends AbstractGifTiming implements FrameDecoder {
    /**
     * Shared by every instance. Filtering and dithering smooth the bitmap when it is scaled to the
     * destination size in seekToFrame() and renderFrame().
     */
    public static Paint paint;
    /**
     * When non-null, this bitmap is drawn in place of the cached frame and supplies the size
     * directly in loadSize().
     */
    public Bitmap bitmap;
    /**
     * Source in URI form. Together with frame index 0 it is also the key of this image's entry in
     * GifFrameCache.
     */
    public String url;
    /**
     * Null until the first getWidth() or getHeight() call runs loadSize(). It stays null if every
     * fallback fails, so the next call tries again.
     */
    public MySize size;

    static {
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void recycle() {
        // Only the shared cache entry is dropped. The bitmap field is left as it is, and
        // isRecycled() still reports false.
        GifFrameCache.getInstance().removeFrame(url,0);
    }

    @Override
    public void open(final String fileOrUrl, boolean justBounds) throws Exception {
        url = fileOrUrl;
        if (ImageDownloader.Scheme.ofUri(fileOrUrl) == ImageDownloader.Scheme.UNKNOWN && fileOrUrl.contains("/"))
        {
            url = ImageDownloader.Scheme.FILE.wrap(fileOrUrl);
        }
    }

    @Override
    public int getNumberOfFrames() {
        return 1;
    }

    @Override
    public void load(Map<String, Object> metaData) throws Exception {

    }

    @Override
    public int restoreSavedState(long[] savedState, Bitmap buffer) {
        return 0;
    }


    @Override
    public long restoreRemainder() {
        return 0;
    }

    @Override
    public int getDuration() {
        // A still image has no timing, so the total duration and the single entry of
        // getFrameDurations() are both zero.
        return 0;
    }

    @Override
    public int getHeight() {
        // Uses the stored size first, then measures once through loadSize(), and reports 0 if even
        // the placeholder image gave no size.
        if(size != null)
            return size.height;
        loadSize();
        if(size != null)
            return size.height;
        return 0;
    }

    @Override
    public int getWidth() {
        if(size != null)
            return size.width;
        loadSize();
        if(size != null)
            return size.width;
        return 0;
    }

    @Override
    public int[] getFrameDurations() {
        return new int[]{0};
    }

    @Override
    public void saveRemainder() {

    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public FrameDecoder copy() throws Exception {
        // The copy is rebuilt from the URI alone, so it does not inherit the bitmap or size fields
        // and measures and loads again through the cache.
        BitmapUrlDrawable b = new BitmapUrlDrawable();
        b.open(url,false);
        return b;
    }

    @Override
    public void seekToFrame(Bitmap buffer, long position) {
        Bitmap myBitmap = bitmap;
        // This only reads the frame cache and never decodes, so a cache miss draws nothing and
        // just logs. renderFrame() decodes instead.
        if(myBitmap == null) myBitmap = GifFrameCache.getInstance().getFrame(url,0);
        if(myBitmap != null && !myBitmap.isRecycled()) {
            // The buffer is not cleared before drawing, so transparent parts of the image keep
            // what the buffer already held.
            Canvas c = new Canvas(buffer);
            // A null source rect with a destination of the full target scales the whole image to
            // fill buffer, so aspect ratio is not kept.
            c.drawBitmap(myBitmap, null, new Rect(0, 0, buffer.getWidth(), buffer.getHeight()), paint);
        }
        else
        {
            AppLog.error("BitmapMyDrawable","failed to get bitmap for url:%s,renderFrameIntoBitmapForMaker",url);
        }

    }

    @Override
    public int getFrameDuration(int a) {
        return 0;
    }

    @Override
    public String getType() {
        // Matches the tag used in this class's log messages rather than a registry key.
        return "BitmapMyDrawable";
    }

    @Override
    public boolean isRecycled() {
        // Always false here, even after recycle(), because that call only releases the shared
        // cache entry.
        return false;
    }

    @Override
    public int getCurrentFrameIndex() {
        return 0;
    }

    @Override
    public long[] getSavedState() {
        return new long[0];
    }

    @Override
    public boolean reset() {
        return false;
    }

    @Override
    public long renderFrame(Bitmap buffer) {
        // Unlike seekToFrame(), a cache miss here goes through loadFrame() rather than getFrame().
        Bitmap myBitmap = bitmap;
        if(myBitmap == null)
            myBitmap = GifFrameCache.getInstance().loadFrame(url,0);
        if(myBitmap != null && !myBitmap.isRecycled()) {
            Canvas c = new Canvas(buffer);
            c.drawBitmap(myBitmap, null, new Rect(0, 0, buffer.getWidth(), buffer.getHeight()), paint);
        }
        else
        {
            // When the image cannot be had, the placeholder is drawn centered at its own size. If
            // there is no placeholder either, the buffer is left as it was.
            Bitmap img_not_exist = MyImageManage.getImageNotExistBitmap();
            if(img_not_exist != null)
                BitmapUtils.drawCentered(img_not_exist,buffer);
        }
        // Returns -1 whether or not drawing succeeded.
        return -1;
    }

    @Override
    public int renderFrameAt(long frameIndex, Bitmap buffer) {
        // The index is ignored because every position shows the same single frame.
        renderFrame(buffer);
        return 0;
    }

    /**
     * Takes the size from the bitmap field if set. Otherwise it reads only the stream header
     * through the downloader and swaps or enlarges the size for rotation. If that fails, the
     * placeholder's size is used.
     */
    public void loadSize() {
        try {
            if(bitmap != null)
            {
                size = new MySize(bitmap.getWidth(),bitmap.getHeight());
                return;
            }
            String path = ImageDownloader.Scheme.ofUri(url).crop(url);
            int rotation = MyImageManage.getImageRotation(path);
            // This prepares the image loader before getStream opens the stream, following the same
            // order as the other stream reads in this package.
            BaseImageDownloader downloader = ImageDownloaders.get();
            try (InputStream inputStream = downloader.getStream(url,null)) {
                size = BitmapUtils.getStreamSize(inputStream);
            }
            // Rotating the rectangle about its center and taking its bounding box turns 400x300 at
            // 90 degrees into 300x400, while 180 degrees leaves it at 400x300.
            if (rotation != 0) {
                RectF rect = new RectF(0, 0, size.width, size.height);
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation, rect.width() / 2, rect.height() / 2);
                matrix.mapRect(rect);
                size = new MySize(rect.width(), rect.height());
            }
        } catch (Exception e) {
            // Any failure is logged and size keeps whatever value it had, so the placeholder
            // fallback below can still fill it.
            AppLog.errorWithThrowable("BitmapMyDrawable", e);
        }
        if(size == null)
        {
            Bitmap img_not_exist = MyImageManage.getImageNotExistBitmap();
            if(img_not_exist != null)
                size = new MySize(img_not_exist.getWidth(),img_not_exist.getHeight());
        }
    }
}
