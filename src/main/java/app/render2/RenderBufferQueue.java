package app.render2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Choreographer;

import app.lorrelin.BitmapPool;
import app.lorrelin.GifFrameCache;

import cancel.CancelChecker;

import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import com.elrirel.utils.CancelFlag;

/**
 * Abstract buffered render queue that drives animated frame playback via
 * {@link Choreographer} while a dedicated background render thread pre-fills pending frames.
 *
 * <h3>Architecture</h3>
 * <pre>
 *  Background render thread
 *      ↓  renderFrame()          — implemented by subclass
 *      ↓  readyFrames            — frames queued for display
 *
 *  Choreographer callback
 *      ↓  doFrame()              — registered via frameTask
 *      ↓  frameBitmap            — compose scaled frame onto this
 *      → notifyFrameListeners()  — callbacks
 * </pre>
 *
 * <p>A {@link Frame} stores the rendered bitmap, its timestamp, display delay, and a
 * {@link CancelFlag} that is set when the frame becomes stale (e.g. after the queue is refilled).
 * Frames whose state is cancelled are discarded rather than displayed.</p>
 *
 * <h3>Scaled frames</h3>
 * <p>Frame bitmaps are limited to {@link GifFrameCache#getMaxFrameSize()}.
 * {@link #scaledWidth}/{@link #scaledHeight} hold the clamped output size.
 * Each rendered frame is drawn into {@link #renderBitmap} first and
 * then scaled-drawn (with {@link BitmapUtils#smoothPaint}) into the frame's own bitmap.</p>
 *
 * <h3>Thread safety</h3>
 * <p>All queue state is protected by {@code lock}.  {@code frameBitmap} access is additionally
 * protected by {@code bitmapLock}.</p>
 */
public abstract class RenderBufferQueue implements Choreographer.FrameCallback, Handler.Callback {

    //<editor-fold desc="Statics">
    /** Shared anti-aliasing paint used when scaling frames into {@code frameBitmap}. */
    public static Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        // Filtering and dithering smooth out the scaled draw of frame bitmaps into frameBitmap in
        // doFrame.
        framePaint.setFilterBitmap(true);
        framePaint.setDither(true);
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
    //</editor-fold>

    //<editor-fold desc="Fields">

    public int bufferCount = 8;

    /**
     * Nothing in this class reads or writes this flag.
     */
    public volatile boolean pendingFlag = false;

    /** Runnable posted to {@link ThreadUtils} to remove a Choreographer callback. */
    public Runnable removeFrameTask = new Runnable() {
        @Override
        public void run() {
            // The callback must be removed on the thread that posted it, so this runs through
            // ThreadUtils.post.
            Choreographer.getInstance().removeFrameCallback(RenderBufferQueue.this);
        }
    };
    /** Handler that receives the retry messages processed by {@link #handleMessage}. */
    public Handler handler = null;
    /** Optional cancellation checker that prevents deferred actions from executing. */
    public CancelChecker cancelChecker;

    /** Weighted average render time in ms. */
    public int avgRenderTime = 0;

    /** Whether playback and rendering are active. */
    public volatile boolean running = true;
    /** Epoch-ms timestamp of the last Choreographer tick that drew a frame. */
    public long lastFrameTime;
    /** Epoch-ms timestamp at which the current seek started. */
    public long pauseTime;

    // When render bitmap size is larger than the maximum size of GIF frame,
    // the frame will be scaled to scaledWidth and scaledHeight.
    public int bufferWidth;
    public int bufferHeight;
    public int scaledWidth;
    public int scaledHeight;

    /** The bitmap the current frame is composited into and handed to listeners. */
    public Bitmap frameBitmap;
    /** The bitmap currently being filled by the background render thread. */
    public Bitmap renderBitmap;
    /** The render bitmap the render thread is drawing into outside the lock, or {@code null}. */
    private Bitmap renderingBitmap;
    /**
     * Frame position a seek is waiting for, or {@code -1} if no seek is pending.
     * Written by {@link #seekWithinRange(long)} and read by the background render
     * thread inside {@link #renderNextFrame()}.
     */
    public volatile long seekTarget = -1;

    /** First frame timestamp of the current playback range (inclusive). */
    public long rangeStart = 0;
    /** Last frame timestamp + 1 of the current playback range (exclusive). */
    public long rangeEnd = 0;
    public Bitmap.Config bitmapConfig;
    public boolean initialized = false;
    public int maxBufferCount = 8;
    /** All registered frame-step listeners. */
    public List<FrameListener> frameListeners = new ArrayList<>();
    /** Frames rendered and ready to be composited onto {@link #frameBitmap}. */
    public List<Frame> readyFrames = new ArrayList<>();
    /** Frames that have not yet been rendered by the background thread. */
    public List<Frame> pendingFrames = new ArrayList<>();
    /** Position from which the pending frames are filled. */
    public volatile long currentPosition;
    /** Lock protecting {@link #frameBitmap}. */
    public Object bitmapLock = new Object();
    /** True between {@link #onSeekStart()} and {@link #onSeekEnd()}; {@link #doFrame} then holds the current frame. */
    public AtomicBoolean seeking = new AtomicBoolean(false);
    /** Dedicated background thread that renders {@link #pendingFrames} via {@link #renderNextFrame()}. */
    public Thread renderThread;

    /** Lock guarding the queue state. */
    public Object lock = new Object();

    /** True while {@link #deferredAction} waits to run. */
    public boolean actionPending = false;

    /** Action run by {@link #handleMessage} once the buffer is full or the retries are used up. */
    public Runnable deferredAction;

    /**
     * Written on every listener notification; doFrame uses it to limit listener refreshes during a
     * seek to one every 300 ms.
     */
    public long lastListenerTime;
    /**
     * Runnable that (re-)registers this queue as Choreographer frame callback.
     *
     * <p>Checks {@link #running} first so it becomes a no-op after {@link #stop()}.</p>
     */
    public Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            // Running is checked under the lock so that a concurrent stop() cannot be followed by
            // a fresh callback registration.
            synchronized (lock) {
                if (!running) {
                    return;
                }
                // Removing the callback before posting it keeps at most one registration, even
                // when scheduleRender is called many times within one vsync.
                Choreographer.getInstance().removeFrameCallback(RenderBufferQueue.this);
                Choreographer.getInstance().postFrameCallback(RenderBufferQueue.this);
            }
        }
    };
    //</editor-fold>

    public Rect srcRect = new Rect();
    public Rect dstRect = new Rect();

    /**
     * Timer that refills the pending frames shortly after it is scheduled.
     *
     * <p> Lock to {@link #lock} before using! </p>
     */
    public Timer timer = null;
    /**
     * Written every time a timer is scheduled but read nowhere in this class.
     */
    public volatile long lastTimerStart = 0;
    /** Number of retry messages sent by {@link #handleMessage}. */
    public int retryCount = 0;

    /** Posts the removal of the Choreographer frame callback. */
    public void postRemoveFrame() {
        ThreadUtils.post(removeFrameTask);
    }

    /** Ends the use of {@code target} by the render thread and pools it if it was replaced. Call with {@code lock} held. */
    private void releaseRenderTarget(Bitmap target) {
        renderingBitmap = null;
        if (target != null && target != renderBitmap) {
            BitmapPool.recycle(target);
        }
    }

    /** Whether the render bitmap uses the scaled size instead of the full buffer size. */
    public boolean isGifSource() {
        return false;
    }

    /**
     * Renders the pending frames one by one and appends them to {@link #readyFrames}
     * until none is left or the queue stops.
     *
     * <p>Called by the background render thread, which also calls the subclass
     * callback {@link #renderFrame} from here.</p>
     */
    public boolean renderNextFrame() {
        while (true) {
            Frame frame = null;
            long timestamp;
            Bitmap resultBitmap;
            int renderResult = 0;
            long delay;
            Bitmap target;
            synchronized (lock) {
                if (pendingFrames.size() > 0) {
                    frame = pendingFrames.get(0);
                }
                // Returning false hands control back to renderLoop, which sleeps 50 ms before it
                // looks for pending frames again.
                if (frame == null || !isRunning()) {
                    return false;
                }

                // The timestamp is read under the lock, but rendering happens outside it, so the
                // frame may be cancelled or removed in the meantime.
                timestamp = frame.timestamp;
                target = renderBitmap;
                renderingBitmap = target;
            }
            // Clear the target frame bitmap.
            frame.bitmap.eraseColor(Color.TRANSPARENT);

            // Render frame !
            long startTime = 0;
            boolean updateTime = false;
            CancelFlag frameState;

            // A cached bitmap skips renderFrame entirely; in that case renderResult stays 0 and
            // the frame counts as a success.
            Bitmap cached = getCachedBitmap(timestamp);
            resultBitmap = cached;
            if (cached == null || cached.isRecycled()) {//render
                startTime = System.currentTimeMillis();
                target.eraseColor(0);
                frameState = frame.frameState;
                // A frame that is already cancelled is never rendered; the second check under the
                // lock then drops it.
                if (!frameState.isCancelled()) {
                    renderResult = renderFrame(target, timestamp, bufferWidth, bufferHeight, frameState);
                    // Update average render time.
                    long renderTime = System.currentTimeMillis() - startTime;
                    // Only renders slower than 500 ms trigger onFrameRendered, and only renders
                    // that did not come from the cache are timed.
                    updateTime = renderTime > 500;//render没读cache的情况，记录时间
                    updateAvgRenderTime((int) renderTime);
                    resultBitmap = target;
                }
            }
            // Each frame's delay is the delay of the frame before it. Timestamp 0 wraps to the
            // last frame of the range: with rangeEnd 10, the delay of frame 9 is used.
            delay = timestamp > 0 ? getFrameDelay(timestamp - 1) : getFrameDelay(rangeEnd - 1);
            synchronized (lock) {
                frameState = frame.frameState;
                // The state is checked again after rendering, because fillPendingFrames or stop
                // may have cancelled, removed or recycled this frame while the lock was released.
                if (frameState.isCancelled() || !running || !pendingFrames.contains(frame) || frame.bitmap == null || frame.bitmap.isRecycled()) {
                    // The frame was cancelled or removed meanwhile, drop it.
                    frame.recycle();
                    pendingFrames.remove(frame);
                    releaseRenderTarget(target);
                    continue;
                }
                pendingFrames.remove(frame);
                // Resetting the state here lets the frame be reused by enqueueFrame without it
                // still looking cancelled.
                frameState.reset();
                frame.delay = delay;
                // Enqueue rendered frame.
                if (renderResult < 0) {//decode failed
                    frame.recycle();
                    releaseRenderTarget(target);
                    // When a decode fails during a seek, playback stops. When a normal frame
                    // fails, it is only dropped.
                    if (seekTarget >= 0) {//a failed seek frame stops playback
                        stop();
                        return false;
                    }
                } else {
                    // Scale-draw the rendered bitmap into the frame bitmap.
                    Canvas canvas = new Canvas(frame.bitmap);
                    srcRect.set(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
                    dstRect.set(0, 0, frame.bitmap.getWidth(), frame.bitmap.getHeight());
                    canvas.drawBitmap(resultBitmap, srcRect, dstRect, BitmapUtils.smoothPaint);
                    releaseRenderTarget(target);
                    if (updateTime) {
                        onFrameRendered(timestamp, frame.bitmap);
                    }
                    readyFrames.add(frame);
                    // When the range holds a single frame, doFrame does not keep the callback
                    // alive on its own, so each ready frame posts it here.
                    if (!needsMoreFrames()) {
                        scheduleRender();
                    }
                }
            }
        }
    }

    /**
     * Main loop for the background render thread.
     * Calls {@link #renderNextFrame()} every 50 ms until {@link #isRunning()} returns false.
     */
    public void renderLoop() {
        AppLog.error("RenderBufferQueue", "render thread start");
        onRenderStart();
        while (true) {
            if (!isRunning()) {
                break;
            }
            try {
                onBeforeRender();
                renderNextFrame();
                // The 50 ms sleep limits how often the thread polls for pending frames when it has
                // nothing to render.
                Thread.sleep(50);
            } catch (Exception e) {
                AppLog.errorWithThrowable("RenderBufferQueue", e);
            }
        }
        try {
            onRenderExit();
        } catch (Exception e) {
            AppLog.errorWithThrowable("RenderBufferQueue", e);
        }
        AppLog.error("RenderBufferQueue", "render thread exit");
        synchronized (lock) {
            // Clearing the field under the lock lets startRenderThread create a new thread. If
            // running was set again after the loop ended, the thread is restarted right away.
            renderThread = null;
            if (running) {
                startRenderThread();
            }
        }
    }

    /**
     * Restarts the timer that refills the pending frames after 100 ms,
     * and makes sure the render thread runs.
     */
    public final void scheduleTimer() {
        synchronized (lock) {
            // Scheduling a timer always sets running back to true, so this call also resumes a
            // queue that was stopped.
            running = true;
            // Cancel any existing timer.
            cancelTimer();
            timer = new Timer();
            final Timer newTimer = timer;
            // Schedule a new timer.
            newTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // The identity check drops a timer that fired after it had been replaced,
                        // because cancel() cannot stop a task that is already waiting for the
                        // lock.
                        if (!running || timer != newTimer) {
                            return;
                        }
                        // Refill the pending frames, then drop this one-shot timer.
                        try {
                            fillPendingFrames();
                        } catch (Exception e) {
                            AppLog.errorWithThrowable("RenderBufferQueue", e);
                        } finally {
                            newTimer.cancel();
                            // The shared field is only cleared if no newer timer has replaced this
                            // one.
                            if (timer == newTimer) {
                                timer = null;
                            }
                        }
                    }
                }
            }, 100);
            lastTimerStart = System.currentTimeMillis();
            startRenderThread();
        }
    }

    //<editor-fold desc="Abstract methods">

    /**
     * Renders a frame at the given position into the provided bitmap.
     * Called on the background render thread.
     *
     * @param bitmap      the output bitmap, already erased to transparent
     * @param position    frame index (units depend on the subclass definition)
     * @param width       buffer width in pixels
     * @param height      buffer height in pixels
     * @param cancelState cancellation flag — abort early if {@link CancelFlag#isCancelled()}
     * @return a negative value if rendering failed
     */
    public abstract int renderFrame(Bitmap bitmap, long position, int width, int height, CancelFlag cancelState);

    /**
     * Returns the display duration in milliseconds for the frame at {@code position}.
     *
     * @param position frame index
     * @return delay in ms
     */
    public abstract long getFrameDelay(long position);
    //</editor-fold>

    /**
     * Called on the background render thread before each {@link #renderNextFrame()} call.
     */
    public void onBeforeRender() {

    }

    /**
     * Called after a frame whose rendering took longer than 500 ms has been drawn
     * into its frame bitmap.
     *
     * @param timestamp position of the frame
     * @param bitmap    the frame bitmap
     */
    public void onFrameRendered(long timestamp, Bitmap bitmap) {
    }

    /**
     * Called on the render thread after the loop of {@link #renderLoop()} ends.
     */
    public void onRenderExit() {
    }

    /**
     * Called on the render thread when {@link #renderLoop()} starts.
     */
    public void onRenderStart() {
    }

    /**
     * Sets the position, clamping it to {@code [rangeStart, rangeEnd)}, and cancels any pending seek.
     *
     * @param position target frame index
     */
    public void seekTo(long position) {
        synchronized (lock) {
            seekTarget = -1;
            if (!initialized) {
                // seekTarget has already been reset before this exception is thrown.
                throw new IllegalStateException("Render buffer queue isnot inited ");
            }
            currentPosition = position;
            if (currentPosition < rangeStart) {
                currentPosition = rangeStart;
            } else if (currentPosition >= rangeEnd) {
                // An out-of-range position is set to the last frame: with rangeEnd 10 and a frame
                // duration of 1, the position becomes 9.
                currentPosition = rangeEnd - frameDuration();
            }
            scheduleTimer();
            if (running) {
                scheduleRender();
            }
        }
    }

    /**
     * Seeks to {@code position}, clamped into the current {@code [rangeStart, rangeEnd)} window.
     * Silently ignored if not initialized or the range is empty.
     *
     * @param position target frame index
     */
    public void seekWithinRange(long position) {
        synchronized (lock) {
            // With an empty range, clamp would receive a maximum below its minimum and return a
            // position outside the range, so the call is ignored.
            if (!initialized || rangeEnd <= rangeStart) {
                return;
            }
            // With range [5, 10) and a frame duration of 1, a request for 20 gives 9 and a request
            // for 2 gives 5.
            seekTarget = clamp(position, rangeStart, rangeEnd - frameDuration());
            currentPosition = seekTarget;
            // The seeking flag is cleared so that doFrame shows the target frame instead of
            // holding on a frame while a seek is in progress.
            seeking.set(false);
            scheduleTimer();
            scheduleRender();
        }
    }

    /**
     * Called when the view's bounds change; resizes buffers and re-renders if size changed.
     *
     * @param newBounds new view bounds
     */
    public void onBoundsChanged(Rect newBounds) {
        synchronized (lock) {
            if (newBounds.width() == bufferWidth && newBounds.height() == bufferHeight) {
                return;
            }
            bufferWidth = newBounds.width();
            bufferHeight = newBounds.height();
            if (renderBitmap != null && renderBitmap != renderingBitmap) {
                // The old render bitmap goes back to the pool before a new one is obtained at the
                // new size; if the render thread is still drawing into it, that thread returns it.
                BitmapPool.recycle(renderBitmap);
            }

            MySize maxSize = GifFrameCache.getMaxFrameSize();
            MySize realSize = new MySize(bufferWidth, bufferHeight);
            realSize = BitmapUtils.shrinkSize(realSize, maxSize.width, maxSize.height);
            scaledWidth = realSize.width;
            scaledHeight = realSize.height;

            renderBitmap = BitmapPool.obtain(isGifSource() ? scaledWidth : bufferWidth, isGifSource() ? scaledHeight : bufferHeight);
            synchronized (bitmapLock) {
                // frameBitmap is only recreated when its size changes. The bitmap lock keeps
                // listeners from reading it in the middle of the swap.
                if (frameBitmap != null && (frameBitmap.getWidth() != scaledWidth || frameBitmap.getHeight() != scaledHeight)) {
                    frameBitmap.recycle();
                    frameBitmap = null;
                }
                if (frameBitmap == null) {
                    frameBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, bitmapConfig);
                }
            }
            // Re-applying the range recomputes the buffer count and refills the pending frames at
            // the new size.
            setRange(rangeStart, rangeEnd);
        }
    }

    /**
     * Sets the playback range {@code [start, end)}.
     * Recomputes {@link #bufferCount} and clamps {@link #currentPosition} if necessary.
     *
     * @param start first frame timestamp (inclusive)
     * @param end   last frame timestamp + 1 (exclusive)
     */
    public void setRange(long start, long end) {
        synchronized (lock) {
            // Negative starts become 0 and ends below 1 become 1. The end is not forced above the
            // start, so an empty range can remain.
            start = start < 0 ? 0 : start;
            end = end < 1 ? 1 : end;

            rangeEnd = end;
            rangeStart = start;
            bufferCount = computeBufferCount(start, end);
            if (currentPosition < start) {
                currentPosition = start;
            } else if (currentPosition >= end) {
                // With range [0, 1), a position of 3 becomes 0.
                currentPosition = end - frameDuration();
            }
            scheduleTimer();
            if (running) {
                scheduleRender();
            }
        }
    }

    /**
     * Sets both the playback range and jumps to {@code position} atomically.
     *
     * @param start    first frame timestamp
     * @param end      end frame timestamp (exclusive)
     * @param position initial playback position
     */
    public void setRangeAndPosition(long start, long end, long position) {
        synchronized (lock) {
            start = start < 0 ? 0 : start;
            end = end < 1 ? 1 : end;

            rangeEnd = end;
            rangeStart = start;
            bufferCount = computeBufferCount(start, end);
            // The position is set under the same lock as the range, so the timer never fills
            // frames from a position outside the new range.
            currentPosition = position;
            if (currentPosition < start) {
                currentPosition = start;
            } else if (currentPosition >= end) {
                currentPosition = end - frameDuration();
            }
            scheduleTimer();
            if (running) {
                scheduleRender();
            }
        }
    }

    /**
     * Cancels any pending seek, resumes playback and re-applies the current range.
     */
    public void resetRange() {
        // These writes happen outside the lock before setRange takes it.
        seekTarget = -1;
        if (!running) {
            running = true;
        }
        setRange(rangeStart, rangeEnd);
    }

    /**
     * Cancels any pending seek, resumes playback and sets a new playback range.
     *
     * @param newStart new range start
     * @param newEnd   new range end
     */
    public void reinitRange(long newStart, long newEnd) {
        seekTarget = -1;
        if (!running) {
            running = true;
        }
        setRange(newStart, newEnd);
    }

    // ── Render thread ─────────────────────────────────────────────────────────

    /**
     * Starts the dedicated background render thread if it is not already running.
     * Must be called with {@code lock} held.
     */
    public void startRenderThread() {
        // Callers hold the lock, so this check and the assignment below cannot create a second
        // thread.
        if (renderThread != null) {
            return;
        }
        running = true;
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                renderLoop();
            }
        });
        renderThread.start();
    }

    /**
     * Updates the weighted average of render time.
     * Weights: 70 % new measurement, 30 % accumulated average.
     *
     * @param millis render time of the last frame in ms
     */
    public void updateAvgRenderTime(int millis) {
        // For the first render, set the time directly.
        if (avgRenderTime != 0) {
            // Integer arithmetic: a previous average of 100 and a new time of 50 give 35 + 30 =
            // 65.
            avgRenderTime = millis * 7 / 10 + avgRenderTime * 3 / 10;
        } else {
            avgRenderTime = millis;
        }
    }

    /**
     * Allocates {@link #frameBitmap} and {@link #renderBitmap} and sets the initial range.
     *
     * @param width  initial buffer width in pixels
     * @param height initial buffer height in pixels
     * @param start  first frame timestamp of the initial range
     * @param end    end frame timestamp (exclusive)
     * @param count  initial buffer count (raised to at least 1)
     * @param config desired bitmap config (e.g. {@link Bitmap.Config#ARGB_8888})
     */
    public void initialize(int width, int height, long start, long end, int count, Bitmap.Config config) {
        // Writes here are not under the lock, so initialize must finish before any render thread
        // or timer starts.
        initialized = true;
        bufferCount = Math.max(Math.min(count, (int) ((end - start) / frameDuration())), 1);
        currentPosition = start;
        rangeStart = start;
        rangeEnd = end;
        bitmapConfig = config;
        bufferWidth = width;
        bufferHeight = height;

        // The pool is reserved at the full size, even when the bitmaps below use the scaled size.
        BitmapPool.reserve(width, height);
        // Compute scaled dimensions.
        MySize maxFrameSize = GifFrameCache.getMaxFrameSize();
        MySize scaledSize = BitmapUtils.shrinkSize(new MySize(width, height), maxFrameSize.width, maxFrameSize.height);
        scaledWidth = scaledSize.width;
        scaledHeight = scaledSize.height;

        synchronized (bitmapLock) {
            frameBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, config);
        }
        // The render bitmap uses the scaled size for GIF sources, the full size otherwise.
        renderBitmap = BitmapPool.obtain(isGifSource() ? scaledWidth : width, isGifSource() ? scaledHeight : height);
    }

    /**
     * Registers a {@link FrameListener} that is called after each new frame is composited.
     * Duplicate registrations are ignored.
     *
     * @param listener listener to register
     */
    public void addFrameListener(FrameListener listener) {
        // The listener list is its own lock, separate from the queue lock, so registering a
        // listener never waits for queue work.
        synchronized (frameListeners) {
            if (!frameListeners.contains(listener)) {
                frameListeners.add(listener);
            }
        }
    }

    /**
     * Marks a seek as in progress and records when it started.
     */
    public void onSeekStart() {
        seeking.set(true);
        pauseTime = System.currentTimeMillis();
    }

    /**
     * Cancels the previously started timer if any.
     */
    public final void cancelTimer() {
        synchronized (lock) {
            if (timer != null) {
                try {
                    // Cancelling only stops future runs; a task already waiting for the lock is
                    // dropped by its own timer check.
                    timer.cancel();
                    timer = null;
                } catch (Exception e) {
                    AppLog.errorWithThrowable("RenderBufferQueue", e);
                }
            }
        }
    }

    /**
     * Choreographer frame callback.
     *
     * <p>Dequeues the next ready frame if its display delay has elapsed, composites it
     * (via scale-draw) onto {@link #frameBitmap}, notifies listeners, then hands the
     * frame back to the queue for reuse.
     * If no ready frame is available or the delay has not elapsed, re-posts itself.
     * While a seek target is set, frames at other positions are discarded.</p>
     *
     * @param frameTimeNanos vsync timestamp in nanoseconds
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        // The checks below are made without the lock as a fast path; each one is repeated under
        // the lock before a frame is used.
        if (!running) {
            return;
        }
        // Keep the callback alive while the range spans more than one frame.
        final boolean needMoreFrames = needsMoreFrames();
        if (needMoreFrames) {
            scheduleRender();
        }
        // While a deferred action waits, no frame is shown; the callback keeps polling until
        // handleMessage runs the action.
        if (needMoreFrames && actionPending) {
            scheduleRender();
            return;
        }
        // No ready frame yet — just re-post and wait.
        if (readyFrames.size() < 1) {
            scheduleRender();
            return;
        }

        // The elapsed time is measured before the lock is taken, so time spent waiting for the
        // lock counts toward the frame delay.
        long timePassed = System.currentTimeMillis() - lastFrameTime;

        long timePassed2;
        Frame frame;
        synchronized (lock) {
            if (!running) {
                return;
            }
            // No ready frame yet — just re-post and wait.
            if (readyFrames.size() < 1) {
                scheduleRender();
                return;
            }
            frame = readyFrames.get(0);
            // During a seek, skip frames that don't match the target position.
            if (seekTarget >= 0 && frame.timestamp != seekTarget) {
                readyFrames.remove(0);
                frame.recycle();
                scheduleRender();
                return;
            }
            // Normal playback: skip if not enough time has elapsed.
            if (seekTarget < 0 && timePassed < frame.delay) {
                scheduleRender();
                return;
            }
            // Seeking in progress — re-post and refresh listeners at most every 300 ms.
            if (seeking.get()) {
                scheduleRender();
                if (System.currentTimeMillis() - lastListenerTime > 300) {
                    notifyFrameListeners(frame.timestamp);
                }
                return;
            }
            // Start timing the next frame 20 ms early.
            lastFrameTime = System.currentTimeMillis() - 20;
            timePassed2 = System.currentTimeMillis();
            // Move in order from first frame to last.
            readyFrames.remove(0);
            currentPosition = frame.timestamp + frameDuration();
            // Playback loops: after the last frame of the range, the position goes back to
            // rangeStart.
            if (currentPosition >= rangeEnd) {
                currentPosition = rangeStart;
            }

            synchronized (bitmapLock) {
                frameBitmap.eraseColor(Color.TRANSPARENT);
                // frameBitmap is cleared first, so transparent pixels of the new frame do not
                // blend with the previous frame.
                new Canvas(frameBitmap).drawBitmap(frame.bitmap, null, new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), framePaint);
            }
            // If frameBitmap is updated, notify all listeners.
            final long timestamp = frame.timestamp;
            notifyFrameListeners(timestamp);
            // The seek target has been shown: stop playback.
            if (seekTarget >= 0) {
                currentPosition = timestamp;
                frame.recycle();
                // A seek shows one frame and then stops. The frame is recycled instead of
                // re-queued, because stop clears the queues anyway.
                stop();
                return;
            }
            // Enqueue the used frame, so renderer can get it and start rendering in advance.
            enqueueFrame(frame);
            // Correct for delays caused by listeners and drawing
            // by skipping a beat. That means shortening that frame.
            final long timePassed3 = System.currentTimeMillis() - timePassed2;
            // Adjusted frame time = ideal frame time - rendering time
            lastFrameTime -= timePassed3 - 10;
        }
    }

    // ── Buffer management ──────────────────────────────────────────────────────

    /**
     * Creates a new blank {@code Frame} with a bitmap of the current scaled dimensions.
     */
    public Frame createFrame() {
        Frame frame = new Frame();
        // Only ARGB_8888 and RGB_565 come from typed pools; any other config allocates a new
        // bitmap every time.
        if (bitmapConfig == Bitmap.Config.ARGB_8888) {
            frame.bitmap = BitmapPool.obtainArgb8888(scaledWidth, scaledHeight);
        } else if (bitmapConfig == Bitmap.Config.RGB_565) {
            frame.bitmap = BitmapPool.obtainRgb565(scaledWidth, scaledHeight);
        } else {
            frame.bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, bitmapConfig);
        }

        return frame;
    }

    /**
     * Discards all queued frames and populates {@link #pendingFrames} with frames from
     * {@link #currentPosition} up to the target buffer depth.
     *
     * <p>When a seek is in progress ({@code seekTarget >= 0}) only one frame is buffered.</p>
     *
     * <p>Timestamps wrap around the range boundary.  No-op when not running.</p>
     */
    public void fillPendingFrames() {
        synchronized (lock) {
            if (!running) {
                return;
            }

            // The average is reset, so frames from the new position are not judged by timings from
            // the old one.
            avgRenderTime = 0;

            // Recycle and removing pending frames.
            Frame renderFrame;
            for (int i = 0, size = pendingFrames.size(); i < size; i++) {
                renderFrame = pendingFrames.get(i);
                // Pending frames are cancelled before they are recycled, so a render running
                // outside the lock drops its result instead of enqueueing it.
                renderFrame.cancelRender();
                renderFrame.recycle();
            }
            pendingFrames.clear();

            // Recycle and removing ready frames.
            for (int i = 0, size = readyFrames.size(); i < size; i++) {
                readyFrames.get(i).recycle();
            }
            readyFrames.clear();

            if (currentPosition < rangeStart) {
                currentPosition = rangeStart;
            }

            // Nothing to buffer when the range holds less than one frame.
            if (getBufferedFraction() < 1f) {
                return;
            }

            // A seek buffers only the target frame, which is shown once and then stops playback.
            int bufferSize = seekTarget >= 0 ? 1 : bufferCount;
            long position;

            // Enqueue pendingFrames starting at currentPosition.
            for (int i = 0; i < bufferSize; i++) {
                position = currentPosition + i * frameDuration();
                // Wrap around range play.
                if (position >= rangeEnd) {
                    // Wrapping only handles a single overflow, for example range [5, 10) with
                    // position 11 gives 6. This is enough because bufferCount never exceeds the
                    // frame count of the range.
                    position = rangeStart + position - rangeEnd;
                }
                Frame frame = createFrame();
                frame.timestamp = position;
                pendingFrames.add(frame);
            }
        }
    }

    /**
     * Handler callback for the deferred action.
     *
     * <p>Retries up to 6 times if the buffer is not yet full, then runs the action anyway.</p>
     *
     * @param msg the message
     * @return true if handled
     */
    @Override
    public boolean handleMessage(Message msg) {
        synchronized (lock) {
            if (!running) {
                return true;
            }
            if (msg.what == 1) {
                if (cancelChecker != null && cancelChecker.isCancelled()) {
                    deferredAction = null;
                    actionPending = false;
                    cancelChecker = null;
                } else if (!isBufferFull() && (retryCount++) < 6) {
                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    // Run the deferred action once the buffer is full or the retries are used up.
                    if (deferredAction != null) {
                        // The action runs while the queue lock is held, so it must not wait on
                        // another thread that needs this lock.
                        deferredAction.run();
                        deferredAction = null;
                        actionPending = false;
                    }
                }

                return true;
            }
            return false;
        }
    }

    /**
     * Stops the render loop, cancels the timer, and recycles all pending/ready frame bitmaps.
     * Safe to call from any thread.
     */
    public void stop() {
        synchronized (lock) {
            seekTarget = -1;
            // Setting running to false ends renderLoop at its next check and turns scheduleRender
            // and frameTask into no-ops.
            running = false;

            cancelTimer();
            if (handler != null) {
                handler.removeMessages(1);
            }
            deferredAction = null;
            cancelChecker = null;
            actionPending = false;
            seeking.set(false);

            // The timer is cancelled first, so it cannot refill the queues right after they are
            // cleared.
            clearQueues();
        }
    }

    /**
     * Called by the view immediately after processing a seek event.
     * Clears {@link #seeking} and moves {@link #lastFrameTime} back by the time spent seeking.
     */
    public void onSeekEnd() {
        seeking.set(false);
        long deltaTimePassed = System.currentTimeMillis() - pauseTime;
        if (deltaTimePassed > 0) {
            // The time spent seeking is added to the elapsed-time budget, so the frame after a
            // seek is shown without waiting its full delay again.
            lastFrameTime -= deltaTimePassed;
        }
    }

    /**
     * Returns the duration of a single frame in the same units as frame timestamps.
     *
     * @return frame duration (default 1 — one timestamp step per frame)
     */
    public long frameDuration() {
        return 1;
    }

    /**
     * Computes the desired buffer depth for the given range and clamps it to
     * {@link #maxBufferCount}.
     *
     * @param start start timestamp
     * @param end   end timestamp (exclusive)
     * @return buffer count
     */
    public int computeBufferCount(long start, long end) {
        // The division truncates: range [0, 10) with a frame duration of 3 gives 3. At least 1 and
        // at most maxBufferCount frames are buffered.
        int count = (int) ((end - start) / frameDuration());
        if (count < 1) {
            count = 1;
        }
        return Math.min(maxBufferCount, count);
    }

    /**
     * Returns the current playback position.
     *
     * @return current frame timestamp
     */
    public long getPosition() {
        return currentPosition;
    }

    /**
     * Returns the number of frames currently ready to display.
     */
    public int getReadyCount() {
        synchronized (lock) {
            return readyFrames.size();
        }
    }

    /**
     * Returns the number of frame steps in the current range.
     *
     * @return frame count of the range
     */
    public float getBufferedFraction() {
        if (frameDuration() == 0) {
            // A zero frame duration returns the raw span instead of dividing by zero.
            return rangeEnd - rangeStart;
        }
        return (int) ((rangeEnd - rangeStart) / frameDuration());
    }

    /**
     * Returns {@code true} if the ready queue has reached {@link #bufferCount}.
     */
    public boolean isBufferFull() {
        // The check uses ==, so a ready queue holding more than bufferCount frames does not count
        // as full.
        return getReadyCount() == bufferCount;
    }

    /** Returns whether the playback range spans more than one frame. */
    public boolean needsMoreFrames() {
        synchronized (lock) {
            // With a frame duration of 1, a range [4, 5) holds one frame and returns false.
            return rangeEnd - rangeStart > frameDuration();
        }
    }

    /** Returns whether the render thread should continue processing. */
    public boolean isRunning() {
        return running;
    }

    /** Returns an already rendered bitmap for {@code position}, or {@code null} to render it. */
    public Bitmap getCachedBitmap(long position) {
        return null;
    }

    /**
     * Notifies all registered {@link FrameListener}s with the current composited {@link #frameBitmap}.
     *
     * @param position playback position of the frame that was just drawn
     */
    public void notifyFrameListeners(long position) {
        try {
            lastListenerTime = System.currentTimeMillis();
            synchronized (frameListeners) {
                for (FrameListener listener : frameListeners) {
                    // frameBitmap is passed without holding bitmapLock, so a listener may read it
                    // while onBoundsChanged replaces it.
                    listener.onFrame(position, frameBitmap);
                }
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("RenderBufferQueue", e);
        }
    }

    /**
     * Recomputes the display delays of the ready frames from {@link #getFrameDelay}.
     */
    public void recomputeDelays() {
        synchronized (lock) {
            for (Frame frame : readyFrames) {
                // As in renderNextFrame, timestamp 0 takes the delay of the range's last frame.
                long time = frame.timestamp > 0 ? frame.timestamp : rangeEnd;
                frame.delay = getFrameDelay(time - 1);
            }
        }
    }

    /**
     * Posts {@link #frameTask} unless the queue has stopped.
     */
    public void scheduleRender() {
        if (!running) {
            return;
        }
        // frameTask registers the Choreographer callback on the thread that ThreadUtils posts to.
        ThreadUtils.post(frameTask);
    }

    /**
     * Removes the Choreographer callback and recycles and clears all frames in
     * {@link #pendingFrames} and {@link #readyFrames}.
     */
    public void clearQueues() {
        // Callback removal is only posted, so a doFrame that is already queued may still run. It
        // returns early because running is false, or finds no ready frames.
        postRemoveFrame();
        synchronized (lock) {
            for (Frame f : pendingFrames) f.recycle();
            pendingFrames.clear();
            for (Frame f : readyFrames) f.recycle();
            readyFrames.clear();
        }
    }

    /**
     * Reschedules the refill of the pending frames and the frame callback.
     */
    public void restart() {
        synchronized (lock) {
            scheduleTimer();
            if (running) {
                scheduleRender();
            }
        }
    }

    /**
     * Puts a displayed frame back into the queues.
     *
     * <p>If the frame is already at the next expected position it is added to
     * {@link #readyFrames}; otherwise it is moved to that position and added to
     * {@link #pendingFrames} for rendering. Lazily starts the background render thread.</p>
     */
    public void enqueueFrame(Frame frame) {
        // Buffer size 1: only accept the current-position frame (for seek).
        if (bufferCount == 1) {
            // With one buffer, only a frame still at the current position stays ready. Otherwise
            // the frame is dropped without being recycled and fillPendingFrames must provide a new
            // one.
            if (frame.timestamp == currentPosition) {
                readyFrames.clear();
                readyFrames.add(frame);
            }
            return;
        }
        // Compute the timestamp that should follow the queued frames.
        long nextPosition;
        if (pendingFrames.size() > 0) {
            // The next position follows the last queued frame, so a reused frame keeps the queue
            // in order, with pending frames after ready ones.
            nextPosition = pendingFrames.get(pendingFrames.size() - 1).timestamp + frameDuration();
        } else if (readyFrames.size() < 1) {
            nextPosition = currentPosition;
        } else {
            nextPosition = readyFrames.get(readyFrames.size() - 1).timestamp + frameDuration();
        }
        if (nextPosition >= rangeEnd) {
            // Set to the first frame of next loop.
            nextPosition = rangeStart + nextPosition - rangeEnd;
        }
        // A frame already at the expected next position stays ready; otherwise it is re-rendered there.
        boolean pending = frame.timestamp != nextPosition;

        // The state is reset so that a frame cancelled earlier can be rendered again.
        frame.frameState.reset();
        if (pending) {
            frame.timestamp = nextPosition;
            pendingFrames.add(frame);
        } else {
            readyFrames.add(frame);
        }

        // The render thread is started lazily, because renderLoop may already have exited after
        // stop or an error.
        startRenderThread();
    }

    /**
     * Cached frame wrapper: a pooled bitmap, its playback timestamp, display delay, and a flag
     * indicating whether it has been invalidated.
     *
     * <p>The {@link #frameState} flag is cancelled when the pending frames are discarded and
     * reset when the frame is queued again or finished rendering.</p>
     */
    public static class Frame {
        /** Pooled bitmap for this frame, or {@code null} if recycled. */
        public Bitmap bitmap;
        /** Playback timestamp of this frame (frame index). */
        public long timestamp;
        /** Time to display this frame in milliseconds. */
        public long delay;
        /** Flag cancelled by {@link #cancelRender()} to mark the frame as stale. */
        public CancelFlag frameState = new CancelFlag();

        /**
         * Cancels the pending render of this frame.
         */
        public void cancelRender() {
            frameState.cancel();
        }

        /**
         * Returns this frame's bitmap to {@link BitmapPool}.
         * Safe to call multiple times (no-op if bitmap is already null or recycled).
         */
        public void recycle() {
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapPool.addToPool(bitmap);
            }
            // The field is set to null even when the bitmap was already recycled, so
            // renderNextFrame treats the frame as dropped.
            bitmap = null;
        }
    }

    /**
     * Listener that callers can implement to externally hook on when the frame updated.
     * Called after frameBitmap is updated.
     */
    public interface FrameListener {
        /**
         * Called after frameBitmap updated.
         *
         * @param position  the position in current playback, semantics depends on subclass.
         * @param bitmap    the composited {@link android.graphics.Bitmap} of the frame.
         */
        void onFrame(long position, Bitmap bitmap);
    }
}
