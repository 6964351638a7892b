/*
 * Composes an animated image from one master drawable and any number of overlaid slave drawables,
 * and plays the result through the FrameDecoder interface. load() reads the master timings into
 * sequence and calls buildFrames, which merges the master and slave timelines into frameInfos: a
 * new composed frame starts each time any source changes frame. renderFrame(Bitmap,int) draws the
 * master frame from GifFrameCache, then masks each slave frame and blends it into its region.
 * Composed frames are cached under cacheKey. reblend() replaces the key, renders the first ten
 * frames at once and leaves the rest to a background task. The lock object guards the frame list
 * and the key, which both threads share.
 */
package app.gifdrawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.facebook.common.internal.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrirel.AppBootstrap;
import com.elrirel.data.MyRectangle;
import com.elrirel.data.compositor_entity.BitmapIsFrame;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import debug.DebugLog;
import app.lorrelin.BitmapPool;
import app.lorrelin.CacheDirs;
import app.lorrelin.GifFrameCache;
import app.maker.blend.TwoImageEffect;
import util.Pair2;
import layout.maker.gifedit.GifCompositorFragment;
import layout.maker.calverel.MySelectRegionView;
import layout.maker.gifedit.services.ImageEditState;

import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.FrameDecoderDrawable;
import pl.droidsonroids.gif.FrameDecoder;

/**
 * A player drives this decoder through renderFrame(Bitmap), which draws the current composed frame
 * and returns the delay before the next one; load() must run first to set up the master, the slave
 * list and the timeline.
 */
public class AssociatedAnimatedImageDrawable extends AbstractGifTiming implements FrameDecoder {
    public final String tag = "AssociatedAnimatedImageDrawable";
    public Context context;
    /**
     * Area reported by getWidth and getHeight; set to the master size and, in prerenderSlaves,
     * grown to cover the slave mask regions.
     */
    public RectF bounds;
    public Drawable drawable;
    public int duration;
    public FrameDecoder gifFrames;
    /**
     * Master frame timings; frameDelay reads the master frame index at a given time from it.
     */
    public FrameTimings sequence = new FrameTimings();
    /**
     * Index of the next frame renderFrame(Bitmap) draws; it wraps modulo frameCount, and each wrap
     * to 0 increments loopCount.
     */
    public int currentFrame = 0;
    public int loopCount = 0;

    /**
     * Used only when the merged duration is not positive: startFrame selects the mask and
     * baseFrame the slave frame of the single composed frame.
     */
    public int startFrame = 0;
    public int baseFrame = 0;
    /**
     * Replacement master images: an entry whose bgFrameIndex equals a composed frame index is
     * drawn instead of the master frame, loaded from the cache under its BitmapCacheKey.
     */
    public List<BitmapIsFrame> bgFrames = new ArrayList<>();

    /**
     * Built lazily by getFrameDurations; buildFrames sets it to null so the next call rebuilds it
     * from the new timeline.
     */
    public int[] frameDelays;
    public int frameCount;
    /**
     * The master url; master frames are read from the cache under this key, and ensureDir names
     * its folder after its MD5.
     */
    public String resId;
    /**
     * Cache key of the composed frames; refreshKey replaces it, and a background saveFrames task
     * stops as soon as it no longer matches.
     */
    public String cacheKey;
    public String baseId;
    public String timestampTag = "";

    public ArrayList<FrameInfo> frameInfos = new ArrayList<>();
    /**
     * Start time in ms of the frame last drawn by renderFrame(Bitmap).
     */
    public int frameStart = 0;

    /**
     * Guards frameInfos, cacheKey and the slave list between playback, rebuilds and the background
     * save task.
     */
    public Object lock = new Object();

    public ArrayList<SlaveInfo> slaves;
    /**
     * Multiplies each frame duration in renderFrame(Bitmap); for example a 100 ms frame at 0.5
     * plays for 50 ms.
     */
    public float speed = 1.0f;
    public int width;
    public int height;
    /**
     * Used by saveMaskFile as the width and height of the space the default mask rectangle is
     * stored in.
     */
    public int maxCacheSize = 10000;

    /**
     * Valid only after load() has created the slave list.
     */
    public int getSlaveCount() {
        return slaves.size();
    }

    /**
     * An overlaid drawable with its own frame timings inherited from FrameTimings, its masks
     * sorted by frame index, and a blend effect loaded lazily from its edit state.
     */
    public static class SlaveInfo extends FrameTimings {
        /**
         * Three-way integer compare used to sort masks in ascending frameIndex.
         */
        public static int compareInts(int i1, int i2) {
            if (i1 < i2) {
                return -1;
            } else if (i1 == i2) {
                return 0;
            } else {
                return 1;
            }
        }

        public String id;
        public String key;
        public FrameDecoder frames;
        public List<app.mask.FrameInfo> masks;
        public Drawable slaveDrawable;
        public ImageEditState state;
        public TwoImageEffect blendOp;

        public static ImageEditState getState(SlaveInfo slaveInfo) {
            return slaveInfo.state;
        }
        /**
         * Unlike setStateAndReset, this leaves any cached blendOp in place; it returns the state
         * it was given.
         */
        public static ImageEditState setState(SlaveInfo slaveInfo,ImageEditState state) {
            slaveInfo.state = state;
            return state;
        }

        /**
         * Asks the app component factory for the service named by the state's ComponentId and
         * ServiceId and casts it to TwoImageEffect.
         */
        public TwoImageEffect loadBlendOp(ImageEditState state) {
            return (TwoImageEffect) AppBootstrap.getComponentFactory().LoadService(state.ComponentId, state.ServiceId);
        }

        /**
         * Caches the loaded effect; while the factory returns null, each call asks it again.
         */
        public TwoImageEffect getBlendOp() {
            if (blendOp != null)
                return blendOp;
            blendOp = loadBlendOp(state);
            return blendOp;
        }

        /**
         * The drawable must not be null, or checkState throws. The masks list is sorted in place,
         * so the caller's list is reordered too; decodeDrawable then fills in the timings.
         */
        public SlaveInfo(String id, List<app.mask.FrameInfo> masks, String key, Drawable draw) {
            Preconditions.checkState(draw != null, "slaveDrawable is null");
            this.masks = masks;
            if (null != this.masks)
                Collections.sort(this.masks, new Comparator<app.mask.FrameInfo>() {
                    @Override
                    public int compare(app.mask.FrameInfo lhs, app.mask.FrameInfo rhs) {
                        return compareInts(lhs.frameIndex, rhs.frameIndex);
                    }
                });
            this.id = id;
            this.key = key;
            slaveDrawable = draw;
            decodeDrawable();

        }


        /**
         * For a FrameDecoderDrawable drawable the frame timings are read from its frames. Any other drawable gets
         * frameCount 0 with a single start time of 0.
         */
        public void decodeDrawable() {
            if (slaveDrawable instanceof FrameDecoderDrawable) {
                FrameDecoderDrawable dl = (FrameDecoderDrawable) slaveDrawable;
                try {
                    // A copy gives the slave its own decoder; if copying throws, the trace is
                    // printed and initFrames still runs with whatever frames holds.
                    frames = dl.getFrameDecoder().copy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initFrames(frames);
            } else {
                frameCount = 0;
                frameStarts = new int[1];
                frameStarts[0] = 0;
            }
        }

        /**
         * Clearing blendOp makes the next getBlendOp load the effect that matches the new state.
         */
        public void setStateAndReset(ImageEditState state) {
            this.state = state;
            blendOp = null;//just recreate it.
        }

    }

    /**
     * One composed frame: index is the master frame index, startTime and duration are in ms,
     * position is its ordinal in the timeline, and entries hold the slave frames drawn over it.
     */
    public static class FrameInfo {
        public int index;
        public int startTime;
        public int duration;
        public int position;
        public ArrayList<FrameEntry> entries = new ArrayList<>();
    }

    /**
     * One slave's part in a composed frame: the slave frame index, the mask giving its region, and
     * path, the cache key of its masked bitmap.
     */
    public static class FrameEntry {
        public int timeIndex;
        public String path;
        public app.mask.FrameInfo mask;
        public SlaveInfo slave;
        public int frameIndex;
    }


    /**
     * Composes frame frameIndex into dstBmp: the master frame (or a background replacement),
     * scaled to fill dstBmp, then each slave entry blended into its mask region.
     */
    public void renderFrame(Bitmap dstBmp, int frameIndex) {
        if (frameIndex < 10)
            DebugLog.trace("", "");
        long start = System.currentTimeMillis();
        FrameInfo finfo = frameInfos.get(frameIndex);
        AppLog.warn(tag, "doRenderFrame:%d", frameIndex);
        Bitmap srcBmp = null;
        GifFrameCache cache = GifFrameCache.getInstance();
        // The master frame is looked up by finfo.index, the master frame index of this composed
        // frame, not by frameIndex.
        srcBmp = cache.loadFrame(resId, (long) finfo.index);

        if (bgFrames.size() > 0) {
            // The loop does not break, so when several background frames share an index, the last
            // one wins.
            for (BitmapIsFrame bitmapFrame : bgFrames) {
                if (bitmapFrame.bgFrameIndex == frameIndex) {
                    srcBmp = cache.loadFrame(bitmapFrame.BitmapCacheKey, 0);
                }
            }
        }


        if (null == srcBmp) {
            srcBmp = cache.loadFrame(resId, (long) finfo.index);

            if (bgFrames.size() > 0) {
                for (BitmapIsFrame bitmapFrame : bgFrames) {
                    if (bitmapFrame.bgFrameIndex == frameIndex) {
                        srcBmp = cache.loadFrame(bitmapFrame.BitmapCacheKey, 0);
                    }
                }
            }

            // With no master image the method returns and leaves dstBmp untouched.
            if (null == srcBmp) {
                AppLog.error("Failed to get frame of resid:%s,frameIndex:%d,after createAllFrame", resId, finfo.index);
                return;
            }
        }

        int size = finfo.entries.size();
        long st = System.currentTimeMillis();
        // Clearing to transparent keeps pixels of a reused bitmap from showing through.
        dstBmp.eraseColor(0);
        Canvas canvas = new Canvas(dstBmp);
        Paint p = new Paint();
        {
            if (CacheDirs.isTestMode())
                p.setAntiAlias(true);
        }
        canvas.drawBitmap(srcBmp, null, new Rect(0, 0, dstBmp.getWidth(), dstBmp.getHeight()), p);

        for (FrameEntry entry : finfo.entries) {
            long st1 = System.currentTimeMillis();
            app.mask.FrameInfo mask = entry.mask;
            // The region is scaled to image pixels once; clearing needsScale stops later renders
            // from scaling it again.
            if (mask.needsScale) {
                MyRectangle scaled = MySelectRegionView.scaleRectToImage(mask.region, width, height);
                entry.mask.region = scaled;
                entry.mask.needsScale = false;
            }

            Bitmap slave = loadSlaveBitmap(entry);
            if (null != slave) {
                blendSlave(dstBmp, slave, entry.mask.region.toRect(), entry.slave);
            } else {
                AppLog.error(tag, "failed to find slave frame for index:%d", frameIndex);
            }
            long end1 = System.currentTimeMillis();
            AppLog.warn(tag, "Render slave timeconsumed:%d,frameIndex:%d", end1 - st1, frameIndex);
        }
    }

    /**
     * Returns (master frame index, slave frame index) pairs for each composed frame that contains
     * the slave with this id; the break keeps at most one pair per frame. The list is empty when
     * nothing matches.
     */
    public List<Pair2<Integer, Integer>> findFramesOf(String id) {
        List<Pair2<Integer, Integer>> ret = new ArrayList<>();
        if (frameInfos != null) {
            for (FrameInfo finfo : frameInfos) {
                if (finfo != null && finfo.entries != null) {
                    for (FrameEntry entry : finfo.entries) {
                        String sid = entry.slave == null ? null : entry.slave.id;
                        if (sid != null && sid.equals(id)) {
                            ret.add(new Pair2<Integer, Integer>(finfo.index, entry.frameIndex));
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Slave frame index shown at time frameIndex in ms, as found by the slave's own timings.
     */
    public int slaveIndexAt(AssociatedAnimatedImageDrawable.SlaveInfo si, int frameIndex) {
        return si.findFrameIndex(frameIndex);

    }

    public AssociatedAnimatedImageDrawable() {

    }

    public void notifyBegin() {
        if (listener != null)
            listener.onBegin();

    }

    public void notifyEnd() {
        if (listener != null)
            listener.onComplete();
    }

    public void notifyProgress(int progress, int maxProgress) {
        if (listener != null) {
            listener.onProgress(progress, maxProgress);
        }
    }

    /**
     * Builds cacheRoot/md5(resId)[/postfix], where an empty postfix adds no subfolder. An existing
     * folder is returned as is. The result is null when there is no cache root or mkdirs fails.
     */
    public String ensureDir(String postfix) {
        String folder = FileUtils.getCacheRoot(context);
        if (null == folder ||
                folder.length() < 1) {
            return null;
        }
        String ret = FileUtils.joinFilePath(folder, Md5Utils.md5OfString(this.resId));
        if (!TextUtils.isEmpty(postfix)) {
            ret = FileUtils.joinFilePath(ret, postfix);
        }
        File file = new File(ret);
        if (file.isDirectory())
            return ret;
        if (!file.mkdirs()) {
            AppLog.error(tag, "Failed to create dir," + ret);
            return null;
        }
        return ret;
    }

    /**
     * With no masks, a default mask is written to the "default" folder and its region loaded back
     * from there. Otherwise it returns the mask whose frameIndex equals frameIndex exactly, or
     * null when none does.
     */
    public app.mask.FrameInfo findMask(List<app.mask.FrameInfo> masks, int frameIndex) {
        if (null == masks || masks.size() == 0) {
            String dir = ensureDir("default");
            saveMaskFile(dir, 0);
            return GifCompositorFragment.loadMaskRegion(dir, 0);
        }
        for (app.mask.FrameInfo maskInfo : masks) {

            DebugLog.log("xibalala2", "maskInfo.frameIndex=" + maskInfo.frameIndex + "-----------frameIndex=" + frameIndex);

            if (maskInfo.frameIndex == frameIndex) {
                DebugLog.log("xibalala2", "YYYYYYYYY");
                return maskInfo;
            }
        }
        DebugLog.log("xibalala2", "NNNNNNNNNN");
        return null;
    }

    /**
     * Returns the master frame index shown at time index ms, not a delay.
     */
    public int frameDelay(int index) {
        return sequence.findFrameIndex(index);
    }

    /**
     * The cache key is resolved first: an empty path takes the mask's cacheKey, else a random
     * token, and is kept on the entry so later calls hit the same cache slot. A cache hit is
     * returned directly; an entry without a maskPath yields null.
     */
    public Bitmap loadSlaveBitmap(FrameEntry entry) {
        if (TextUtils.isEmpty(entry.path)) {
            if (!TextUtils.isEmpty(entry.mask.cacheKey)) {
                entry.path = entry.mask.cacheKey;
            } else {
                entry.path = Md5Utils.randomMd5Token();
            }
        }
        Bitmap ret = GifFrameCache.getInstance().loadFrame(entry.path, 0);
        if (null != ret)
            return ret;
        app.mask.FrameInfo maskInfo = entry.mask;
        if (maskInfo != null && !TextUtils.isEmpty(maskInfo.maskPath)) {

            Bitmap maskBmp = null;
            GifFrameCache cache = GifFrameCache.getInstance();
            maskBmp = cache.loadFrame(maskInfo.maskPath, 0);

            if (null == maskBmp) {

                AppLog.error(tag, "Failed to get maskbitmap for " + maskInfo.maskPath);
                return null;
            }
            DebugLog.log("xibalamaMaskPath:",maskInfo.maskPath);
            DebugLog.log("xibalamaMasked:",entry.slave.key);

            // The slave frame is read from the cache under the slave key at this entry's slave
            // frame index.
            Bitmap added = GifFrameCache.getInstance().loadFrame(entry.slave.key, entry.frameIndex);
            if (null == added) {
                AppLog.error(tag, "Failed to find added framebitmap " + entry.frameIndex);
                return null;
            }

            ret = BitmapUtils.maskBitmap(added, maskBmp, true);
            if (null != ret) {
                // A region no longer flagged for scaling is in image pixels, so the masked bitmap
                // is fitted to its width and height.
                if (!maskInfo.needsScale) {
                    ret = BitmapUtils.scaleFit(ret, (int) maskInfo.region.w, (int) maskInfo.region.h);
                }
                // A copy goes to the cache, so the returned bitmap and the cached one are separate
                // objects.
                Bitmap copy = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight());
                GifFrameCache.getInstance().saveFrameDefault(entry.path, 0, copy, false);
                return ret;
            }
            // If masking returns null, the unmasked slave frame is returned and nothing is cached.
            return added;
        }
        return null;
    }

    /**
     * Returns the first slave with this id, or null for an empty id or no match.
     */
    public SlaveInfo findSlave(String id) {
        if (TextUtils.isEmpty(id))
            return null;
        for (SlaveInfo si : slaves) {
            if (si.id.equals(id))
                return si;
        }
        return null;
    }


    @Override
    public synchronized long restoreRemainder() {
        return 0;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    /**
     * Truncated to int from bounds, so the reported size follows prerenderSlaves' union of mask
     * regions.
     */
    @Override
    public synchronized int getHeight() {
        return (int) bounds.height();
    }

    @Override
    public synchronized int getWidth() {
        return (int) bounds.width();
    }

    /**
     * Built under lock from frameInfos and kept in frameDelays; after buildFrames, frameCount
     * equals frameInfos.size(), so every slot is filled.
     */
    @Override
    public int[] getFrameDurations() {
        synchronized (lock) {
            int[] result = frameDelays;
            if (result == null) {
                result = new int[frameCount];
                int i = 0;
                for (FrameInfo fi : frameInfos) {
                    result[i++] = fi.duration;
                }
                frameDelays = result;
            }

            return result;
        }
    }

    /**
     * Only sets the flag read by isRecycled; cached frames stay in GifFrameCache.
     */
    @Override
    public synchronized void recycle() {
        destroyed = true;
    }

    @Override
    public synchronized void saveRemainder() {
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * Returns this instance itself, so any copy shares currentFrame, the cache key and the
     * timeline with the original.
     */
    @Override
    public FrameDecoder copy() throws GifIOException {
        return this;
    }

    /**
     * The timestamp is treated as a frame index, as renderFrameAt does.
     */
    @Override
    public void seekToFrame(Bitmap bitmap, long timestamp) {
        renderFrameAt(timestamp, bitmap);
    }

    /**
     * Indices outside the timeline give 0.
     */
    @Override
    public int getFrameDuration(@IntRange(from = 0L) int i) {
        synchronized (lock) {
            if (i >= 0 && i < frameInfos.size()) {
                return frameInfos.get(i).duration;
            } else {
                return 0;
            }
        }
    }

    @Override
    public String getType() {
        return "MyAssociatedAnimatedImageDrawableImpl";
    }

    public boolean destroyed = false;

    @Override
    public boolean isRecycled() {
        return destroyed;
    }

    @Override
    public int getCurrentFrameIndex() {
        return currentFrame;
    }

    @Override
    public Bitmap.Config getBitmapConfig() {
        return null;
    }

    @Override
    public long[] getSavedState() {
        return new long[0];
    }

    /**
     * Rewinds playback to the first frame; loopCount is kept.
     */
    @Override
    public synchronized boolean reset() {
        currentFrame = 0;
        return true;
    }

    /**
     * Draws the cached composed frame if present, otherwise composes it and caches a copy. Then it
     * advances currentFrame and returns the wait in ms: duration*speed clamped to at least 10,
     * minus the time spent here. For example, 100 ms with 30 ms spent gives 70, and 150 ms spent
     * gives -50, replaced by 10. A single-frame timeline returns -1, and an exception returns 100.
     */
    @Override
    public long renderFrame(Bitmap renderTo) {
        synchronized (lock) {
            try {
                long start = System.currentTimeMillis();
                GifFrameCache mlib = GifFrameCache.getInstance();
                boolean rendered = false;
                Bitmap srcbmp = mlib.loadFrame(cacheKey, (long) currentFrame);
                if (srcbmp != null) {
                    renderTo.eraseColor(0);
                    Canvas canvas = new Canvas(renderTo);
                    canvas.drawBitmap(srcbmp, null, new Rect(0, 0, renderTo.getWidth(), renderTo.getHeight()), null);
                    rendered = true;
                }

                // The frame data is read before currentFrame advances, so the delay belongs to the
                // frame just drawn.
                FrameInfo fi = frameInfos.get(currentFrame);
                Bitmap dstBmp = renderTo;
                if (!rendered) {
                    renderFrame(dstBmp, currentFrame);
                    Bitmap copy = Bitmap.createBitmap(dstBmp, 0, 0, dstBmp.getWidth(), dstBmp.getHeight());
                    mlib.saveFrameSized(cacheKey, currentFrame, copy, false, false);
                }
                frameStart = fi.startTime;
                currentFrame++;
                currentFrame %= frameCount;
                if (currentFrame == 0)
                    loopCount++;
                int d = (int) (fi.duration * speed);
                if (d < 10)
                    d = 10;

                long expend = System.currentTimeMillis() - start;
                long delay = d - expend;

                if (delay < 0) {
                    delay = 10;
                }

                return frameCount > 1 ? delay : -1;
            } catch (Exception e) {
                AppLog.errorWithThrowable(tag, e);
                return 100;
            }
        }
    }

    /**
     * The timestamp is used as a frame index; the frame is drawn and advanced past, and the result
     * is always 0.
     */
    @Override
    public int renderFrameAt(long timestamp, Bitmap bitmap) {
        synchronized (lock) {
            currentFrame = (int) timestamp;
            renderFrame(bitmap);
            return 0;
        }
    }

    @Override
    public int restoreSavedState(long[] values, Bitmap bitmap) {
        return 0;
    }


    /**
     * Only load() with a drawable is supported; a file path always throws.
     */
    @Override
    public void open(String filePath, boolean applyMetaData) throws Exception {
        throw new InvalidParameterException("Not support for filepath of associatedrawable");
    }

    @Override
    public int getNumberOfFrames() {
        return frameCount;
    }

    /**
     * The notify methods do nothing while this is null.
     */
    public ProgressListener listener;

    /**
     * Needs "masterurl" (non-empty), "masterdrawable" and "context" in params, or checkState
     * throws. It starts a new cache key and an empty slave list, so it discards any earlier
     * composition.
     */
    @Override
    public void load(Map<String, Object> params) throws Exception {
        String masterurl = (String) params.get("masterurl");
        Preconditions.checkState(!TextUtils.isEmpty(masterurl), "masterurl is empty");

        Drawable master = (Drawable) params.get("masterdrawable");
        Preconditions.checkState(master != null, "master drawable is null");

        Context context = (Context) params.get("context");
        Preconditions.checkState(context != null, "context is null");
        this.context = context;
        int loadPerc = 0;

        baseId = Md5Utils.randomMd5Token();
        cacheKey = String.format("%s_mode_%d", baseId, 0, 100);
        slaves = new ArrayList<SlaveInfo>();
        drawable = master;
        resId = masterurl;
        // A drawable of type FrameDecoderDrawable supplies real frame timings. Any other drawable is treated as a
        // single still frame at its intrinsic size.
        if (master instanceof FrameDecoderDrawable) {
            FrameDecoderDrawable dl = (FrameDecoderDrawable) master;
            gifFrames = dl.getFrameDecoder().copy();
            height = gifFrames.getHeight();
            width = gifFrames.getWidth();
            bounds = new RectF(0, 0, width, height);
            sequence.initFrames(gifFrames);
        } else {
            drawable = master;
            sequence.resetToSingleFrame();
            height = drawable.getIntrinsicHeight();
            width = drawable.getIntrinsicWidth();
            bounds = new RectF(0, 0, width, height);
        }


        // Builds the timeline with progress running from 0 over a span of 100.
        buildFrames(loadPerc, 100);
    }

    /**
     * Rebuilds frameInfos from scratch. The common duration is the longest of the master and the
     * slaves, and every timeline is adjusted to it. There are three cases: no positive duration
     * gives one frame; no slaves copies the master frames; otherwise the timelines are sampled and
     * merged.
     */
    public void buildFrames(int loadperc, int pspan) {
        frameInfos.clear();
        frameCount = 0;
        currentFrame = 0;
        frameDelays = null;

        duration = sequence.totalDuration;

        for (SlaveInfo si : slaves) {
            int sd = si.totalDuration;
            if (sd > duration) {
                duration = sd;
            }
        }
        sequence.adjustTiming(duration);
        for (SlaveInfo si : slaves) {
            si.adjustTiming(duration);
        }
        if (duration <= 0) {
            //add empty
            FrameInfo fi = new FrameInfo();
            fi.index = 0;
            fi.position = 0;
            for (SlaveInfo si : slaves) {
                FrameEntry entry = new FrameEntry();
                // Each slave's single entry uses baseFrame, and its slave bitmap is preloaded into
                // the cache.
                entry.frameIndex = baseFrame;  //if no dynamic compose,choose baseFrame
                entry.timeIndex = 0;
                entry.mask = new app.mask.FrameInfo(findMask(si.masks, startFrame));
                entry.slave = si;
                fi.entries.add(entry);
                if (entry.mask.needsScale) {
                    MyRectangle scaled = MySelectRegionView.scaleRectToImage(entry.mask.region, width, height);
                    entry.mask.region = scaled;
                    entry.mask.needsScale = false;
                }
                loadSlaveBitmap(entry);
            }
            frameInfos.add(fi);
            frameCount = 1;
        } else {
            if (slaves.size() < 1) {
                //just copy base list;
                for (int i = 0; i < sequence.frameCount; i++) {
                    FrameInfo f = new FrameInfo();
                    f.duration = sequence.frameDurations.get(i);
                    f.index = i;
                    f.position = i;
                    f.startTime = sequence.frameStarts[i];
                    frameInfos.add(f);
                }


                frameCount = sequence.frameCount;
            } else {
                // Slot 0 holds the master frame index and slot 1+j that of slave j; starting at -1
                // makes the first sample always open a frame.
                List<Integer> startFrames = new ArrayList<Integer>();
                for (int i = 0; i < 1 + slaves.size(); ++i) {
                    startFrames.add(-1);
                }

                int duration = this.duration;
                int timePosition = 0;
                // sample every 10ms and start a new frame whenever the master or any slave frame changes
                for (int i = 0; i <= duration; i += 10) {
                    // Progress is loadperc + i/duration*pspan; reblend passes 10 and 30, so at
                    // half the duration it reports 25.
                    notifyProgress((int) ((float) (i) / (float) (duration) * (float) (pspan)) + loadperc, 100);

                    boolean pass = true;
                    int frameIdx = frameDelay(i);
                    if (startFrames.get(0) != frameIdx) {
                        startFrames.set(0, frameIdx);
                        pass = false;
                    }

                    for (int j = 0; j < slaves.size(); ++j) {
                        SlaveInfo si = slaves.get(j);

                        int slaveFrameIdx = slaveIndexAt(si, i);
                        if (slaveFrameIdx != startFrames.get(1 + j)) {
                            startFrames.set(1 + j, slaveFrameIdx);
                            pass = false;
                        }
                    }

                    // Example: master frames change at 0 and 100 ms, a slave at 0 and 50 ms,
                    // duration 150. Frames open at 0, 50 and 100; at 150 the last frame gets
                    // 150-100=50 ms and the loop ends, giving three frames.
                    if (!pass || i >= duration) {
                        if (i >= duration) {
                            FrameInfo fi = frameInfos.get(frameInfos.size() - 1);
                            fi.duration = duration - fi.startTime;
                            break;
                        }

                        if (frameInfos.size() > 0) {
                            FrameInfo fi = frameInfos.get(frameInfos.size() - 1);
                            fi.duration = i - fi.startTime;
                        }

                        FrameInfo fi = new FrameInfo();
                        fi.position = timePosition;
                        fi.startTime = i;
                        fi.index = startFrames.get(0);
                        for (int j = 1; j < startFrames.size(); ++j) {
                            int slaveIdx = startFrames.get(j);
                            // A slave whose index here is negative adds no entry to this frame.
                            if (slaveIdx < 0)
                                continue;
                            FrameEntry fe = new FrameEntry();
                            fe.timeIndex = timePosition;
                            fe.slave = slaves.get(j - 1);
                            fe.frameIndex = slaveIdx;
                            // The mask is looked up by timePosition, the composed frame ordinal,
                            // not by the slave frame index.
                            fe.mask = new app.mask.FrameInfo(findMask(fe.slave.masks, timePosition));
                            if (fe.mask.needsScale) {
                                MyRectangle scaled = MySelectRegionView.scaleRectToImage(fe.mask.region, width, height);
                                fe.mask.region = scaled;
                                fe.mask.needsScale = false;
                            }
                            fi.entries.add(fe);
                        }
                        frameInfos.add(fi);
                        ++timePosition;
                    }
                }
                // frameCount is the number of composed frames added in the loop.
                this.frameCount = timePosition;
            }
        }
    }

    /**
     * A slave without edit state is blended directly into dstrect. With state, its effect composes
     * the two bitmaps; a new output bitmap is drawn scaled into dstrect and returned to
     * BitmapPool. Exceptions are logged, possibly after part of dst was drawn.
     */
    public void blendSlave(Bitmap dst, Bitmap src, Rect dstrect, SlaveInfo slaveInfo) {
        try {
            if (SlaveInfo.getState(slaveInfo) == null) {
                BitmapUtils.blendBitmap(dst, src, dstrect, 1, true);
                return;
            }
            TwoImageEffect op = slaveInfo.getBlendOp();
            if (null != op) {
                long beg = System.currentTimeMillis();


                Bitmap out = op.opTwoBitmap(context, dst, src, dstrect, SlaveInfo.getState(slaveInfo));
                if (out != dst) {
                    Canvas canvas = new Canvas(dst);
                    Rect outrect = new Rect(0, 0, out.getWidth(), out.getHeight());
                    canvas.drawBitmap(out, outrect, dstrect, null);
                    long end = System.currentTimeMillis();
                    DebugLog.log("end - beg", "" + (end - beg));
                    BitmapPool.addToPool(out);
                }
            }
        } catch (Exception exception) {
            AppLog.errorWithThrowable(tag, exception);
        }
    }

    /**
     * Removes indices 0 to frameCount-1 under id, so it must run before buildFrames changes
     * frameCount.
     */
    public void clearFrameCache(String id) {
        GifFrameCache mlib = GifFrameCache.getInstance();
        for (int i = 0; i < frameCount; ++i) {
            mlib.removeFrame(id, i);
        }
    }


    /**
     * Takes ownership of tmp: it goes back to BitmapPool once the background loop ends, or at once
     * if no frame is left. Frames already in the cache are skipped, and the key is checked again
     * inside the lock and after rendering so a newer composition is not overwritten.
     */
    public void saveFrames(final Bitmap tmp, final int startsave) {
        final GifFrameCache mlib = GifFrameCache.getInstance();
        final String key = cacheKey;
        if (frameCount > startsave) {
            // render the remaining frames in the background; stops once the cache key changes
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (int i = startsave; i < frameCount; ++i) {
                        if (!key.equals(cacheKey)) {

                            AppLog.error(tag, "mresid is not equal to currid");

                            break;

                        }
                        tmp.eraseColor(0);
                        if (!mlib.isFrameAvailable(key, (long) i)) {
                            synchronized (lock) {
                                if (!key.equals(cacheKey)) {
                                    AppLog.error(tag, "mresid is not equal to currid");
                                    break;
                                }
                                long thenTime = System.currentTimeMillis();
                                renderFrame(tmp, i);
                                long cost = System.currentTimeMillis() - thenTime;
                                if (!key.equals(cacheKey)) {

                                    AppLog.error(tag, "mresid is not equal to currid");

                                    break;

                                }
                                // Only frames that took more than 200 ms to render are cached.
                                // Faster frames are composed again on demand in renderFrame().
                                if (cost > 200) {
                                    Bitmap copy = Bitmap.createBitmap(tmp,
                                            0, 0, tmp.getWidth(), tmp.getHeight());

                                    mlib.saveFrameSized(key, (long) i,
                                            copy, false, false);
                                }
                            }
                        }
                    }

                    if (!tmp.isRecycled()) {
                        BitmapPool.addToPool(tmp);
                    }
                }
            };
            ThreadUtils.execute(task);
        } else {
            BitmapPool.addToPool(tmp);
        }
    }

    /**
     * The order matters. The old frames are cleared under the old key, then a new key stops any
     * earlier save task, and the timeline is rebuilt (progress 10 to 40). Then up to ten frames
     * are rendered and cached synchronously (40 to 100; for example frame 5 of 10 reports
     * 5*60/10+40=70), and the rest go to saveFrames.
     */
    public void reblend() {
        synchronized (lock) {
            DebugLog.log("xibalala", "reblendFrame bigin");

            notifyBegin();

            clearFrameCache(cacheKey);


            refreshKey();
            notifyProgress(10, 100);
            try {
                buildFrames(10, 30);
                bounds = new RectF(0, 0, width, height);
                timestampTag = String.format("%s", System.currentTimeMillis());


                int predoCount;
                predoCount = Math.min(10, frameCount);
                // This bitmap is handed to saveFrames, which returns it to BitmapPool when done.
                Bitmap tmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                for (int i = 0; i < predoCount; ++i) {
                    tmp.eraseColor(0);
                    renderFrame(tmp, i);

                    Bitmap copy = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight());
                    GifFrameCache.getInstance().saveFrameSized(cacheKey, (long) i,
                            copy, false, false);
                    notifyProgress(i * 60 / predoCount + 40, 100);
                }
                saveFrames(tmp, predoCount);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                notifyEnd();
            }
            reset();
            DebugLog.log("xibalala", "reblendFrame end");
        }
    }

    /**
     * Random token plus the current time in ms; a save task holding the old key stops at its next
     * check.
     */
    public void refreshKey() {
        baseId = Md5Utils.randomMd5Token();
        cacheKey = baseId + System.currentTimeMillis();
    }

    /**
     * The lock is reentrant, so reblend can take it again inside this block; bounds shrinks back
     * to the master size.
     */
    public void removeSlaveAndRefresh(final String id) {
        synchronized (lock) {
            removeSlavesById(id);
            bounds = new RectF(0, 0, width, height);
            reblend();
        }
    }

    public void removeSlaveAndRedraw(final String id, boolean del) {
        synchronized (lock) {
            removeSlavesWithFlag(id, del);
            bounds = new RectF(0, 0, width, height);
            reblend();
        }
        // reblend has already rewound playback; this reset runs again after the lock is released.
        reset();
    }

    /*
  删除图片
   */
    public void removeSlavesById(String pathId) {
        // Matches are collected first so the list is not changed while the loop iterates over it.
        List<SlaveInfo> removeList = new ArrayList<>();
        for (SlaveInfo slave : slaves) {
            if (slave.id.equals(pathId)) {
                removeList.add(slave);
            }
        }
        if (removeList.size() > 0) {
            slaves.removeAll(removeList);
        }

    }

    /**
     * Removes every slave whose id equals pathId.
     */
    public void removeSlavesWithFlag(String pathId, boolean needModify) {
        List<SlaveInfo> removeList = new ArrayList<>();
        for (SlaveInfo slave : slaves) {
            if (slave.id.equals(pathId)) {
                removeList.add(slave);
            }
        }

        if (removeList.size() > 0) {
            slaves.removeAll(removeList);
        }
    }


    /**
     * Writes a default mask for frameIndex into dstFolder. The region JSON is stored in a
     * maxCacheSize square as (2500, 2500, 5000, 5000). The mask PNG is a white bitmap with alpha
     * 120 covering the middle half of the image, for example 200x150 for a 400x300 image, also
     * cached under its path. It returns false after logging any exception.
     */
    public boolean saveMaskFile(String dstFolder, int frameIndex) {
        boolean ret = true;
        try {
            String mfile = MySelectRegionView.posPath(dstFolder, frameIndex);

            RectF r = new RectF(width * 0.25f, height * 0.25f, width * 0.75f, height * 0.75f);
            Bitmap maskbmp = BitmapUtils.createColorBitmap((int) r.width(), (int) r.height(), Color.argb(120, 255, 255, 255));

            int texWidth = maxCacheSize;
            int texHeight = maxCacheSize;
            MyRectangle rect = new MyRectangle(texWidth * 0.25f, texHeight * 0.25f, texWidth * 0.5f, texHeight * 0.5f);
            String json = new Gson().toJson(rect, new TypeToken<MyRectangle>() {
            }.getType());
            FileUtils.writeStringToFile(mfile, json);
            FileOutputStream fos = null;
            try {
                String textureMask = MySelectRegionView.maskPath(dstFolder, frameIndex);
                fos = new FileOutputStream(textureMask);
                if (!maskbmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    throw new Exception("Failed to compress  frame to png,path:" + mfile);
                }
                GifFrameCache.getInstance().saveFrameSized(textureMask, 0L, maskbmp, true, true);
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (Exception e) {
            AppLog.logException(e);
            ret = false;
        }
        return ret;
    }

    /**
     * Acts only when a different state object is given. It clears the cached frames, moves to a
     * new key and re-renders every frame in the background without rebuilding the timeline.
     */
    public void setSlaveState(SlaveInfo si, ImageEditState state) {
        synchronized (lock) {
            if (SlaveInfo.getState(si) != state) {
                SlaveInfo.setState(si, state);
                clearFrameCache(cacheKey);
                refreshKey();
                saveFrames(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), 0);
            }
        }
    }

    public void setListener(ProgressListener newList) {
        listener = newList;
    }

    /**
     * Slaves in the new list replace existing ones with the same id, and the rest are appended.
     * bounds becomes the master area joined with every mask region of the new slaves. reblend then
     * rebuilds and prerenders, and exceptions are logged.
     */
    public void prerenderSlaves(List<SlaveInfo> slaves) {
        synchronized (lock) {
            try {
                List<SlaveInfo> toremove = new ArrayList<>();

                for (SlaveInfo slave : this.slaves) {
                    for (SlaveInfo large : slaves) {
                        if (large.id.equals(slave.id)) {
                            toremove.add(slave);
                        }
                    }
                }
                if (toremove.size() > 0) {
                    for (SlaveInfo slave : toremove) {
                        this.slaves.remove(slave);
                    }
                    toremove.clear();
                }

                bounds = new RectF(0, 0, width, height);
                this.slaves.addAll(slaves);
                //compute invalidate rect;
                for (SlaveInfo si : slaves) {
                    if (si.masks == null)
                        continue;
                    for (app.mask.FrameInfo fi : si.masks) {
                        bounds.union(fi.region.toRectF());
                    }
                }


                long beg = System.currentTimeMillis();

                DebugLog.log("xibalala", "ADDreblendFrame bigin");
                reblend();
                long end = System.currentTimeMillis();
                long duration = end - beg;
                AppLog.warn(tag, "Prerender all frames :%d ,time consumed:%d", frameCount, duration);
            } catch (Exception e) {
                AppLog.errorWithThrowable(tag, e);
            }
        }
    }

    /**
     * Stores the given list itself; the next renders use it, but frames already cached are not
     * cleared.
     */
    public void setBgFrames(final List<BitmapIsFrame> bgFrames) {
        synchronized (lock) {
            this.bgFrames = bgFrames;
        }
    }


}
