/*
 * Shows a Lottie composition by drawing bitmaps that a LottieBitmapQueue renders ahead, rather
 * than drawing vector content directly. The queue's frame listener hands each ready frame to
 * onFrameReady, which stores it, updates the frame counters, calls the queue's onSeekStart and
 * posts an invalidate. draw then stretches that bitmap over the canvas and calls onSeekEnd.
 * setFrameRange stores the range that start later passes to the queue.
 */
package video.lottie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import app.curve.RectUtils;
import app.render2.RenderBufferQueue;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.ThreadUtils;

public class LottieVideoDrawable extends LottieDrawable {

    public LottieBitmapQueue renderer;
    public Rect boundsRect = new Rect();
    public long lastFrameTime=0L;
    public long startFrame,endFrame;

    public LottieVideoDrawable(LottieComposition composition, boolean high_quality,boolean transparent) {
        super(true);
        renderer = new LottieBitmapQueue(composition,high_quality,transparent);
        setComposition(composition);
        renderer.addFrameListener(new RenderBufferQueue.FrameListener() {
            @Override
            public void onFrame(long index, Bitmap bitmap) {
                onFrameReady(index, bitmap);
            }
        });
    }

    @Override
    public void applyBounds(@NonNull Rect bounds) {
        super.applyBounds(bounds);
        // renderer is null for any call made before the constructor assigns it; dropping
        // currentBitmap leaves draw blank until the next frame arrives.
        if (renderer != null) {
            renderer.onBoundsChanged(bounds);
            currentBitmap=null;
        }
    }

    @Override
    public void applyBounds(RectF bounds) {
        super.applyBounds(bounds);
        if (renderer != null) {
            renderer.onBoundsChanged(RectUtils.toRect(bounds));
            currentBitmap=null;
        }
    }

    public Bitmap currentBitmap;

    public void onFrameReady(long frameIndex, Bitmap bitmap) {
        currentBitmap = bitmap;
        // The queue's index is clamped to the composition's frame range before it becomes
        // currentFrame.
        int frame = (int) composition.clampFrame(frameIndex);
        composition.notifyFrame(frame);
        renderer.onSeekStart();
        currentFrame = frame;

        if (lastFrameTime != 0) {
            System.currentTimeMillis();
        }
        lastFrameTime = System.currentTimeMillis();

        // The redraw is posted to the UI thread whichever thread delivers the frame.
        ThreadUtils.runOnUiThread(
                () -> invalidateSelf()
        );
    }

    public Rect dstRect = new Rect();
    public long currentFrame = 0;
    public Rect srcRect = new Rect();

    public void pause() {
        renderer.restart();
    }

    public void setFrameRange(long begin,long end,long target) {
        startFrame=begin;
        endFrame=end;
        renderer.setRangeAndPosition(begin,end,target);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        try {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                srcRect.set(0,0,currentBitmap.getWidth(),currentBitmap.getHeight());
                canvas.drawColor(Color.TRANSPARENT);
                // The whole bitmap is stretched over the full canvas rather than the drawable
                // bounds, using BitmapUtils.nearestPaint.
                dstRect.set(0,0,canvas.getWidth(),canvas.getHeight());
                canvas.drawBitmap(currentBitmap, srcRect, dstRect, BitmapUtils.nearestPaint);
            }
            composition.setDrawnFrame((int) currentFrame);
        } catch (Exception e) {
            AppLog.errorThrowableOnly(e);
        }
        // Runs even when drawing throws, pairing with the onSeekStart call made in onFrameReady.
        renderer.onSeekEnd();
    }

    @Override
    public int getCurrentFrame() {
        return (int) currentFrame;
    }

    @Override
    public void start() {
        AppLog.error("VideoDrawble","start，begin:%d,end:%d",startFrame,endFrame);
        synchronized (this) {
            // Uses the range last stored by setFrameRange; before any such call both ends are 0.
            renderer.reinitRange(startFrame, endFrame);
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            renderer.stop();
        }
    }

    @Override
    public void restart() {
        renderer.restart();
        super.restart();
    }
}
