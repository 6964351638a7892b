/*
 * Renders a set of frame drawables into an animated GIF, or into a single PNG when only one frame
 * results. Callers add drawables, optionally with a clip rect or path, call one of the begin
 * methods to set size, quality, background and looping, then call commit. commit sorts the
 * drawables by loopCount and starts a worker thread. On that thread, calculateFrameTiming fills
 * frameTimes and frameDelays, and generate draws each frame through drawFrame onto one shared ARGB
 * buffer, optionally scales it down, and feeds it to the native encoder. The begin methods and the
 * end of the worker post "BeginMaker" and "CompleteMaker" on the EventBus, and results reach the
 * GenerateListener.
 */
package com.elrirel.gifmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import app.lorrelin.BitmapPool;
import app.lorrelin.CacheDirs;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import app.background.Background;
import app.gifdrawable.BaseFrameDrawable;

import com.facebook.common.internal.Preconditions;
import com.elrirel.data.MySize;
import com.elrirel.natives.NativeMethods;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.FileUtils;

import pl.droidsonroids.gif.FrameDecoderDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;

public class MyGifMaker {

    /**
     * Thin wrappers over the native encoder: beginGifWithSize returns a handle that every later
     * encodeGifFrame and finishEncodeGif call must receive, and encodeGifFrame always passes true
     * as the fourth native argument.
     */
    public static long beginGifWithSize(int width, int height, int quality, long backgroundColor, String tempPath, boolean useAlpha,int firstframedalay) { return NativeMethods.beginGifWithSize(width, height, quality, backgroundColor, tempPath, useAlpha, firstframedalay); }
    public static void encodeGifFrame(long pLong, Bitmap image, int delay) { NativeMethods.encodeGifFrame(pLong, image, delay, true); }
    public static void finishEncodeGif(long pLong) { NativeMethods.finishEncodeGif(pLong); }

    public Context context;
    public MySize maxSize;
    public final String logTag = MyGifMaker.class.getSimpleName();
    /**
     * Passed to beginGifWithSize as its alpha flag for every GIF this instance encodes.
     */
    public boolean useAlpha=true;
    /**
     * Only forwarded to FileUtils.createMediaFilePath when an output path is generated.
     */
    public boolean finished = false;

    public enum eGeneratePictureType {
        PNG,
        Gif,
        Video,
        Webp
    }

    public interface GenerateListener{
        void onBegin();
        void onProgress(float progress);
        void onFinished(boolean success, String path, eGeneratePictureType pictureType,
                        MySize gifSize);
        boolean isCancelled();
    }

    public interface MakerCallback {}

    /** Marks what makes the frames of a GIF for the editor view. */
    public interface GifTag {}

    /** The editor's frame maker for a GIF. */
    public interface GenerateFrameHandler extends GifTag {}

    /** 生成文件的路径 */
    public String outputPath=null;
    /**
     * Length in ms of the longest drawable timeline; calculateFrameTiming raises it from its
     * current value rather than resetting it.
     */
    public int totalDuration;
    /**
     * Sampling step in ms used by calculateFrameTiming; always a multiple of 10 and at least 10.
     */
    public int frameIntervalMs ;

    /**
     * Handed unchanged to the native encoder as its quality argument.
     */
    public int quality;

    /** 每一帧开始的时间 */
    public ArrayList<Integer> frameTimes=new ArrayList<Integer>();

    /**
     * Full render size; generate sizes the drawing buffer from it, and it must be set by a begin
     * method before commit.
     */
    public MySize gifSize;

    /**
     * 绘制所需资源
     */
    public ArrayList<BaseFrameDrawable> drawResources = new ArrayList<BaseFrameDrawable>();
    /** Rect对应的drawResources */
    public final Map<BaseFrameDrawable, RectF> clipRects = new IdentityHashMap<BaseFrameDrawable, RectF>();
    /** Path对应的drawResources */
    public final Map<BaseFrameDrawable, Path> clipPaths = new IdentityHashMap<BaseFrameDrawable, Path>();
    /** 可选的背景层 */
    public Background drawCallback;
    /** 背景颜色范围0xAARRGGBB */
    public int backgroundColor = 0;

    /** 每一帧延迟多久后出新的 */
    public ArrayList<Integer> frameDelays = new ArrayList<Integer>();
    /** 总共有多少帧 */
    public int frameCount;
    /** 是否循环播放 */
    public boolean loop;

    /**
     * @param secondPerFrame 每帧的时间间隔（毫秒），最小为10，并向下取整到10的倍数
     */
    public MyGifMaker(int secondPerFrame) {
        // Worked example: 25 becomes 20 by integer division, and 5 is first raised to 10.
        frameIntervalMs = secondPerFrame ;
        if(frameIntervalMs<10){
            frameIntervalMs=10;
        }
        frameIntervalMs = (frameIntervalMs/10)*10;
    }
    /**
     * 添加绘制资源
     * @param dr 绘制资源
     */
    public void addDrawResource(BaseFrameDrawable dr) {
        // Both checks throw IllegalArgumentException, so a rejected drawable is never added;
        // drawables are drawn in list order once commit has sorted them.
        Preconditions.checkArgument(dr != null, "dr is null");
        Preconditions.checkArgument(dr.resourceType != MyDrawableResourceType.Unknown, "dr.resourceType == Unknown");
        drawResources.add(dr);
    }

    public void addClipPath(BaseFrameDrawable dr, Path toDraw){
        addDrawResource(dr);
        // The path is copied, so later edits to the caller's Path do not change the clip; the map
        // is keyed by identity, so each distinct instance keeps its own clip.
        clipPaths.put(dr, new Path(toDraw));
    }

    public void addClipRect(BaseFrameDrawable dr, RectF toDraw) {
        addDrawResource(dr);
        clipRects.put(dr, new RectF(toDraw));
    }

    public void beginWithSize(MySize parameterGifSize, int quality, int parameterBackgroundColor,
                              float parameterQuality, boolean parameterLoop) {
        // Leaves maxSize as it was, so output is encoded at gifSize unless maxSize was set
        // earlier; drawCallback is also left unchanged.
        Preconditions.checkArgument(parameterGifSize != null && parameterGifSize.width >0 && parameterGifSize.height > 0, "size is empty");
        gifSize = parameterGifSize;
        this.quality=quality;
        backgroundColor = parameterBackgroundColor;
        loop = parameterLoop;
        EventBus.post("BeginMaker", null);
    }

    /**
     * 开始制作
     * @param parameterGifSize gif的大小
     * @param parameterBackgroundColor 背景颜色
     * @param maxSize 图小大小
     */
    public void beginWithScaledSize(MySize parameterGifSize, int quality,int parameterBackgroundColor,
                                    MySize maxSize,
                                    boolean parameterLoop) {
        // Any maxSize with a positive width makes generate shrink the GIF output; its actual
        // dimensions are not used as bounds.
        Preconditions.checkArgument(parameterGifSize != null && parameterGifSize.width >0 && parameterGifSize.height > 0, "size is empty");
        gifSize = parameterGifSize;
        this.quality=quality;
        backgroundColor = parameterBackgroundColor;
        this.maxSize = maxSize;
        loop = parameterLoop;
        EventBus.post("BeginMaker", null);
    }

    public void beginWithCallback(MySize origin,int quality,int backgroundColor,
                                  Background backgroundCallback, MySize compressSizeRatio, boolean canLoop) {
        // Set before delegating, because beginWithScaledSize does not touch drawCallback.
        drawCallback=backgroundCallback;
        beginWithScaledSize(origin,quality,backgroundColor,
                compressSizeRatio,canLoop);
    }

    public void beginWithDrawCallback(MySize parameterGifSize, int quality,Background drawCallback, float parameterQuality, boolean parameterLoop) {
        // Unlike the other begin methods, backgroundColor keeps its previous value, which is 0
        // (fully transparent) by default.
        Preconditions.checkArgument(parameterGifSize != null && parameterGifSize.width >0 && parameterGifSize.height > 0, "size is empty");
        gifSize = parameterGifSize;
        this.quality=quality;
        this.drawCallback = drawCallback;
        loop = parameterLoop;
        EventBus.post("BeginMaker", null);
    }


    /**
     * 关键方法：计算每一帧的时间与总时间。
     */
    public void calculateFrameTiming() {
        // Worked example: drawables with (totalDuration 1000, initialDelay 200) and (800, 0) give
        // a totalDuration of 1200.
        for (int i = 0; i < drawResources.size(); i++) {
            BaseFrameDrawable drawResource = drawResources.get(i);
            Preconditions.checkState(drawResource != null, "mydrawresource is null,index:"+i);
            //取出所有资源中最长的一个，作为totaltime
            int curTotal = drawResource.totalDuration + drawResource.initialDelay;
            if (totalDuration < curTotal) {
                totalDuration = curTotal;
            }
        }
        //分配资源时间
        for (int i = 0; i < drawResources.size(); i++) {
            BaseFrameDrawable drawResource = drawResources.get(i);
            // Every drawable is fitted to the shared total before any getFrameIndex call below, so
            // this pass has to run before the sampling loop.
            drawResource.adjustTiming(totalDuration);
        }
        // A static result gets one frame and a single delay of 0; frameTimes stays empty, so later
        // code must not index it in this case.
        if (totalDuration <= 0) {
            //静态图片
            frameCount = 1;
            frameDelays.add(0);
            return;
        }
        //记录每个资源的上一帧序号，初始都为-1，任一资源的序号改变时，帧数就+1。
        ArrayList<Integer> lastFrameIndexs = new ArrayList<Integer>(drawResources.size());
        for (int i = 0; i < drawResources.size(); i++) {
            lastFrameIndexs.add(-1);
        }
        int curFrameIndex = 0;
        // Trace with a 100 ms step, a total of 300, and one drawable whose index changes at 0 and
        // 200: frameTimes becomes [0, 200], the change at 200 adds a delay of 200, the tail adds
        // 100, and frameCount ends at 2.
        for (int curTime = 0; curTime < totalDuration; curTime += frameIntervalMs) {
            boolean same = true;
            for (int i = 0; i < drawResources.size(); i++) {
                BaseFrameDrawable drawResource = drawResources.get(i);
                int index = drawResource.getFrameIndex(curTime);
                if (index != lastFrameIndexs.get(i)) {
                    //序号改变了
                    same = false;
                    //记录某一个资源当前帧序号
                    lastFrameIndexs.set(i, index);
                }
            }
            if (!same) {
                int lastTime=0;
                //记录下一帧时间(frameDelays表示该图片的时间)
                if (frameTimes.size() > 0) {
                    lastTime=frameTimes.get(frameTimes.size() - 1);

                }
                // A frame's delay is only known once the next change is found, so each delay is
                // appended one step late and none is added for the first frame.
                int lastDelay = curTime -lastTime;
                if(curFrameIndex>0){

                    frameDelays.add(lastDelay);
                }
                //记录该帧的开始时间
                frameTimes.add(curTime);
                curFrameIndex++;
            }
        }
        // The last recorded frame lasts until totalDuration, which gives frameDelays exactly one
        // entry per frame time.
        if(frameTimes.size()>0){
            //最后一帧的时间
            int lastTime = totalDuration - frameTimes.get(frameTimes.size() - 1);
            frameDelays.add(lastTime);
        }
        frameCount = curFrameIndex;
    }

    /**
     * @param useSession 是否使用gif session
     */
    public void commit(final boolean useSession,final GenerateListener listener, Context context) {

       // Kept for createMediaFilePath when generate has to choose a file name.
       this.context=context;

        final long startTime = System.currentTimeMillis();
        if (useSession) {
            FrameDecoderDrawable.openScope();
        }

        // Throws on the caller's thread, before any worker thread is started.
        Preconditions.checkState(drawResources.size() > 0, "myDrawResources.size() <=0");
        // Drawables are sorted by ascending loopCount, so lower counts are drawn first and end up
        // underneath; Collections.sort is stable, so equal counts keep the order they were added
        // in.
        Collections.sort(drawResources, new Comparator<BaseFrameDrawable>() {
            @Override
            public int compare(BaseFrameDrawable dr1, BaseFrameDrawable dr2) {
                return Integer.valueOf(dr1.loopCount).compareTo(dr2.loopCount);
            }
        });
        final long sortEnd = System.currentTimeMillis();
        AppLog.debug("end-begcommit+Collections.sort",(sortEnd-startTime)+"");
        // All timing and encoding work runs here, so every listener callback arrives on this
        // worker thread, not on the caller's.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    listener.onBegin();
                    Log.e(logTag+"0000000","");
                    long ee = System.currentTimeMillis();
                    Log.d("end-begcommit+进入",(ee-sortEnd)+"");
                    calculateFrameTiming();

                    AppLog.debug("end-begcommit+calculateMinIntervalAndTotalTime",(System.currentTimeMillis()-ee)+"");
                    generate(null, listener);

                } catch (final Exception e) {
                    // On any exception, the partial output is deleted (the .tmp file for a GIF,
                    // the target for a PNG), and failure is reported with type PNG.
                    if(outputPath!=null) {
                        FileUtils.deleteFile(outputPath);
                        outputPath = null;
                    }
                    AppLog.errorWithThrowable(logTag, e);
                    if (listener != null) {
                        listener.onFinished(false, null, eGeneratePictureType.PNG, gifSize);
                    }

                }finally {
                    // The decoder scope is closed and CompleteMaker is posted whether generation
                    // succeeded, failed or threw.
                    if(useSession) {
                        FrameDecoderDrawable.closeFrontScope();
                    }
                    EventBus.post("CompleteMaker", null);

                }
            }
        });
        thread.start();

    }
     /**
      * Draws every drawable for one frame onto theCanvas in list order.
      */
     public void drawFrame(Canvas theCanvas, int frameIndex, float curTime, Bitmap buffer) {
        for (BaseFrameDrawable drawResource : drawResources) {
            RectF rect = clipRects.get(drawResource);
            Path thePath = clipPaths.get(drawResource);
            // When a drawable has both a clip path and a clip rect, only the path is applied.
            // save/restoreToCount keeps the clip from reaching later drawables, even if drawFrame
            // throws.
            if (rect != null || thePath != null) {
                int count = theCanvas.save();
                try {
                    if (thePath != null) {
                        theCanvas.clipPath(thePath);
                    } else {
                        theCanvas.clipRect(rect);
                    }
                    drawResource.drawFrame(frameIndex, curTime, buffer, theCanvas);
                } finally {
                    theCanvas.restoreToCount(count);
                }
            } else {
                drawResource.drawFrame(frameIndex, curTime, buffer, theCanvas);
            }
        }
    }

    /**
     * 将构建的数据，生成gif或图片（一帧的情况）
     * @param filePathToSave 保存路径，为空时自动生成
     * @param listener 回调
     * @return 返回生成文件的路径
     */
    public String generate(final String filePathToSave, final GenerateListener listener) throws Exception {
        long tt = System.currentTimeMillis();
        String gifFilePath = filePathToSave;


        // Needs calculateFrameTiming to have run first; with no delays the listener gets a failure
        // and null is returned.
        if (frameDelays.size() < 1) {
            AppLog.error(logTag, "mNextFramesShowDelayInMS.size() < 1");
            if (listener != null) {
                listener.onFinished(false, null, eGeneratePictureType.PNG, gifSize);
            }
            return null;
        }
        boolean ret = true;
        Bitmap buffer = Bitmap.createBitmap(gifSize.width, gifSize.height, Bitmap.Config.ARGB_8888);
        if (buffer == null) {
            AppLog.error(logTag, "bitmap == null+mGifSize.width:"+gifSize.width);
            if (listener != null) {
                listener.onFinished(false, null, eGeneratePictureType.PNG, gifSize);
            }
            AppLog.error(logTag,"OOM , failed to create bitmap for making gif");
            return null;
        }
        Canvas canvas = new Canvas(buffer);
        Bitmap disposal = null;
        // The single-image branch is taken only when there is at most one frame and isFlagExtra is
        // false; otherwise even one frame goes through the GIF encoder.
        if (frameCount <= 1&&!MySetting.getInstance().isFlagExtra()) {
            //生成图片
            buffer.eraseColor(backgroundColor);
            outputPath=filePathToSave;
            drawFrame(canvas, 0, 0, buffer);
            if(TextUtils.isEmpty(filePathToSave)) {
                //app内部拿图
                gifFilePath = FileUtils.createMediaFilePath(null, ".png", finished,context);
            }
            saveBitmap(buffer, gifFilePath);
            if (listener != null) {
                // Always reports 0 progress for the single image.
                listener.onProgress((float) 0 / frameCount);
            }
        } else {
            // 生成一个GIF文件
            String newFileTempPath;
            // The GIF is written to a ".tmp" file beside the target and renamed into place only
            // after the encoder has finished.
            if (TextUtils.isEmpty(filePathToSave)) {
                gifFilePath = FileUtils.createMediaFilePath(null, ".gif", finished,context);
                newFileTempPath = gifFilePath + ".tmp";
            } else {
                newFileTempPath = filePathToSave + ".tmp";
            }

            outputPath = newFileTempPath;//临时文件路径
            int width = gifSize.width;
            int height = gifSize.height;

            // Output bounds depend only on the frame count: 1024×1024 by default, 600×600 for 2–29
            // frames and 450×450 for 30 or more; for example, 30 frames shrink toward 450×450.
            if (maxSize != null && maxSize.width> 0) {
                MySize outputSize;
                outputSize = BitmapUtils.shrinkSize(gifSize, 1024, 1024);
                if (frameCount > 1 && frameCount < 30) {
                    outputSize = BitmapUtils.shrinkSize(gifSize, 600, 600);
                } else if (frameCount >= 30) {
                    outputSize = BitmapUtils.shrinkSize(gifSize, 450, 450);
                }
                width = outputSize.width;
                height = outputSize.height;
            }
            // The final 0 is the first-frame delay given to the native encoder.
            long ptr = beginGifWithSize(width, height, quality, backgroundColor, newFileTempPath,useAlpha,0);

            try {
                //变形的buffer
                if (height != gifSize.height || width != gifSize.width) {
                    disposal = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                Canvas canvas2 = null;
                if (disposal != null) {
                    canvas2 = new Canvas(disposal);
                }
                float dstWidth = width, dstHeight = height;
                RectF dst = new RectF(0, 0, dstWidth, dstHeight);
                Paint dstPaint = new Paint();
                // Anti-aliasing and bitmap filtering for the scaled copy are switched on only in
                // test mode.
                if (CacheDirs.isTestMode()) {
                    dstPaint.setAntiAlias(true); // 抗锯齿
                    dstPaint.setFilterBitmap(true); // 双线性过滤
                    PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG);
                    if(canvas2 != null) {
                        canvas2.setDrawFilter(pfd);
                    }
                    canvas.setDrawFilter(pfd);

                }
                //多帧时逐帧编码
                if (frameCount > 1) {
                    for (int i = 0; i < frameCount; i++) {
                        // Cancellation is checked before and after drawing each frame; it finishes
                        // the encoder, deletes the temp file and returns null without calling
                        // onFinished.
                        if (listener.isCancelled()) {
                            finishEncodeGif(ptr);
                            FileUtils.deleteFile(newFileTempPath);
                            return null;
                        }
                        long tt2=System.currentTimeMillis();
                        // Layer order for each frame: clear to transparent, then the optional
                        // drawCallback background, then the drawables at this frame's start time.
                        buffer.eraseColor(0);
                        if (drawCallback != null) {
                            drawCallback.draw(canvas, true);
                        }
                         float curTime = frameTimes.get(i);
                        Log.e("","" + i+"_"+curTime);
                        drawFrame(canvas, i, curTime, buffer);
                        if (listener.isCancelled()) {
                            finishEncodeGif(ptr);
                            FileUtils.deleteFile(newFileTempPath);
                            return null;
                        }

                        if (disposal == null) {
                            encodeFrame(buffer, i, ptr);
                        } else {
                            //bitmap resize切换过来的
                            disposal.eraseColor(backgroundColor);
                            canvas2.drawBitmap(buffer, null, dst, dstPaint);

                            encodeFrame(disposal, i, ptr);
                        }
                        if (listener != null) {
                            listener.onProgress((float) (i + 1) / frameCount);

                        }
                    }
                } else {

                    // This branch handles the single-frame GIF, which draws at time 0 without
                    // reading frameTimes, because that list is empty for static content.
                    if (drawCallback != null) {
                        drawCallback.draw(canvas, true);
                    } else {
                        buffer.eraseColor(0);
                    }

                    drawFrame(canvas, 0, 0, buffer);
                    if (disposal == null) {
                        encodeFrame(buffer, 0, ptr);
                    } else {
                        //bitmap resize切换过来的
                        disposal.eraseColor(backgroundColor);
                        canvas2.drawBitmap(buffer, null, dst, dstPaint);

                        encodeFrame(disposal, 0, ptr);
                    }

                    if (listener != null) {
                        listener.onProgress((float) 0 / frameCount);
                    }
                }

            } catch (Exception e) {
                ret = false;
                AppLog.errorWithThrowable(logTag, e);
            }
            // Runs after both a normal loop and a caught exception, so the native handle is always
            // finished on this path.
            finishEncodeGif(ptr);

            // If a file already exists at the target, a freshly generated path is used instead,
            // even when the caller supplied filePathToSave, and the temp file is renamed there.
            if(FileUtils.isReadableFile(gifFilePath)) {
                gifFilePath = FileUtils.createMediaFilePath(null, ".gif", finished,context);
            }
            FileUtils.renameFile(new File(newFileTempPath), new File(gifFilePath));
        }

        if (listener != null) {
            //回调
            if(ret == false){
                FileUtils.deleteFile(gifFilePath);
            }
            Log.e("end-begcommit+play",""+(System.currentTimeMillis()-tt));
            Log.e(logTag,"succ"+ret+"_path:"+gifFilePath);
            listener.onFinished(ret, gifFilePath, frameCount > 1 ? eGeneratePictureType.Gif : eGeneratePictureType.PNG, gifSize);
        }

        // Only the full-size buffer is handed to BitmapPool.
        BitmapPool.addToPool(buffer);

        return gifFilePath;
    }

    /**
     * 编码一帧，延迟取自frameDelays，默认100ms
     * @param buffer 帧图像
     * @param index 帧序号
     * @param ptr 编码器句柄
     */
    public void encodeFrame(Bitmap buffer, int index, final long ptr) {
        // Uses the delay at this frame's index in frameDelays, or 100 ms when the list has no
        // entry at that index.
        int frameDelayMS = 100;
        if (frameDelays.size() > index) {
            frameDelayMS = frameDelays.get(index);
        }
        encodeGifFrame(ptr, buffer, frameDelayMS);
    }
    public void saveBitmap(Bitmap bitmap, String filePath) {
        BitmapUtils.saveAsPng(filePath, bitmap);
    }


}
