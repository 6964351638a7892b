package app.render2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.gif.frame.FrameCollectionDrawable;
import app.gl.util.PixelBuffer;

import com.elrirel.utils.CancelFlag;

import layout.mydrawbles.GifInfoHandle;

/**
 * A {@link RenderBufferQueue} that renders animated GIF and WebP frames.
 *
 * <p>Uses {@link pl.droidsonroids.gif.FrameDecoder#renderFrameAt} as the render backend.
 * The frame duration is computed from {@link pl.droidsonroids.gif.FrameDecoder#getFrameDuration} and, for GIF and WebP
 * sources, floored to 100 ms.</p>
 */
public class GifRenderQueue extends RenderBufferQueue {

    /** GIF info handle used as the render backend. */
    public pl.droidsonroids.gif.FrameDecoder gifInfo;
    /** Set for GIF and WebP sources. */
    public boolean animated = false;
    /** Whether to enforce the 100 ms minimum frame delay. */
    public boolean minDelayEnabled = false;
    public FrameHandler frameListener;

    /**
     * Creates a queue for the given GIF info handle.
     *
     * @param info the GIF decoder handle used for rendering
     */
    public GifRenderQueue(pl.droidsonroids.gif.FrameDecoder info) {
        this.gifInfo = info;
        // Width, height, config, type and total duration all come from the handle, so the handle
        // must be ready to report its size when the queue is built.
        int width = gifInfo.getWidth();
        int height = gifInfo.getHeight();
        Bitmap.Config config = info.getBitmapConfig();
        final String rawType = info.getType();
        int bufferCount;
        // Only the exact types "webp" and "gif" get a small buffer and the 100 ms delay floor; any
        // other type, including null, keeps six buffers and its raw delays.
        if (TextUtils.equals(rawType, "webp")) {
            bufferCount = 2;
            animated = true;
            minDelayEnabled = true;
        } else if (TextUtils.equals(rawType, "gif")) {
            bufferCount = 1;
            animated = true;
            minDelayEnabled = true;
        } else {
            bufferCount = 6;
        }
        // The range runs from 0 to gifInfo.getNumberOfFrames(), the same bound that setRange clamps to, so a range
        // end past the total duration is never kept.
        initialize(width, height, 0, gifInfo.getNumberOfFrames(), bufferCount, config);
    }

    @Override
    public boolean isGifSource() {
        // A true result gives the render bitmap the scaled size instead of the full buffer size in
        // initialize and onBoundsChanged.
        return gifInfo instanceof GifInfoHandle || gifInfo instanceof FrameCollectionDrawable;
    }

    @Override
    public void onRenderExit() {
        super.onRenderExit();
        // Unregistering pairs with the registerThread call in onRenderStart, so both run on the
        // same render thread.
        PixelBuffer.unregisterThread();
    }

    @Override
    public void onRenderStart() {
        super.onRenderStart();
        PixelBuffer.registerThread();
    }

    @Override
    public void setRange(long start, long end) {
        // Clamp the end to the total duration.
        long total = gifInfo.getNumberOfFrames();
        if (end > total) {
            end = total;
        }
        super.setRange(start, end);
    }

    /**
     * Sets or clears a secondary frame listener used by external views.
     *
     * @param listener the listener, or {@code null} to clear it
     */
    public void setFrameListener(FrameHandler listener) {
        // The restart refills the pending frames, so the new listener also gets frames that were
        // rendered before it was set.
        this.frameListener = listener;
        restart();
    }

    @Override
    public void finalize() throws Throwable {
        stop();
        super.finalize();
    }

    @Override
    public int renderFrame(Bitmap target, long position, int width, int height, CancelFlag cancelled) {
        // The position is cast to int, so positions above Integer.MAX_VALUE are truncated before
        // they reach the backend.
        int rs =  gifInfo.renderFrameAt((int) position, target);
        // The listener only sees frames that the backend reports as a success (rs >= 0).
        if (rs >= 0 && frameListener != null) {
            frameListener.onFrame(target, position);
        }
        return rs;
    }

    /**
     * Returns the delay for the frame at the given position.
     *
     * <p>When {@link #minDelayEnabled} is {@code true}, delays shorter than 100 ms are
     * clamped to 100 ms.</p>
     *
     * @param position frame index
     * @return delay in milliseconds
     */
    @Override
    public long getFrameDelay(long position) {
        long delay = gifInfo.getFrameDuration((int) position);
        // With a 40 ms frame and the floor enabled this returns 100 ms; with the floor disabled it
        // returns 40 ms.
        if (delay < 100 && minDelayEnabled) {
            return 100;
        }
        return delay;
    }

    /** Set while a frame handed to the view has not been drawn yet. */
    private boolean drawPending = false;

    /**
     * Waits (at most 100 ms) until the view has drawn the frame handed to it before, so the
     * shared bitmap is not overwritten while it is drawn; then marks the next frame pending.
     */
    public synchronized void awaitFrameDrawn() {
        long end = System.currentTimeMillis() + 100;
        while (drawPending) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        drawPending = true;
    }

    /** Told by the view after each draw: the shared bitmap may be written again. */
    public synchronized void onFrameDrawn() {
        drawPending = false;
        notifyAll();
    }

    /** After stop: drops the queued frames and the listeners, and lets a waiting renderer go. */
    public void shutdown() {
        clearQueues();
        frameListener = null;
        frameListeners.clear();
        onFrameDrawn();
    }
}
