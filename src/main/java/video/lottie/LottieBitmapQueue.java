/*
 * Fills a RenderBufferQueue with frames of a Lottie composition. The constructor sizes the queue
 * from the composition bounds and frame count, and renderFrame draws one frame into a supplied
 * bitmap through the composition's drawable. Each draw holds the composition's monitor and sits
 * between onRenderStart and onFrameRendered calls to the composition's render observers. The
 * composition's frame duration sets the frame delay and feeds isBufferFull.
 */
package video.lottie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.render2.RenderBufferQueue;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;

public class LottieBitmapQueue extends RenderBufferQueue {

    public final LottieComposition composition;

    //是否透明背景
    public final boolean transparent;

    public LottieBitmapQueue(LottieComposition composition, boolean high_quality, boolean transparent) {
        composition.setInvalidateEnabled(false);
        this.transparent = transparent;
        this.composition = composition;
        RectF bounds = composition.getBounds();
        // Width and height are the bounds truncated to int, and frames run from 0 to the duration
        // in frames with a count of 8. The format is ARGB_8888 for high quality, otherwise
        // RGB_565, which has no alpha channel.
        initialize((int) bounds.width(), (int) bounds.height(), 0, (long) composition.getDurationFrames(), 8
                , high_quality
                        ?
                        Bitmap.Config.ARGB_8888
                        :
                        Bitmap.Config.RGB_565);
    }

    @Override
    public void onBeforeRender() {
        super.onBeforeRender();
    }

    @Override
    public void onRenderExit() {
        super.onRenderExit();
    }

    @Override
    public void onRenderStart() {
        super.onRenderStart();
    }

    /**
     * Does nothing here; the render observers notified inside renderFrame receive each finished
     * frame.
     */
    @Override
    public void onFrameRendered(long frameIndex, Bitmap bitmap) {
    }

    @Override
    public void initialize(int input_width, int input_height, long input_begin, long input_end, int count, Bitmap.Config config) {
        super.initialize(input_width, input_height, input_begin, input_end, count, config);
    }

    /**
     * 将指定帧渲染到bitmap，成功返回0，失败返回-1
     */
    @Override
    public int renderFrame(Bitmap bitmap, long frameIndex, int input_width, int input_height, CancelFlag error_string) {
        // A missing drawable or a recycled bitmap returns -1 at once; a released composition
        // returns 0 without drawing.
        if (composition.drawable == null) {
            AppLog.error("VideoEditorRenderBufferQueue", "null lottie drawable");
            return -1;
        }
        if (bitmap.isRecycled()) {
            return -1;
        }
        Canvas mCanvas = new Canvas(bitmap);
        if (composition.isReleased()) {
            return 0;
        }

        if (bitmap.isRecycled()) {
            AppLog.error("VideoEditorRenderBufferQueue", "recycled bitmap for render,frameIndex:%d", frameIndex);
            return -1;
        }

        long begin = System.currentTimeMillis();
        synchronized (composition) {//同步,避免被多个线程同时占用
            // ret is read once under the lock and not changed afterwards, so a released
            // composition skips observers and drawing together.
            boolean ret = composition.isReleased();
            if (!ret) {
                composition.getRenderObservers().forEach(
                        input -> input.onRenderStart((int) frameIndex)
                );
            }

            int support_err_count = 0;//这里需要捕获渲染错误,出错时最多重试一次
            // A RenderInitializationException returns -1 at once; any other exception is logged
            // and the draw is tried again, for two attempts in all.
            while (!ret && support_err_count < 2) {
                try {
                    composition.drawable.renderFrame(
                            mCanvas,
                            bitmap,
                            frameIndex,
                            BitmapUtils.matrix,
                            BitmapUtils.matrix4,
                            error_string,
                            transparent
                    );
                    break;
                } catch (LottieDrawable.RenderInitializationException e) {
                    AppLog.errorWithThrowable("VideoEditorRenderBufferQueue", e);
                    return -1;//这个错误交由外层处理
                } catch (Exception e2) {
                    AppLog.errorWithThrowable("VideoEditorRenderBufferQueue", e2);
                    support_err_count++;
                }
            }

            // Observers get onFrameRendered after a successful draw and after the second caught
            // failure alike.
            if (!ret) {
                composition.getRenderObservers().forEach(
                        input -> input.onFrameRendered((int) frameIndex, bitmap)
                );
            }
        }
        AppLog.debug("VideoEditorRenderBufferQueue","render ae bitmap consumed:%d ms",System.currentTimeMillis()-begin);
        return 0;
    }

    @Override
    public long getFrameDelay(long frameIndex) {
        return composition.getFrameDuration();
    }

    @Override
    public long frameDuration() {
        return composition.getFrameDuration();
    }

    @Override
    public boolean isBufferFull() {
        int queue_count = getReadyCount();
        int duration=(int) composition.getFrameDuration();
        if(duration==0){
            return true;
        }
        // With avgRenderTime 100 and a frame duration of 33, integer division gives 3, so the
        // queue counts as full at 5 ready frames, or when the ready count reaches bufferCount. A
        // zero duration returns true above to avoid dividing by zero.
        return queue_count >= avgRenderTime / duration + 2
                || bufferCount == queue_count;
    }

    @Override
    public Bitmap getCachedBitmap(long frameIndex) {
        return null;
    }

    @Override
    public void notifyFrameListeners(long frameIndex) {
        super.notifyFrameListeners(frameIndex);
    }
}
