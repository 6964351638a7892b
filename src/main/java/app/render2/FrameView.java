/*
 * A Drawable that plays frames from a decoder. The constructor allocates a bitmap at the decoder's
 * downsampled size, builds a GifRenderQueue over all frames and subscribes renderListener. For
 * each delivered frame, the listener calls awaitFrameDrawn, stretches the frame into frameBitmap
 * under that bitmap's lock and posts invalidateSelf to the main thread. draw() then scales
 * frameBitmap into bounds and calls onFrameDrawn on the queue, pairing with that wait. Playback
 * calls (start, stop, seek, ranges, pause) forward to the queue, and destroy() tears down the
 * queue, decoder and bitmap once, guarded by recycled.
 */
package app.render2;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.drawable.BitmapSizeUtils;
import app.gif.frame.FrameCollectionDrawable;
import app.lorrelin.GifFrameCache;

import com.elrirel.data.MySize;

import java.util.Locale;

import layout.mydrawbles.GifInfoHandle;

import pl.droidsonroids.gif.ScopedAnimation;

/**
 * Draws frames that the render queue delivers into one reused bitmap. Calls to isAnimating(), release() and
 * setAnimating() map to the animating flag, destroy() and start/stop.
 */
public class FrameView extends Drawable implements Animatable, ScopedAnimation {
    /**
     * Shared by every instance; runOnMainThread posts through it when called off the main thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filter built from tintList and tintMode
     */
    public PorterDuffColorFilter tintFilter;
    /**
     * Tint colors
     */
    public ColorStateList tintList;
    /**
     * Tint blending mode
     */
    public PorterDuff.Mode tintMode;
    /**
     * Destination rectangle for draw(), copied in onBoundsChange.
     */
    public final Rect bounds;
    /**
     * Used both by draw() and by renderListener when copying frames into frameBitmap, so alpha and
     * filter flags set here affect both.
     */
    public final Paint paint;
    public final String tag;
    public boolean pending;
    /**
     * When true, setVisible leaves playback untouched; the one-argument constructor passes true.
     */
    public boolean ignoreVisibility;
    /**
     * Volatile because releaseResources nulls it while other threads read it; the constructor and
     * stop() also lock on the instance.
     */
    public volatile pl.droidsonroids.gif.FrameDecoder gifInfo;
    /**
     * Written by the frame-delivery thread and recycled by destroy(), both while holding this
     * bitmap's monitor; a successor FrameView may take it over.
     */
    public Bitmap frameBitmap;
    /**
     * Covers the whole frameBitmap, so draw() scales the full buffer into bounds.
     */
    public Rect srcRect;
    /**
     * Created only when the constructor gets a decoder and nulled by releaseResources; readers
     * copy it to a local before use.
     */
    public volatile GifRenderQueue loader;
    /**
     * Only setAnimating writes it after construction; start() and stop() leave it unchanged.
     */
    public volatile boolean animating;
    /**
     * Intrinsic sizes are the decoder's full size, not the downsampled bitmap size, so a sampled
     * bitmap is stretched back up when drawn.
     */
    public int intrinsicWidth;
    public int intrinsicHeight;
    /**
     * Set once by destroy(); stop(), refresh(), setCurrentFrame() and isRunning() check it.
     */
    public volatile boolean recycled;
    /**
     * While true, start() does nothing.
     */
    public volatile boolean paused;
    /**
     * Optional hook; when set, draw() shows its returned bitmap instead of frameBitmap.
     */
    public FrameProcessor frameProcessor;

    /**
     * Called by stop() after the queue stops and before the decoder saves its remainder.
     */
    private void onStop() {
    }

    /**
     * Divides the height by getSampleSize using BitmapSizeUtils.ceilDiv, giving the size the
     * constructor allocates and checks when reusing a bitmap.
     */
    public static int scaledHeight(pl.droidsonroids.gif.FrameDecoder info) {
        return BitmapSizeUtils.ceilDiv(info.getHeight(), getSampleSize(info));
    }

    /**
     * Only GifInfoHandle and FrameCollectionDrawable decoders are downsampled, against the cache's
     * maximum frame size capped at 1024 per side. For example, a cache maximum of 2000x800 becomes
     * a 1024x800 target. Other decoders get 1.
     */
    public static int getSampleSize(pl.droidsonroids.gif.FrameDecoder info) {
        if (info instanceof GifInfoHandle || info instanceof FrameCollectionDrawable) {
            MySize maxSize = GifFrameCache.getMaxFrameSize();
            int w = Math.min(maxSize.width, 1024);
            int h = Math.min(maxSize.height, 1024);
            return BitmapSizeUtils.computeInSampleSize(info.getWidth(), info.getHeight(), w, h);
        }
        return 1;
    }

    public static int scaledWidth(pl.droidsonroids.gif.FrameDecoder info) {
        return BitmapSizeUtils.ceilDiv(info.getWidth(), getSampleSize(info));
    }


    /**
     * Runs the task inline on the main thread. From any other thread it is posted and runs after
     * this returns.
     */
    public static void runOnMainThread(final Runnable task) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            task.run();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        }
    }

    /**
     * 停止渲染线程,并且释放gifInfo
     */
    private void releaseResources() {
        // Logs only when teardown takes more than 20 ms.
        long startTime = System.currentTimeMillis();
        // The queue built over this decoder is stopped and shut down before the decoder itself is
        // recycled.
        if (this.loader != null) {
            this.loader.stop();
            this.loader.shutdown();
            this.loader = null;
        }
        if (this.gifInfo != null) {
            this.gifInfo.recycle();
            this.gifInfo = null;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > 20L) {
            Log.d("Gifdrawable", "shutdown -> TimeConsumed:" + elapsed);
        }
    }

    /**
     * Looks up the color for the drawable's current state, with 0 when no state matches. Returns
     * null unless both list and mode are set, and that disables tinting in draw().
     */
    private PorterDuffColorFilter createTintFilter(ColorStateList tint, PorterDuff.Mode mode) {
        if (tint != null && mode != null) {
            int color = tint.getColorForState(this.getState(), 0);
            return new PorterDuffColorFilter(color, mode);
        }
        return null;
    }

    /**
     * Runs on the thread the queue delivers frames on. It reads frameBitmap and loader once, so a
     * concurrent destroy() that nulls them does not change them mid-call.
     */
    public RenderBufferQueue.FrameListener renderListener = new RenderBufferQueue.FrameListener() {
        @Override
        public void onFrame(final long time, final Bitmap frame) {
            Bitmap bitmap = frameBitmap;
            GifRenderQueue queue = loader;
            if (bitmap == null || bitmap.isRecycled() || queue == null) {
                return;
            }
            // Pairs with the onFrameDrawn call that draw() makes after each draw.
            queue.awaitFrameDrawn();
            // destroy() recycles this bitmap under the same monitor, so the recycled check must be
            // repeated after the lock is taken.
            synchronized (bitmap) {
                if (bitmap.isRecycled()) {
                    return;
                }
                // Clears to transparent so transparent areas of the new frame do not show the
                // previous one.
                bitmap.eraseColor(0);
                Canvas canvas = new Canvas(bitmap);
                // 拉伸绘制
                canvas.drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            }

            // invalidateSelf is routed to the main thread because this callback runs off it.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    invalidateSelf();
                }
            });
        }
    };

    @Override
    public boolean isAnimating() {
        return this.animating;
    }

    @Override
    public void release() {
        this.destroy();
    }

    @Override
    public void setAnimating(boolean animate) {
        // Setting the same value again does nothing, so start() or stop() is not repeated.
        if (animate == this.animating) {
            return;
        } else {
            this.animating = animate;

            if (animate) {
                this.start();
            } else {
                this.stop();
            }
        }
    }

    /**
     * Creates no decoder, queue or bitmap and is not registered with FrameDecoderDrawable, so
     * draw() returns at once and isRunning() is false.
     */
    public FrameView() {
        this.tag = "Gifdrawable";
        this.bounds = new Rect();
        this.paint = new Paint();
        this.pending = false;
    }

    public FrameView(pl.droidsonroids.gif.FrameDecoder info) {
        this(info, null, true);
    }

    /**
     * Registers with FrameDecoderDrawable before anything else; destroy() or finalize()
     * unregisters. previous may donate its bitmap.
     */
    public FrameView(pl.droidsonroids.gif.FrameDecoder gifInfo, FrameView previous, boolean ignoreVisibility) {
        this.tag = "Gifdrawable";
        this.bounds = new Rect();
        this.paint = new Paint();
        this.animating = false;
        this.recycled = false;
        this.pending = false;
        // Paired with FrameDecoderDrawable.unregister(this) in destroy() and finalize().
        pl.droidsonroids.gif.FrameDecoderDrawable.register(this);
        this.ignoreVisibility = ignoreVisibility;

        this.gifInfo = gifInfo;
        if (this.gifInfo != null) {

            if (gifInfo != null) {
                gifInfo.getType();
            }
            Bitmap reusedBitmap = null;
            // The previous bitmap is taken only if the previous decoder is not recycled and the
            // bitmap already has the new scaled size exactly. Nulling previous.frameBitmap keeps a
            // later previous.destroy() from recycling the bitmap now owned here.
            if (previous != null) {
                synchronized (previous.gifInfo) {
                    if (!previous.gifInfo.isRecycled()) {
                        Bitmap previousBitmap = previous.frameBitmap;
                        if (previousBitmap != null && previousBitmap.getHeight() == scaledHeight(this.gifInfo) && previous.frameBitmap.getWidth() == scaledWidth(this.gifInfo)) {
                            previous.releaseResources();
                            reusedBitmap = previous.frameBitmap;
                            previous.frameBitmap = null;
                            // Cleared so the old animation's last frame is not shown before the
                            // first new frame arrives.
                            reusedBitmap.eraseColor(0);
                        }
                    }
                }
            }
            if (reusedBitmap == null) {
                this.frameBitmap = Bitmap.createBitmap(scaledWidth(this.gifInfo), scaledHeight(this.gifInfo), Bitmap.Config.ARGB_8888);
            } else {
                this.frameBitmap = reusedBitmap;
            }
            this.srcRect = new Rect(0, 0, this.frameBitmap.getWidth(), this.frameBitmap.getHeight());
            this.intrinsicWidth = this.gifInfo.getWidth();
            this.intrinsicHeight = this.gifInfo.getHeight();
            this.loader = new GifRenderQueue(this.gifInfo);
            this.loader.addFrameListener(this.renderListener);
            // The initial range runs from 0 to the decoder's frame count.
            this.loader.setRange(0, this.gifInfo.getNumberOfFrames());
        }
        if (this.gifInfo == null) {
            Log.d("", "");
        }
    }

    /**
     * On every path where a queue exists, onFrameDrawn is called, including when there is no
     * bitmap and when drawing throws, so the listener's wait always gets its signal.
     */
    @Override
    public void draw(Canvas canvas) {
        Bitmap current = this.frameBitmap;
        if (current == null || current.isRecycled()) {
            if (this.loader != null) {
                this.loader.onFrameDrawn();
            }
            return;
        }
        Bitmap bitmap = this.frameBitmap;
        if (bitmap == null) {
            if (this.loader != null) {
                this.loader.onFrameDrawn();
            }
        } else {
            try {
                boolean needsColorChanges = false;
                // Tint is used only when no explicit color filter is set. It is installed for this
                // one draw and removed afterwards, so getColorFilter() keeps returning null.
                if (this.tintFilter != null && this.paint.getColorFilter() == null) {
                    this.paint.setColorFilter(this.tintFilter);
                    needsColorChanges = true;
                } else {
                    needsColorChanges = false;
                }
                Bitmap output = bitmap;
                FrameProcessor processor = this.frameProcessor;
                if (processor != null) {
                    // srcRect still matches frameBitmap, so a processor's output is cropped or
                    // scaled on that basis.
                    output = processor.process(this.getCurrentFrameIndex(), bitmap);
                }
                canvas.drawBitmap(output, this.srcRect, this.bounds, this.paint);
                if (needsColorChanges) {
                    this.paint.setColorFilter(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (this.loader != null) {
                    this.loader.onFrameDrawn();
                }

            }
        }
    }

    /**
     * 获取当前绘制的是第几帧
     */
    public int getCurrentFrameIndex() {
        // The queue position is cast to int; the result is 0 when there is no queue.
        return this.loader != null ? (int) this.loader.getPosition() : 0;
    }

    public pl.droidsonroids.gif.FrameDecoder getGifInfo() {
        return this.gifInfo;
    }


    /**
     * Unregisters and then destroys; destroy() only unregisters again if it has not already run.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        pl.droidsonroids.gif.FrameDecoderDrawable.unregister(this);
        this.destroy();
    }

    /**
     * Goes back to the start of the current range, not necessarily frame 0.
     */
    public void rewind() {
        if (this.loader != null) {
            this.loader.seekTo(this.loader.rangeStart);
        }
    }

    @Override
    public int getAlpha() {
        return this.paint.getAlpha();
    }

    @Override
    public ColorFilter getColorFilter() {
        return this.paint.getColorFilter();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        // Returns -2 (PixelFormat.TRANSPARENT) when the decoder reports it is not opaque or alpha
        // is below 255, otherwise -1 (PixelFormat.OPAQUE). Without a decoder and at full alpha it
        // reports opaque.
        return this.gifInfo != null && !this.gifInfo.isOpaque() || this.paint.getAlpha() < 255 ? -2 : -1;
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        RenderBufferQueue queue = this.loader;
        return !this.recycled && queue != null && queue.isRunning();
    }

    @Override
    public boolean isStateful() {
        // Reporting stateful when the tint list is stateful makes the framework call
        // onStateChange, which rebuilds tintFilter.
        return super.isStateful() || this.tintList != null && this.tintList.isStateful();
    }

    /**
     * Runs once. The bitmap is recycled under its monitor so that a listener in the middle of a
     * copy finishes first.
     */
    public void destroy() {
        if (!this.recycled) {
            pl.droidsonroids.gif.FrameDecoderDrawable.unregister(this);
            this.recycled = true;
            this.releaseResources();
            Bitmap bitmap = this.frameBitmap;
            if (bitmap != null) {
                synchronized (bitmap) {
                    bitmap.recycle();
                }
                this.frameBitmap = null;
            }
        }

    }

    /**
     * Drops queued frames without restarting, unlike refresh().
     */
    public void clearFrames() {
        this.loader.clearQueues();
    }

    /**
     * Drops the frames already rendered and renders again from the current position, so that a
     * change in what the frame handler draws is shown.
     */
    public void refresh() {
        if (!this.recycled && this.loader != null) {
            this.loader.clearQueues();
            this.loader.restart();
        }
    }

    public void restartAnimation() {
        // Since start() is skipped while paused, a paused drawable ends this call stopped.
        this.stop();
        this.start();
    }

    /**
     * Negative positions throw. The position goes through gifInfo.getFrameIndexAt before it reaches the queue.
     */
    public void seekTo(@IntRange(from = 0L, to = 9223372036854775807L) long position) {
        if (position < 0L) {
            throw new IllegalArgumentException("Position is not positive");
        } else {
            // The decoder converts the position to a frame index, and that index is what the queue
            // seeks to.
            long target = this.gifInfo.getFrameIndexAt(position);
            if (this.loader != null) {
                this.loader.seekTo(target);
            }

        }
    }

    @Override
    public void onBoundsChange(Rect rect) {
        this.bounds.set(rect);
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Returns true whenever a tint is configured, requesting a redraw even if the resolved
        // color did not change.
        if (this.tintList != null && this.tintMode != null) {
            this.tintFilter = this.createTintFilter(this.tintList, this.tintMode);
            return true;
        } else {
            return false;
        }
    }

    public void seekToFrame(@IntRange(from = 0L, to = 2147483647L) int frameIndex) {
        if (frameIndex < 0) {
            throw new IndexOutOfBoundsException("Frame index is not positive");
        } else {
            // Converts the index to the frame's start time; seekTo then converts it back to an
            // index with getFrameIndexAt.
            this.seekTo(this.gifInfo.getFrameStartTime(frameIndex));
        }
    }

    /**
     * Clamps to getNumberOfFrames() - 1; for example, index 10 with getNumberOfFrames() of 5 seeks to 4. Does nothing when
     * recycled, unloaded, or when getNumberOfFrames() is 0 or less.
     */
    public void setCurrentFrame(@IntRange(from = 0L, to = 2147483647L) int frameIndex) {
        if (frameIndex < 0) {
            throw new IndexOutOfBoundsException("Frame index is not positive");
        } else if (!this.recycled && this.loader != null && this.gifInfo != null) {
            int frameCount = this.gifInfo.getNumberOfFrames();
            if (frameCount > 0) {
                this.loader.seekWithinRange(Math.min(frameIndex, frameCount - 1));
            }

        }
    }

    public void setFrameProcessor(FrameProcessor processor) {
        // Takes effect on the next draw; nothing is invalidated here.
        this.frameProcessor = processor;
    }

    public void setTimeRange(long start, long end) {
        // Passes the values straight to the queue.
        this.loader.setRange(start, end);
    }

    @Override
    public void setAlpha(@IntRange(from = 0L, to = 255L) int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setBounds(Rect rect) {
        super.setBounds(rect);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter filter) {
        this.paint.setColorFilter(filter);
    }

    @Override
    @Deprecated
    public void setDither(boolean dither) {
        this.paint.setDither(dither);
        this.invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        this.paint.setFilterBitmap(filter);
        this.invalidateSelf();
    }

    @Override
    public void setTintList(ColorStateList tint) {
        // A null list makes createTintFilter return null, which turns tinting off.
        this.tintList = tint;
        this.tintFilter = this.createTintFilter(tint, this.tintMode);
        this.invalidateSelf();
    }

    @Override
    public void setTintMode(@NonNull PorterDuff.Mode mode) {
        this.tintMode = mode;
        this.tintFilter = this.createTintFilter(this.tintList, mode);
        this.invalidateSelf();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Playback reacts only when ignoreVisibility is false. Showing with restart does stop then
        // start, and an actual change to visible starts again. An actual change to hidden stops.
        // The value returned is the superclass's result.
        boolean changed = super.setVisible(visible, restart);
        if (!this.ignoreVisibility) {

            if (visible) {
                if (restart) {
                    this.restartAnimation();
                }

                if (changed) {
                    this.start();
                }
            } else if (changed) {
                this.stop();
            }
        }

        return changed;
    }

    @Override
    public void start() {
        // Restarts the queue unless paused; the animating flag is not touched.
        if (!this.paused && this.loader != null) {
            this.loader.restart();
        }

    }

    @Override
    public void stop() {
        if (!this.recycled) {
            // gifInfo is read once and checked again under its lock, so info.saveRemainder() is skipped if the
            // drawable was recycled or switched gifInfo meanwhile.
            pl.droidsonroids.gif.FrameDecoder info = this.gifInfo;
            RenderBufferQueue queue = this.loader;
            // The queue is stopped before the decoder saves its remainder.
            if (queue != null) {
                queue.stop();
            }

            this.onStop();
            if (info != null) {
                synchronized (info) {
                    if (!this.recycled && info == this.gifInfo && !info.isRecycled()) {
                        info.saveRemainder();
                    }
                }
            }
        }
    }

    public void setFrameRange(int start, int end) {
        if (this.loader != null) {
            // While paused nothing advances on its own, so the view also moves to the range's
            // start frame; setCurrentFrame clamps it to the frame count.
            if (this.paused) {
                this.loader.setRange(start, end);
                this.setCurrentFrame(start);
            } else {
                this.loader.setRange(start, end);
            }

        }
    }

    @Override
    public String toString() {
        // Reports the decoder's full size and frame count, not the sampled bitmap size.
        return String.format(Locale.ENGLISH, "GIF: size: %dx%d, frames: %d", this.gifInfo.getWidth(), this.gifInfo.getHeight(), this.gifInfo.getNumberOfFrames());
    }

    public void setListener(FrameHandler handler) {
        if (this.loader != null) {
            // The handler goes to the queue's setFrameListener, a different call from the
            // addFrameListener used for renderListener.
            this.loader.setFrameListener(handler);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Clearing paused does not resume playback; start() has to be called.
        if (paused && this.isRunning()) {
            this.stop();
        }

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    /**
     * Called from draw() with the current frame index and frameBitmap. The returned bitmap is
     * drawn using srcRect, which is sized to frameBitmap.
     */
    public interface FrameProcessor {
        Bitmap process(int index, Bitmap bitmap);
    }

}
