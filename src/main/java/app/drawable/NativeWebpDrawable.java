/*
 * Decodes WebP images, animated or still, through a native handle and draws any requested frame
 * into a caller's bitmap. open() either opens a local file natively or reads a non-file source
 * fully into memory and opens the bytes. Frames are decoded into one reusable frameBitmap: a
 * request for the next frame steps the decoder once, while other jumps seek from the nearest frame
 * saved on disk. Every frameInterval-th frame is saved as a PNG under a per-source cache folder,
 * with a memory cache in front. recycle() frees the handle and working bitmap, and finalize()
 * calls it.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.IntRange;

import com.elrirel.data.MySize;
import com.elrirel.mode.MyImageManage;
import com.elrirel.natives.NativeMethods;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.InputStream;
import java.util.Map;

import app.lorrelin.BitmapPool;
import app.lorrelin.CacheDirs;
import app.lorrelin.GifFrameCache;
import app.gifdrawable.AbstractGifTiming;
import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.FrameDecoder;

public class NativeWebpDrawable extends AbstractGifTiming implements FrameDecoder {

    /**
     * Working bitmap holding the last decoded frame at the image's native size, taken from
     * BitmapPool. For a single-frame image it may be swapped for a copy scaled down to fit 1024 by
     * 1024.
     */
    public Bitmap frameBitmap;
    /**
     * Index of the frame now in frameBitmap, or -1 before the first decode. Only renderFrame(int,
     * Bitmap, boolean) updates it.
     */
    public int currentFrame = -1;
    /**
     * 0 means not opened, failed to open, or freed. isRecycled() and both renderFrame methods test
     * for it.
     */
    public volatile long nativeHandle;
    /**
     * Spacing of the frames saved to disk: 3, or 5 when there are more than 200 frames. With 5,
     * frames 0, 5, 10 and so on are saved.
     */
    public int frameInterval = 3;
    /**
     * Boxed so that null means "not asked yet". The first native answer is kept for later calls.
     */
    public Integer frameCount;
    public String cacheDir;
    public MySize size;
    public String source;
    public final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public void initCacheDir() {
        if(cacheDir == null) {
            // The folder name is the MD5 of the source without its scheme, so every instance
            // opened on the same source shares one set of saved frames.
            cacheDir =  FileUtils.joinDirPath(CacheDirs.getAppCacheDir(),Md5Utils.md5OfString(ImageDownloader.Scheme.ofUri(source).crop(source)));
        }
    }
    public Bitmap getCachedFrame(int frame)
    {
        initCacheDir();
        // Each frame is stored in a file named by its index, e.g. frame 12 goes in
        // "<cacheDir>/12". The same path is also the memory cache key.
        String cacheFilePath = FileUtils.joinFilePath(cacheDir,Integer.valueOf(frame).toString());

        Bitmap res = GifFrameCache.getInstance().getMemoryCache().get(cacheFilePath);
        if(res != null && !res.isRecycled())
            return res;

        // On a memory miss, a readable file on disk is decoded and then put in the memory cache
        // for the next lookup.
        if(FileUtils.isReadableFile(cacheFilePath))
        {
                res = BitmapFactory.decodeFile(cacheFilePath, decodeOptions);

            // do not recycle the returned Bitmap
            if (res != null &&!res.isRecycled())
                GifFrameCache.getInstance().getMemoryCache().put(cacheFilePath,res);
            return res;
        }

        return null;
    }

    public void cacheFrame(int frame,Bitmap bitmap)
    {
        initCacheDir();
        String cacheFilePath = FileUtils.joinFilePath(cacheDir,Integer.valueOf(frame).toString());

        // An existing file is never overwritten, so the first saved version of a frame is the one
        // kept.
        if(FileUtils.isReadableFile(cacheFilePath)) return;
        BitmapUtils.saveAsPng(cacheFilePath,bitmap);
    }

    @Override
    public synchronized void recycle() {
        // The handle is zeroed after freeing, so a second recycle() or the call from finalize()
        // skips the free.
        if (this.nativeHandle != 0L) {
            NativeMethods.free(this.nativeHandle);
            this.nativeHandle = 0L;
        }

        if(frameBitmap != null )
        {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    @Override
    public void open(String fileOrUrl, boolean justBounds) throws Exception {
        // Only a null or empty path throws. Every later failure is logged and swallowed, leaving
        // nativeHandle at 0, which the render methods treat as a missing image.
        if ((fileOrUrl == null) || (fileOrUrl.length() <= 0)) {
            throw new Exception("Null filepath for webp");
        }
        try {
            if(ImageDownloader.Scheme.ofUri(fileOrUrl) == ImageDownloader.Scheme.UNKNOWN && fileOrUrl.contains("/"))
            {
                fileOrUrl = ImageDownloader.Scheme.FILE.wrap(fileOrUrl);
            }
            source = fileOrUrl;
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(fileOrUrl);
            if((scheme == ImageDownloader.Scheme.FILE))
            {
                String path = scheme.crop(source);
                long handle = NativeMethods.openWebpFile(path,justBounds);
                nativeHandle = handle;
                // The size is read back from the native decoder right after opening, and
                // frameInterval is chosen from the frame count.
                size = new MySize(getWidth(),getHeight());
                if (getNumberOfFrames() > 200)
                    frameInterval = 5;
                else
                    frameInterval = 3;
            }
            else {
                // Non-file sources are read whole into memory. Empty or null data leaves the
                // handle at 0.
                ImageLoader loader = ImageLoader.getInstance();
                BaseImageDownloader downloader = ImageDownloaders.get();
                try (InputStream inputStream = downloader.getStream(source,null)) {
                    byte[] data = FileUtils.readStreamBytes(inputStream);
                    if(data != null && data.length > 0)
                        loadFromBytes(data, justBounds);
                }
            }
        } catch (Exception ex) {
            AppLog.errorWithThrowable("MyWebpHandle", ex);
        }

    }

    @Override
    public synchronized int getNumberOfFrames() {
        if(frameCount != null)
            return frameCount;
        int res = NativeMethods.getNumberOfFrames(this.nativeHandle);
        frameCount = res;
        return res;
    }

    @Override
    public void load(Map<String, Object> metaData) throws Exception {}

    @Override
    public synchronized int restoreSavedState(long[] savedState, Bitmap buffer) {
        // Saved state is never restored. getSavedState() hands out a one-element array of zero.
        return -1;
    }

    @Override
    public synchronized void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    @Override
    public synchronized long restoreRemainder() {
        return NativeMethods.restoreRemainder(this.nativeHandle);
    }

    @Override
    public synchronized int getDuration() {
        return NativeMethods.getDuration(this.nativeHandle);
    }

    @Override
    public synchronized int getHeight() {
        return NativeMethods.getHeight(this.nativeHandle);
    }

    @Override
    public synchronized int getWidth() {
        return NativeMethods.getWidth(this.nativeHandle);
    }

    @Override
    public synchronized int[] getFrameDurations() {
        return NativeMethods.getFrameDurations(this.nativeHandle);
    }

    @Override
    public synchronized void saveRemainder() {
        NativeMethods.saveRemainder(this.nativeHandle);
    }

    @Override
    public synchronized boolean isOpaque() {
        return NativeMethods.isOpaque(this.nativeHandle);
    }

    @Override
    public FrameDecoder copy() throws GifIOException {
        return this;
    }

    @Override
    public synchronized void seekToFrame(Bitmap buffer, long position) {
        // seekToFrame() never saves frames to the disk cache.
        renderFrame((int)position, buffer, false);
    }

    @Override
    public synchronized int getFrameDuration(@IntRange(from=0L) int index) {
        return NativeMethods.getFrameDuration(this.nativeHandle, index);
    }

    @Override
    public String getType() {
        return "webp";
    }

    @Override
    public synchronized boolean isRecycled() {
        return this.nativeHandle == 0L;
    }

    @Override
    public synchronized int getCurrentFrameIndex() {
        return NativeMethods.getCurrentFrameIndex(this.nativeHandle);
    }

    @Override
    public synchronized long[] getSavedState() {
        return new long[1];
    }

    @Override
    public synchronized boolean reset() {
        return NativeMethods.reset(this.nativeHandle);
    }

    @Override
    public synchronized long renderFrame(Bitmap bitmap) {
       // Advances the native decoder by one frame and draws it straight into the given bitmap. The
       // frame-index overload uses this to step frameBitmap, and only that overload updates
       // currentFrame.
       if(nativeHandle != 0) {
           return NativeMethods.renderFrame(this.nativeHandle, bitmap);
       }
       else
       {
           Bitmap img_not_exist = MyImageManage.getImageNotExistBitmap();
           if(img_not_exist != null)
               BitmapUtils.drawCentered(img_not_exist,bitmap);
       }
       return -1;
    }

    @Override
    public synchronized int renderFrameAt(long position, Bitmap bitmap) {
        return renderFrame((int) position, bitmap, true);
    }
    public void loadFromBytes(byte[] data,boolean isJustBounds) throws Exception
    {
        // Same follow-up as the file branch of open(): read the size, then pick frameInterval from
        // the frame count.
        this.nativeHandle = NativeMethods.openByteArray(data,isJustBounds);
        size = new MySize(getWidth(),getHeight());
        if(getNumberOfFrames() > 200)
            frameInterval = 5;
        else
            frameInterval = 3;
    }
    /**
     * Tries cheaper sources in order. It redraws frameBitmap if it already holds the frame, steps
     * once if the frame is the next one, then uses a saved copy of the exact frame, and otherwise
     * seeks from the nearest saved frame. The result is always scaled to fill the target bitmap.
     * Returns 0 when something was drawn and -1 when the placeholder path ran.
     */
    public int renderFrame(int frame,Bitmap bitmap,boolean isRemote)
    {
        if(nativeHandle != 0 && size != null) {
            if (frameBitmap != null) {

                // Same frame as last time, so no decoding is needed.
                if (currentFrame == frame) {
                    Canvas c = new Canvas(bitmap);
                    c.drawBitmap(frameBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), BitmapUtils.drawPaint);
                    return 0;
                } else if (currentFrame >= 0 && (currentFrame + 1 == frame)) {
                    // 紧接着上一帧，直接在已解码的帧上继续渲染
                    renderFrame(frameBitmap);
                    // Keeps currentFrame in step with the single frame the decoder just advanced.
                    currentFrame++;
                    Canvas c = new Canvas(bitmap);
                    c.drawBitmap(frameBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), BitmapUtils.drawPaint);
                    return 0;
                }
            }
            // A saved copy of the exact frame is drawn as it is. frameBitmap and currentFrame stay
            // unchanged, so a later "next frame" step still follows the last decoded frame.
            Bitmap cache = getCachedFrame(frame);
            if (cache != null) {
                Canvas c = new Canvas(bitmap);
                c.drawBitmap(cache, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), BitmapUtils.drawPaint);
                return 0;
            }

            if (frameBitmap == null) {
                // First decode: allocate the working bitmap at the image's size, then try to start
                // from a saved frame.
                frameBitmap = BitmapPool.obtainArgb8888(size.width, size.height);
                int startFrame = drawNearestCachedFrame(frame, frameBitmap);
                // With no saved start frame, the decoder is first sought to frame 0 and then, if
                // needed, on to the target. Both calls pass -1 as the start.
                if (startFrame < 0) {
                    NativeMethods.seekToFrame(nativeHandle, 0, frameBitmap, startFrame);
                    if (frame > 0)
                        NativeMethods.seekToFrame(nativeHandle, frame, frameBitmap, startFrame);
                } else
                    NativeMethods.seekToFrame(nativeHandle, frame, frameBitmap, startFrame);
            } else {
                // Later jumps reuse frameBitmap. If no saved frame fits, -1 is passed and the
                // decoder goes on from its own position.
                int startFrame = drawNearestCachedFrame(frame, frameBitmap);
                NativeMethods.seekToFrame(nativeHandle, frame, frameBitmap, startFrame);
            }

            currentFrame = frame;
            Canvas c = new Canvas(bitmap);
            c.drawBitmap(frameBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), BitmapUtils.drawPaint);

            // Single-frame images are never saved to disk. When shrinkSize() returns a smaller
            // size, frameBitmap is replaced by a scaled copy and the full-size bitmap goes back to
            // BitmapPool.
            if(getNumberOfFrames() == 1)
            {
                // 单帧图片缩小到1024以内保存，节省内存
                MySize showSize = BitmapUtils.shrinkSize(new MySize(frameBitmap.getWidth(),frameBitmap.getHeight()),1024,1024);
                if(showSize.width != frameBitmap.getWidth() || showSize.height != frameBitmap.getHeight())
                {
                    Bitmap oldBitmap = frameBitmap;
                    frameBitmap = Bitmap.createScaledBitmap(frameBitmap,showSize.width,showSize.height,true);
                    BitmapPool.addToPool(oldBitmap);
                }
            }
            else if(frame % frameInterval == 0) {
                // Only frames whose index is a multiple of frameInterval are saved, e.g. with
                // interval 3, frame 9 is saved and frame 10 is not.
                cacheFrame(frame, frameBitmap);
            }

            return 0;
        }
        else
        {
            // No handle or no size: the placeholder is drawn centered, if there is one.
            Bitmap img_not_exist = MyImageManage.getImageNotExistBitmap();
            if(img_not_exist != null)
                BitmapUtils.drawCentered(img_not_exist,bitmap);
        }
        return -1;
    }

    // 找到离目标帧最近的已缓存帧并画到bitmap上，返回该帧序号，没有则返回-1
    public int  drawNearestCachedFrame(int currentFrame,Bitmap bitmap)
    {
        // Starts from the multiple of frameInterval at or below the target and walks back one
        // interval at a time to frame 0. The first saved frame found is drawn into bitmap and its
        // index is returned.
        int startFrame = -1;
        // Despite its name, this holds the native decoder's current frame position.
        int cachedFrameCount = getCurrentFrameIndex();
        // Saved frames are used only for targets above 3 that lie behind the decoder or more than
        // 3 frames ahead of it. With the decoder at 10, target 12 returns -1, while target 20 with
        // interval 3 checks 18, 15, 12 and so on.
        if((cachedFrameCount > currentFrame || cachedFrameCount + 3 < currentFrame) && currentFrame > 3)
        {
            startFrame = currentFrame / frameInterval * frameInterval;
            for (int frame = startFrame; frame >= 0; frame -= frameInterval) {
                Bitmap c = getCachedFrame(frame);
                    if(c != null )
                    {
                        Canvas canvas = new Canvas(bitmap);
                        // The bitmap is cleared first so that transparent areas of the saved frame
                        // do not show pixels left from an earlier frame.
                        bitmap.eraseColor(Color.TRANSPARENT);
                        canvas.drawBitmap(c, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), BitmapUtils.drawPaint);
                        return frame;
                    }
            }
        }
        return -1;
    }
}
