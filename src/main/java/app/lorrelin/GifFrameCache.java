/*
 * Caches decoded animation and video frames as Bitmaps in a Universal Image Loader LRU memory
 * cache and disk cache. Every entry is keyed by a synthetic frame URI (prefix, normalized resid,
 * index marker, frame number) combined with a target ImageSize through
 * MemoryCacheUtils.generateKey, so the same frame at two sizes gives two entries. Loads try
 * memory, then the disk file, then decode through MediaSourceFactory and MediaSource2, writing
 * results back to memory, and each path hands its source back with cacheSource after use. Both
 * caches are created lazily by initCaches from AppBootstrap's application on first access. The
 * size keys are shared static state: decodeSize comes from updateSizes in the static block,
 * maxFrameSize from the constructor of the singleton instance.
 */
package app.lorrelin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.internal.Preconditions;
import com.elrirel.AppBootstrap;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import callback.ImageCallback;
import app.media.decode.FrameSink;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import imagesize.ImageSize;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class GifFrameCache {
    /**
     * Result of parseFrameUri: uri keeps the whole string, resid and frameIndex hold the parts
     * split around the index marker.
     */
    public static class FrameUri
    {
        public String uri;
        public String resid;
        public int frameIndex;

        public FrameUri(String uri)
        {
            this.uri=uri;
        }
    }

    public static GifFrameCache getInstance()
    {
        return instance;
    }

    public static String buildFrameUri(String resid, long frameIdx)
    {
        String uri;
        if(!resid.startsWith(kPrefix))
            uri= String.format("%s%s%s%d",kPrefix,normalizeUri(resid),kIndexflag,frameIdx);
        else
            uri=resid;
        return uri;
    }

    public static File getCacheDir(Context context) {
        String finalPath= FileUtils.getCacheRoot(context);
        return new File(finalPath);
    }
    /**
     * Reverses buildFrameUri: "gifframe_frame_resid_a.gif_index_3" yields resid "a.gif" and
     * frameIndex 3. It returns null for an empty string, a missing prefix, a missing marker or an
     * index that Integer.parseInt rejects (including values beyond int range).
     */
    public static FrameUri parseFrameUri(String uri)
    {
        if(TextUtils.isEmpty(uri))
        {
            AppLog.error(kTag, "null url for parseUri");
            return null;
        }
        if(!uri.startsWith(kPrefix))
        {
            AppLog.error(kTag, "not start with kPrefix:%s for parseurl,uri:%s", kPrefix, uri);
            return null;
        }
        try {
            FrameUri frameUri = new FrameUri(uri);
            // Splitting at the last marker lets a resid that itself contains "_index_" still
            // parse.
            uri=uri.substring(kPrefix.length());
            int idx = uri.lastIndexOf(kIndexflag);

            if (idx < 0) {
                AppLog.error(kTag, "not found kIndexflag :%s for uri:%s", kIndexflag, uri);
                return null;
            }
            frameUri.resid = uri.substring(0, idx);
            frameUri.frameIndex = Integer.parseInt(uri.substring(idx + kIndexflag.length()));
            return frameUri;
        }catch (Exception e)
        {
            AppLog.errorWithThrowable(kTag,e);
            return null;
        }
    }



    public static int getLargeMemoryClass(ActivityManager activityManager)
    {
        return activityManager.getLargeMemoryClass();
    }
    final static String kTag="MyMediaFrameCache";

    public MemoryCache memoryCache;
    /**
     * Only decodeFromDisk checks this; hasFrame, saveFrame and the remove methods still use the
     * disk cache.
     */
    public boolean diskCacheDisabled=false;
    /**
     * Read by the load paths only; saveFrame and the remove methods use the memory cache
     * regardless.
     */
    public boolean memoryCacheDisabled =false;
    public DiskCache diskCache;
    public TraceSection bitmapLock = new TraceSection("bitmapcache");

    static final String kPrefix="gifframe_frame_resid_";
    static final String kIndexflag="_index_";
    /**
     * Cap for both dimensions in getFrameInfo and updateDecodeSize; set only to 4096, 2048 or 1024
     * by updateSizes.
     */
    public static int maxDecodeDim=4096;
    public static MySize decodeSize;
    /**
     * Cache keys embed the size, so every change of decodeSize rebuilds this key, and entries
     * saved under an earlier key are no longer found.
     */
    public static ImageSize decodeSizeKey;

    static {
        // Sets up the normal-memory decode sizes when the class loads.
        updateSizes(false);
    }

    /**
     * 600x600, set by the constructor; sources within it in both dimensions take the small-frame
     * paths.
     */
    public static MySize maxFrameSize;
    public static ImageSize maxFrameSizeKey;
    public static MySize thumbSize=new MySize(240,240);
    public static ImageSize thumbSizeKey=new ImageSize(thumbSize);

    /**
     * Non-static inner class, so creating one needs a GifFrameCache instance.
     */
    public class FrameInfo
    {
        public int frameCount;
        public MySize size;
        public float frameRate;
        public long duration;//时长
        public boolean hasAlpha=false;
        public boolean hasLoop=false;
        public boolean video=false;//是视频
    }
    /**
     * Reads the source's properties into FrameInfo, with the size capped by maxDecodeDim in both
     * dimensions. The source is handed back to the factory even when a getter throws; the
     * exception then reaches the caller.
     */
    public FrameInfo getFrameInfo(String path) throws Exception
    {
        FrameInfo frameInfo=new FrameInfo();
        MediaSource2 source=null;
        try{
            source= MediaSourceFactory.create(path);
            frameInfo.size=BitmapUtils.shrinkSize(new MySize(source.getWidth(),source.getHeight()),maxDecodeDim,maxDecodeDim);
            frameInfo.duration=source.getDuration();
            frameInfo.frameRate=source.getFps();
            frameInfo.frameCount=source.getFrameCount();
            frameInfo.hasAlpha=source.isAnimated();
            frameInfo.hasLoop=source.isLoaded();
            frameInfo.video=source.isVideo();
        }finally {
            if(source!=null) {
                MediaSourceFactory.cacheSource(path, source);
            }
        }
        return frameInfo;
    }
    public static MySize getDecodeSize() {
        return decodeSize;
    }

    public static MySize getMaxFrameSize() {
        return maxFrameSize;
    }

    /**
     * Normal memory gives 4096 on high-end devices and 2048 otherwise; low memory gives 2048 and
     * 1024. A call with the same flag as the last one returns without change, and maxFrameSize and
     * thumbSize are never touched.
     */
    public static void updateSizes(boolean isLowMemory)
    {

        if(lowMemory!=null&&lowMemory==isLowMemory)
            return;
        lowMemory=isLowMemory;
        if(!isLowMemory)
        {
            if(DeviceUtils.isHighEndDevice()) {
                decodeSize = new MySize(4096, 4096);
                maxDecodeDim=4096;
            }
            else {
                decodeSize = new MySize(2048, 2048);
                maxDecodeDim = 2048;
            }

            decodeSizeKey=new ImageSize(decodeSize);
        }
        else
        {
            if(DeviceUtils.isHighEndDevice()) {
                decodeSize = new MySize(2048, 2048);
                maxDecodeDim = 2048;
            }
            else
            {
                decodeSize = new MySize(1024, 1024);
                maxDecodeDim = 1024;
            }
            decodeSizeKey=new ImageSize(decodeSize);
        }
    }
    /**
     * After shrinkSize caps the size by maxDecodeDim, odd sides are bumped by one, e.g. a result
     * of 1001x750 becomes 1002x750. Since maxDecodeDim is always even, the bump never takes a side
     * past it.
     */
    public static void updateDecodeSize(MySize size)
    {
        decodeSize = BitmapUtils.shrinkSize(size,maxDecodeDim,maxDecodeDim);
        if(decodeSize.width%2!=0)
        {
            decodeSize.width+=1;
        }
        if(decodeSize.height%2!=0)
        {
            decodeSize.height+=1;
        }
        decodeSizeKey=new ImageSize(decodeSize);
    }

    public static Boolean lowMemory=null;
    /**
     * Writes the static maxFrameSize fields; the singleton is built during class initialization,
     * so they are set before getInstance can return it.
     */
    public GifFrameCache()
    {
        maxFrameSize=new MySize(600,600);
        maxFrameSizeKey=new ImageSize(maxFrameSize);
    }


    // 无协议且包含路径分隔符的地址按本地文件处理
    public static String normalizeUri(String url)
    {
        String result="";
        ImageDownloader.Scheme schema= ImageDownloader.Scheme.ofUri(url);
        if(schema== ImageDownloader.Scheme.UNKNOWN)
        {
            if(url.contains("/"))
            {
                result= ImageDownloader.Scheme.FILE.wrap(url);
            }
            else
            {
                result = url;
            }
        }
        else
        {
            result=url;
        }
        return result;
    }

    public static boolean isLargeHeap(Context context)
    {
        // True when the manifest requests a large heap, which makes initCaches size the memory
        // cache from the large memory class.
        return (context.getApplicationInfo().flags&ApplicationInfo.FLAG_LARGE_HEAP)!=0;
    }
    /**
     * Opens the source only to read its dimensions: e.g. a 480x360 source takes loadSmallFrame,
     * while 1280x720 falls through to the decode-size key. Any exception on the way is swallowed
     * and also falls through to loadFrameWithKey.
     */
    public Bitmap loadFrame(String resid, long frameIdx) {
        try {
            if (TextUtils.isEmpty(resid)) {
                return null;
            }
            resid = normalizeUri(resid);
            MediaSource2 mediaSource2 = MediaSourceFactory.create(resid);
            if (mediaSource2 != null) {
                int width = mediaSource2.getWidth();
                int height = mediaSource2.getHeight();
                MediaSourceFactory.cacheSource(resid, mediaSource2);
                if (width <= maxFrameSize.width && height <= maxFrameSize.height) {
                    return loadSmallFrame(resid, frameIdx);
                }
            }
        }catch (Exception e)
        {
        }
        return loadFrameWithKey(resid, frameIdx, decodeSizeKey);
    }


    /**
     * Same branching as loadFrame, but every load goes through loadFrameQuick.
     */
    public Bitmap loadFrameFallback(String resid, long frameIdx) {
        try {
            if (TextUtils.isEmpty(resid)) {
                return null;
            }
            resid = normalizeUri(resid);
            MediaSource2 mediaSource2 = MediaSourceFactory.create(resid);
            if (mediaSource2 != null) {
                int width = mediaSource2.getWidth();
                int height = mediaSource2.getHeight();
                MediaSourceFactory.cacheSource(resid, mediaSource2);
                if (width <= maxFrameSize.width && height <= maxFrameSize.height) {
                    return loadSmallFrameFallback(resid, frameIdx);
                }
            }
        }catch (Exception e)
        {
        }
        return loadFrameQuick(resid, frameIdx, decodeSizeKey);
    }
    public void loadMaxFrameAsync(String resid,long frameIdx,ImageCallback<Bitmap> callback)
    {
        // Runs on a worker with no cancel flag; the callback gets the bitmap on the UI thread.
        loadInBackground(resid,frameIdx,maxFrameSizeKey,callback,null);
    }
    /**
     * On a miss, it retries at the decode-size key only for resids without "/". Path-like resids
     * return null.
     */
    public Bitmap loadSmallFrame(String resid, long frameIdx) {
        try {
            Bitmap bitmap = loadFrameWithKey(resid, frameIdx, maxFrameSizeKey);
            if (bitmap != null) {
                return bitmap;
            } else {
                if (!resid.contains("/")) {
                    return loadFrameWithKey(resid, frameIdx, decodeSizeKey);
                } else {
                    return null;
                }
            }
        }catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Same order as loadSmallFrame, through loadFrameQuick.
     */
    public Bitmap loadSmallFrameFallback(String resid, long frameIdx) {
        try {
            Bitmap bitmap = loadFrameQuick(resid, frameIdx, maxFrameSizeKey);
            if (bitmap != null) {
                return bitmap;
            } else {
                if (!resid.contains("/")) {
                    return loadFrameQuick(resid, frameIdx, decodeSizeKey);
                } else {
                    return null;
                }
            }
        }catch (Exception e)
        {
            return null;
        }
    }
    public void loadThumbAsync(String resid,long frameIdx,ImageCallback<Bitmap> callback)
    {
        // Loads at the 240x240 thumbnail key.
        loadInBackground(resid,frameIdx,thumbSizeKey,callback,null);
    }
    public Bitmap getThumb(String resid)
    {
        // Synchronous load of frame 0 at the thumbnail size.
        return getThumbFrame(resid,0l);
    }
    public Bitmap getThumbFrame(String resid, long frameIdx)
    {
        return loadFrameWithKey(resid,frameIdx,thumbSizeKey);
    }
    public Bitmap getScaledFrame(String resid,int width,int height)
    {
        // Each distinct width and height makes its own cache key, so differently sized calls never
        // share entries.
        return loadFrameWithKey(resid,0l,new ImageSize(width,height));
    }
    /**
     * Looks up memory, then the disk file, then decodes with getThumbnail at the requested size. A
     * decoded frame is put in memory but never written to disk here; decodeFramesInto and the save
     * methods do that.
     */
    public Bitmap loadFrameWithKey(String resid, long frameIdx,ImageSize imageSize) {
        try {

            String actualUri = buildFrameUri(resid, frameIdx);
            String cacheKey = MemoryCacheUtils.generateKey(actualUri, imageSize);
            Bitmap bitmap1 = null;

            if (!memoryCacheDisabled) {
                bitmap1 = getMemoryCache().get(cacheKey);
            }
            // A recycled bitmap in the memory cache counts as a miss and is replaced by a new load
            // rather than removed.
            if (bitmap1 != null && !bitmap1.isRecycled()) {
                return bitmap1;
            }
            long tick = System.currentTimeMillis();
            bitmap1 = decodeFromDisk(cacheKey, imageSize);
            if (bitmap1 != null && !bitmap1.isRecycled()) {
                //把解码结果缓存到memcache
                if (!memoryCacheDisabled) {
                    getMemoryCache().put(cacheKey, bitmap1);
                }
                long timeconsumed = (System.currentTimeMillis() - tick);
                // Disk loads slower than 50 ms are logged.
                if (timeconsumed > 50) {
                    AppLog.error(kTag, "load image from disk,timeconsumed:%d", timeconsumed);
                }
                return bitmap1;
            } else {
                // The decode uses resid as given, while the cache key was built from its
                // normalized form.
                MediaSource2 mediaSource2=MediaSourceFactory.create(resid);
                if(mediaSource2!=null) {
                    try {

                        // Only sources with at most 10 frames get decoded frames cached in memory,
                        // so long animations always decode again on a miss.
                        boolean canCache = mediaSource2.getFrameCount() <= 10;
                        bitmap1 = mediaSource2.getThumbnail(frameIdx, imageSize.toSize());

                        MediaSourceFactory.cacheSource(resid, mediaSource2);
                        if (canCache && bitmap1 != null) {
                            //!!!必须cache 不访问磁盘
                            if (!memoryCacheDisabled) {
                                getMemoryCache().put(cacheKey, Bitmap.createBitmap(bitmap1));
                            }
                        }
                        return bitmap1;
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(kTag, e);
                        return bitmap1;
                    }
                }
                else
                    return bitmap1;
            }
        }catch (Exception e)
        {
            // Any failure, including a null resid in buildFrameUri, ends as null.
            return null;
        }
    }
    /**
     * Treats the cached file itself as a media source and decodes its frame 0 at the given size,
     * handing the source back keyed by the file path. A null source makes getThumbnail throw,
     * which is caught and returns null.
     */
    public Bitmap decodeFromDisk(String key,ImageSize size) {
        if(diskCacheDisabled)
            return null;
        File f = getDiskCache().get(key);
        if (f != null && f.exists() && f.canRead()) {
            String path = f.getAbsolutePath();
            MediaSource2 mediaSource2 = null;
            try {
                mediaSource2 = MediaSourceFactory.create(path);
                return mediaSource2.getThumbnail(0, size.toSize());
            } catch (Exception e) {
                AppLog.errorWithThrowable(kTag, e);
                return null;
            } finally {
                if (mediaSource2 != null)
                    MediaSourceFactory.cacheSource(path, mediaSource2);
            }
        } else
            return null;
    }

    /**
     * The memory key is built from the Uri's encoded path as frame 0, so different content Uris
     * with the same path share one entry. The stream is opened through the top activity's
     * ContentResolver and decoded sampled to size0; the result goes to memory only.
     */
    public Bitmap loadFromUri(Uri uri,ImageSize size0) {
        String key = uri.getEncodedPath();
        try {
            String resid=buildFrameUri(key,0);
            final String cacheKey = MemoryCacheUtils.generateKey(resid, size0);
            ImageSize size=size0;
            Bitmap bitmap = null;
            if (!memoryCacheDisabled) {
                bitmap = getMemoryCache().get(cacheKey);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
            try (InputStream inputStream = AppBootstrap.getTopActivity().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapUtils.decodeSampledStream(inputStream, size.getWidth(), size.getHeight());
            }
            if (bitmap != null) {
                if (!memoryCacheDisabled) {
                    getMemoryCache().put(cacheKey, bitmap);
                }
            }
            return bitmap;
        } catch (Exception e1) {
            AppLog.errorWithThrowable(kTag, e1);
            return null;
        }
    }

    public void decodeRangeAsync(final String resid,long start,long end,final FrameSink sink)
    {
        // Nothing is returned; frames reach the sink from the decode.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                decodeRange(resid, start, end, sink);
            }
        });
    }

    public void decodeRange(String resid,long start,long end,final FrameSink sink)
    {
        // Decodes and stores at the max-frame size key.
        decodeFramesInto(resid, start, end, maxFrameSizeKey, sink);
    }
    /**
     * Wraps the sink so that each frame it reports ready and not yet on disk is written to the
     * disk cache only, and every frame is forwarded to the sink. A null sink means never cancelled
     * and every frame ready. Because buildFrameUri normalizes again, frames saved under the
     * normalized key match later loads with the raw resid.
     */
    public void decodeFramesInto(String resid,long start,long end,ImageSize imageSize,final FrameSink sink)
    {
        try {
            String key = normalizeUri(resid);
            MediaSource2 mediaSource2 = MediaSourceFactory.create(key);

            mediaSource2.requestFrames(start, end, imageSize.toSize(), new FrameSink() {
                @Override
                public boolean isCancelled() {
                    if(sink!=null)
                        return sink.isCancelled();
                    else
                        return false;
                }

                @Override
                public void onFrame(Bitmap frame, long index,boolean end) {
                    //save 一下
                    if(isFrameReady(index)) {
                        if (!hasFrame(key, index, imageSize))
                            //不需要从内存里取出
                            saveFrame(key, index, frame, imageSize, false, true, true);
                    }

                    if (sink != null)
                        sink.onFrame(frame, index,end);
                }

                @Override
                public boolean isFrameReady(long frameIndex) {
                    if(sink!=null)
                        return sink.isFrameReady(frameIndex);
                    else
                        return true;
                }
            });
            // The source goes back to the factory only after requestFrames returns; when it
            // throws, or create gives null, the exception is logged and it is not cached.
            MediaSourceFactory.cacheSource(key, mediaSource2);
        } catch (Exception e1) {
            AppLog.errorWithThrowable(kTag, e1);
        }
    }


    public void saveFrameWithSizeKey(String resid, long frameIdx, Bitmap frame,boolean skipDisk,ImageSize imageSize,boolean logInfo)
    {
        // Always writes to memory; skipDisk decides whether the disk copy is also written.
        saveFrame(resid,frameIdx,frame,imageSize,skipDisk,false,logInfo);
    }

    /**
     * Empty resid or negative index throws IllegalStateException from the preconditions, while a
     * null or recycled frame is only logged. skipDisk only applies when the memory write happens:
     * with skipMemCache true the frame goes to disk whatever skipDisk says. Disk save errors are
     * logged, not thrown.
     */
    public void saveFrame(String resid, long frameIdx, Bitmap frame,ImageSize imageSize,boolean skipDisk,boolean skipMemCache,boolean logInfo) {

        Preconditions.checkState(!TextUtils.isEmpty(resid),"resid is null");
        Preconditions.checkState(frameIdx>=0,"frameIndex < 0");
        if (frame == null || frame.isRecycled()) {
            AppLog.error(kTag, "frame is recycled or null to save,url:%s,frameIdx:%d", resid, frameIdx);
            return;
        }
        String actualUri = buildFrameUri(resid, frameIdx);
        String cacheKey = MemoryCacheUtils.generateKey(actualUri, imageSize);
        if(!skipMemCache) {
            getMemoryCache().put(cacheKey, frame);
            if(skipDisk)
                return;
        }
        try {
            getDiskCache().save(cacheKey, frame);
        } catch (Exception e) {
            AppLog.errorWithThrowable(kTag, e);
        }
    }
    public void saveFrameDefault(String resid, long frameIdx, Bitmap frame,boolean skipDisk)
    {
        try {
            // Unlike saveFrameSized, precondition failures are caught and logged here instead of
            // reaching the caller.
            saveFrame(resid, frameIdx, frame, decodeSizeKey,skipDisk,false,false);
        } catch (Exception e1) {
            AppLog.errorWithThrowable(kTag, e1);
        }
    }

    public void saveFrameSized(String resid, long frameIdx, Bitmap frame,boolean skipDisk,boolean logInfo)
    {
        saveFrame(resid, frameIdx, frame, decodeSizeKey,skipDisk,false,logInfo);
    }
    public void saveFrameMax(String resid, long frameIdx, Bitmap frame,boolean skipDisk,boolean logInfo)
    {
        saveFrameWithSizeKey(resid, frameIdx, frame,skipDisk, maxFrameSizeKey,logInfo);
    }

    /**
     * A positive size or count limit gives an LRU disk cache, and IOException from its constructor
     * falls back to the unlimited cache. initCaches passes 838860800 bytes (800 MiB) and 10000
     * files.
     */
    public final DiskCache createDiskCache(Context context, FileNameGenerator cacheKeyGenerator,long maxSize,int maxNum){
        File cacheDir = getCacheDir(context);

        if(maxSize>0||maxNum>0){
            File reserveCacheDir = StorageUtils.getIndividualCacheDirectory(context);

            try {
                return new LruDiskCache(reserveCacheDir,cacheDir,cacheKeyGenerator,maxSize,maxNum);
            } catch (IOException e) {
                AppLog.errorThrowableOnly(e);
            }
        }

        File reserveCacheDir = StorageUtils.getCacheDirectory(context, false);

        return new UnlimitedDiskCache(reserveCacheDir,cacheDir,cacheKeyGenerator);
    }
    //remove frame at frameIdx
    public void removeFrame(String resid,long frameIdx)
    {
        // Only the entry at the max-frame size key is removed; the same frame at other sizes stays
        // in both caches.
        if(!TextUtils.isEmpty(resid))
        {
            try {
                String actualUri = buildFrameUri(resid, frameIdx);
                String cacheKey = MemoryCacheUtils.generateKey(actualUri, maxFrameSizeKey);
                getMemoryCache().remove(cacheKey);
                getDiskCache().remove(cacheKey);
            } catch (Exception e1) {
                AppLog.errorWithThrowable(kTag, e1);
            }

        }
    }
    //remove frame at frameIdx
    public void removeGif(String resid)
    {
        // Removes only frame 0 at the max-frame size.
        removeFrame(resid, 0);
    }
    //remove frame at frameIdx
    public void removeDecodedFrame(String resid,long frameIdx)
    {
        if(!TextUtils.isEmpty(resid))
        {
            try {
                String actualUri = buildFrameUri(resid, frameIdx);
                // Uses the current decodeSizeKey, so an entry saved before decodeSize changed is
                // not removed.
                String cacheKey =MemoryCacheUtils.generateKey(actualUri,decodeSizeKey);
                getMemoryCache().remove(cacheKey);
                getDiskCache().remove(cacheKey);
            } catch (Exception e1) {
                AppLog.errorWithThrowable(kTag, e1);
            }

        }
    }
    //加载指定帧，并且进行显示
    public void displayFrame(String resid,long frameIdx,final ImageView imageView)
    {
        // The weak reference keeps a pending load from holding the view; a null result is still
        // set, clearing the image.
        final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        loadMaxFrameAsync(resid, frameIdx, new ImageCallback<Bitmap>() {
            @Override
            public void accept(final Bitmap bitmap) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView1=viewRef.get();
                        if(imageView1!=null){
                            imageView1.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
    public void displayThumb(String resid,long frameIdx,final ImageView imageView)
    {
        final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
        // Same flow as displayFrame at the thumbnail size.
        loadThumbAsync(resid, frameIdx, new ImageCallback<Bitmap>() {
            @Override
            public void accept(final Bitmap bitmap) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView=viewRef.get();
                        if(imageView!=null){
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public DiskCache getDiskCache()
    {
        // Called every time; initCaches returns quickly once both caches exist.
        initCaches(AppBootstrap.getApplication());
        return diskCache;
    }

    public MemoryCache getMemoryCache()
    {
        if(memoryCache==null) {
            initCaches(AppBootstrap.getApplication());
        }
        return memoryCache;
    }

    /**
     * Double-checked locking on this instance: each cache is created at most once. The memory
     * cache gets 10% of the memory class in MiB with a 10 MiB floor, e.g. class 256 gives 25 MiB
     * and class 64 gives 10 MiB. A failing ActivityManager lookup leaves the 20 MiB default.
     */
    public void initCaches(Context context)
    {
        if(memoryCache==null||diskCache==null) {
            synchronized (this) {
                if (memoryCache == null) {
                    int memoryCacheSize = 20 * 1024 * 1024;
                    try {
                        ActivityManager activityManager = (ActivityManager) context
                                .getSystemService(Context.ACTIVITY_SERVICE);

                        int memoryClass = activityManager.getMemoryClass();

                        if (isLargeHeap(context)) {
                            memoryClass = getLargeMemoryClass(activityManager);
                        }
                        int memoryCacheSizePercentage = 10;
                        memoryCacheSize = (memoryClass * memoryCacheSizePercentage / 100);
                        if (memoryCacheSize < 10) {
                            memoryCacheSize = 10;
                        }
                        memoryCacheSize = memoryCacheSize * 1024 * 1024;
                        AppLog.error(kTag, "memory cache size:%d M", (memoryCacheSize >> 20));
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(kTag, e);
                    }
                    memoryCache = new LruMemoryCache(memoryCacheSize);
                }
                if (diskCache == null) {
                    diskCache = createDiskCache(context, com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createFileNameGenerator(), 838860800L, 10000);
                }
            }
        }
    }
    /**
     * Tries the small-frame path first, then loadFrame, and scales the result to exactly the given
     * size with no aspect-ratio check. Bad arguments throw IllegalStateException before any load.
     */
    public Bitmap getScaledBitmap(String resid,long frameIdx,int thumb_width,int thumb_height)
    {
        Preconditions.checkState(!TextUtils.isEmpty(resid),"gifresid is empty");
        Preconditions.checkState(frameIdx>=0,"frameIndex <0");
        Preconditions.checkState(thumb_height>0&&thumb_width>0,"thumb_height or thumb_width < 0");
        Bitmap thumbImg = loadSmallFrame(resid, frameIdx);
        if(thumbImg==null){
            thumbImg = loadFrame(resid, frameIdx);
        }
        if(thumbImg!=null){
            thumbImg=Bitmap.createScaledBitmap(thumbImg,thumb_width,thumb_height,true);
        }
        return thumbImg;
    }
    public void loadScaledAsync(final String resid,final long frameIdx,final int thumb_width,final int thumb_height,final ImageCallback<Bitmap> callback)
    {
        // The callback runs on the background thread, not the UI thread; if a precondition throws,
        // it is never called.
        ThreadUtils.executeBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap thumbImg = getScaledBitmap(resid, frameIdx, thumb_width, thumb_height);
                if(callback!=null)
                    callback.accept(thumbImg);
            }
        });
    }
    /**
     * Declared after the static block, so class initialization creates it, and through the
     * constructor sets maxFrameSize, before any caller can reach it.
     */
    public static GifFrameCache instance=new GifFrameCache();

    public boolean isCached(String resid,long frameIdx)
    {
        // Checks at the current decode size key.
        return hasFrame(resid,frameIdx,decodeSizeKey);
    }
    /**
     * Checks the disk cache only, not memory; on a disk miss it returns whether FileUtils finds
     * resid itself to be a readable file. Any exception gives false.
     */
    public boolean hasFrame(String resid,long frameIdx,ImageSize imageSize)
    {
        try {
            String actualUri = buildFrameUri(resid, frameIdx);
            String cacheKey = MemoryCacheUtils.generateKey(actualUri, imageSize);
            File file=getDiskCache().get(cacheKey);
            boolean result=(file!=null&&file.exists()&&file.isFile());
            if(result)
                return result;
            else
                return FileUtils.isReadableFile(resid);
        } catch (Exception e1) {
            AppLog.errorWithThrowable(kTag, e1);
            return false;
        }
    }
    public boolean isFrameAvailable(String resid,long frameIdx)
    {
        return isCached(resid,frameIdx);
    }
    /**
     * The cached frame at the decode size: memory cache, then disk cache. Never decodes the
     * source; null on a miss.
     */
    public Bitmap getFrame(String resid,long frameIdx)
    {
        try {
            String cacheKey = MemoryCacheUtils.generateKey(buildFrameUri(resid, frameIdx), decodeSizeKey);
            Bitmap bitmap1 = memoryCacheDisabled ? null : getMemoryCache().get(cacheKey);
            if (bitmap1 != null && !bitmap1.isRecycled()) {
                return bitmap1;
            }
            bitmap1 = decodeFromDisk(cacheKey, decodeSizeKey);
            if (bitmap1 != null && !memoryCacheDisabled) {
                getMemoryCache().put(cacheKey, bitmap1);
            }
            return bitmap1;
        } catch (Exception e) {
            AppLog.errorWithThrowable(kTag, e);
            return null;
        }
    }

    public int pendingCount=0;
    public void loadInBackground(final String resid, final long frameIdx, final ImageSize imageSize, final ImageCallback<Bitmap> callback, final CancelFlag cancel)
    {
        // Cancel is checked before and after the load; once it is cancelled the callback is never
        // called.
        ThreadUtils.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cancel == null || !cancel.isCancelled()) {
                        final Bitmap bitmap = loadFrameWithKey(resid, frameIdx, imageSize);
                        if (cancel == null || !cancel.isCancelled()) {
                            // Success is delivered on the UI thread, while the exception path
                            // below calls the callback with null on the worker thread.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.accept(bitmap);
                                    }
                                }
                            });
                            return;
                        }
                    }
                }catch (Exception e)
                {
                    AppLog.errorWithThrowable(kTag,e);
                    if (callback != null) {
                        callback.accept(null);
                    }
                }
            }
        });
    }

    /**
     * Differs from loadFrameWithKey in three ways: it decodes with getFrameAt, caches every
     * decoded frame in memory whatever the frame count, and logs disk loads only above 500 ms.
     */
    public Bitmap loadFrameQuick(String resid, long frameIdx,ImageSize imageSize) {
        try {
            String actualUri=buildFrameUri(resid, frameIdx);
            String cacheKey = MemoryCacheUtils.generateKey(actualUri, imageSize);
            Bitmap bitmap1 = null;

            if (!memoryCacheDisabled) {
                bitmap1 = getMemoryCache().get(cacheKey);
            }
            if (bitmap1 != null && !bitmap1.isRecycled()) {
                return bitmap1;
            }
            long tick=System.currentTimeMillis();
            bitmap1 = decodeFromDisk(cacheKey, imageSize);
            if (bitmap1 != null && !bitmap1.isRecycled()) {
                //把解码结果缓存到memcache
                if(!memoryCacheDisabled) {
                    getMemoryCache().put(cacheKey, bitmap1);
                }
                long timeconsumed=(System.currentTimeMillis()-tick);
                if(timeconsumed>500)
                {
                    AppLog.error(kTag,"load image from disk,timeconsumed:%d",timeconsumed);
                }
                return bitmap1;
            } else {
                MediaSource2 mediaSource2=MediaSourceFactory.create(resid);
                if(mediaSource2!=null) {
                    try {
                        bitmap1 = mediaSource2.getFrameAt(frameIdx, imageSize.toSize());
                        MediaSourceFactory.cacheSource(resid, mediaSource2);
                        if ( bitmap1 != null) {
                            //!!!必须cache 不访问磁盘
                            if(!memoryCacheDisabled) {
                                getMemoryCache().put(cacheKey, Bitmap.createBitmap(bitmap1));
                            }
                        }
                        tick=System.currentTimeMillis()-tick;
                        return bitmap1;
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(kTag, e);
                        return bitmap1;
                    }
                }else
                    return bitmap1;
            }
        }catch (Exception e)
        {
            return null;
        }
    }
    public void loadFrameDefaultAsync(String resid,long frameIdx,ImageCallback<Bitmap> callback)
    {
        // Loads at the current decode size key on a worker, delivering to the UI thread.
        loadInBackground(resid,frameIdx,decodeSizeKey,callback,null);
    }
    public Bitmap loadFirstFrame(String uri) {
        if (uri == null) {
            return null;
        }
        // An empty uri also returns null, through loadFrame's check.
        return loadFrame(uri, 0);
    }
}
