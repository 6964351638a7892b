package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the drawable type (pl.droidsonroids.gif.FrameDecoderDrawable) of the app's own changed copy of
 * android-gif-drawable: the GifDrawable that plays any FrameDecoder (not only the library's native
 * GIF handle). Like the library's drawable it plays from the start: it renders each frame into one buffer
 * on the main thread's handler, after the delay the source gives. Its statics keep the registry of live
 * animations (ScopedAnimation) in scopes: a screen opens a scope (openScope), brings it to the front
 * (bringScopeToFront) so that only its animations run, and closes it (closeScope), which frees them.
 */
public class FrameDecoderDrawable extends Drawable implements Animatable, ScopedAnimation {

    /** Called with each rendered frame; returns the bitmap to show. */
    public interface FrameProcessor {
        Bitmap process(int index, Bitmap cachedBitmap);
    }

    /** Keeps animating while the drawable is not visible. */
    public boolean ignoreVisibility;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private FrameDecoder info;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Bitmap buffer;
    private Bitmap shown;
    private long nextDelay;
    private boolean running;
    private boolean paused;
    private boolean recycled;
    private FrameProcessor frameProcessor;

    private final Runnable renderTask = new Runnable() {
        @Override
        public void run() {
            if (!running || recycled) {
                return;
            }
            renderNext();
            invalidateSelf();
            if (running && nextDelay >= 0) {
                // Each frame is rendered here on the main thread through HANDLER. The library's
                // GifDrawable instead renders frames on its own worker executor and only posts the
                // redraw to the main thread, so a slow source here holds up the UI.
                HANDLER.postDelayed(this, Math.max(1, nextDelay));
            }
        }
    };

    public FrameDecoderDrawable(FrameDecoder info) {
        this.info = info;
        buffer = Bitmap.createBitmap(Math.max(1, info.getWidth()), Math.max(1, info.getHeight()),
                info.getBitmapConfig() != null ? info.getBitmapConfig() : Bitmap.Config.ARGB_8888);
        renderNext();
        register(this);
        start();
    }

    /** Plays a source of the type built from its description (see FrameDecoderRegistry.load). */
    public FrameDecoderDrawable(Map<String, Object> infos, String type) throws Exception {
        this(FrameDecoderRegistry.getInstance().load(infos, type));
    }

    /** Opens the file or URI as a source of the type and plays it; fails when it cannot be decoded. */
    public static FrameDecoderDrawable fromPath(String path, String type) throws Exception {
        FrameDecoder source = FrameDecoderRegistry.getInstance().open(path, type, false, 0, 0);
        if (source == null) {
            throw new java.io.IOException("cannot decode " + path + " as " + type);
        }
        return new FrameDecoderDrawable(source);
    }

    /** Decodes the bytes as a source of the type and plays it; fails when they cannot be decoded. */
    public static FrameDecoderDrawable fromBytes(byte[] bytes, String type) throws Exception {
        FrameDecoder source = FrameDecoderRegistry.getInstance().decode(bytes, type);
        if (source == null) {
            throw new java.io.IOException("cannot decode the bytes as " + type);
        }
        return new FrameDecoderDrawable(source);
    }

    private void renderNext() {
        // The shown frame's index is asked for only when a frame processor takes it: a drawable built
        // before its source holds frames (a sticker's, whose frames follow) has none yet.
        int index = 0;
        // Guards this drawable's buffer only: a source locks itself in its own methods, as the library's
        // handle does (holding its monitor here deadlocks with a source that takes its own lock first).
        synchronized (this) {
            if (info.isRecycled()) {
                nextDelay = -1;
                return;
            }
            nextDelay = info.renderFrame(buffer);
            if (frameProcessor != null) {
                index = info.getCurrentFrameIndex();
            }
        }
        shown = frameProcessor != null ? frameProcessor.process(index, buffer) : buffer;
    }

    /** The frame source. */
    public FrameDecoder getFrameDecoder() {
        return info;
    }

    /** Renders the current frame again (after the source changed) and redraws. */
    public void refresh() {
        synchronized (this) {
            if (info.isRecycled()) {
                return;
            }
            int index = Math.max(0, info.getCurrentFrameIndex());
            info.seekToFrame(buffer, index);
            shown = frameProcessor != null ? frameProcessor.process(index, buffer) : buffer;
        }
        invalidateSelf();
    }

    /** Plays another source from now on (the old one is not freed: its owner keeps it). */
    public void setFrameDecoder(FrameDecoder source) {
        boolean wasRunning = running;
        stop();
        info = source;
        if (buffer.getWidth() != Math.max(1, source.getWidth()) || buffer.getHeight() != Math.max(1, source.getHeight())) {
            buffer = Bitmap.createBitmap(Math.max(1, source.getWidth()), Math.max(1, source.getHeight()), source.getBitmapConfig());
        }
        renderNext();
        invalidateSelf();
        if (wasRunning) {
            start();
        }
    }

    /** Pausing stops a running animation; start() does nothing while paused. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            stop();
        }
    }

    /** Shows the frame at the index. */
    public void seekToFrame(int frameIndex) {
        synchronized (this) {
            if (info.isRecycled()) {
                return;
            }
            info.seekToFrame(buffer, frameIndex);
            shown = frameProcessor != null ? frameProcessor.process(frameIndex, buffer) : buffer;
        }
        invalidateSelf();
    }

    public void setFrameProcessor(FrameProcessor processor) {
        frameProcessor = processor;
    }

    /** Stops, leaves the registry and frees the source and the buffer. */
    public void recycle() {
        if (recycled) {
            return;
        }
        stop();
        recycled = true;
        unregister(this);
        synchronized (info) {
            info.recycle();
        }
        buffer.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = shown;
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return info.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return info.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return info.isOpaque() && paint.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!ignoreVisibility) {
            if (visible && restart) {
                start();
            } else if (!visible) {
                stop();
            }
        }
        return changed;
    }

    @Override
    public void start() {
        if (running || paused || recycled || info.getNumberOfFrames() < 2) {
            return;
        }
        running = true;
        HANDLER.removeCallbacks(renderTask);
        // Every start waits the shown frame's whole delay again. The library's GifDrawable saves
        // what is left of the frame's delay when stopped (saveRemainder) and waits only that
        // remainder on start, so its resumed animation keeps its timing.
        HANDLER.postDelayed(renderTask, Math.max(1, nextDelay));
    }

    @Override
    public void stop() {
        running = false;
        HANDLER.removeCallbacks(renderTask);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isAnimating() {
        return running;
    }

    @Override
    public void release() {
        recycle();
    }

    @Override
    public void setAnimating(boolean animate) {
        if (animate) {
            start();
        } else {
            stop();
        }
    }

    // ---- registry of live animations, in scopes ----

    private static final List<Set<ScopedAnimation>> scopes = new ArrayList<>();
    private static final Set<ScopedAnimation> unscoped = new LinkedHashSet<>();

    /** Adds the animation to the front scope (or to none when no scope is open). */
    public static synchronized void register(ScopedAnimation animation) {
        if (scopes.isEmpty()) {
            unscoped.add(animation);
        } else {
            scopes.get(scopes.size() - 1).add(animation);
        }
    }

    /** Removes the animation from the registry. */
    public static synchronized void unregister(ScopedAnimation animation) {
        unscoped.remove(animation);
        for (Set<ScopedAnimation> scope : scopes) {
            scope.remove(animation);
        }
    }

    /** Opens a new scope at the front; the animations of the other scopes are stopped. Returns its token. */
    public static synchronized Object openScope() {
        Set<ScopedAnimation> scope = new LinkedHashSet<>();
        pauseAll();
        scopes.add(scope);
        return scope;
    }

    /**
     * Brings the scope of the token to the front (a null token opens a new one): its animations run
     * again, the others stop. Returns the token.
     */
    public static synchronized Object bringScopeToFront(Object token) {
        if (token == null) {
            return openScope();
        }
        Set<ScopedAnimation> scope = scopeOf(token);
        if (scope == null) {
            return token;
        }
        scopes.remove(scope);
        pauseAll();
        scopes.add(scope);
        for (ScopedAnimation animation : new ArrayList<>(scope)) {
            animation.setAnimating(true);
        }
        return token;
    }

    /** Closes the scope of the token: its animations are freed, and the scope before it comes to the front. */
    public static void closeScope(Object token) {
        List<ScopedAnimation> toFree;
        synchronized (FrameDecoderDrawable.class) {
            Set<ScopedAnimation> scope = scopeOf(token);
            if (scope == null) {
                return;
            }
            boolean wasFront = scopes.indexOf(scope) == scopes.size() - 1;
            scopes.remove(scope);
            toFree = new ArrayList<>(scope);
            if (wasFront && !scopes.isEmpty()) {
                for (ScopedAnimation animation : new ArrayList<>(scopes.get(scopes.size() - 1))) {
                    animation.setAnimating(true);
                }
            }
        }
        for (ScopedAnimation animation : toFree) {
            animation.release();
        }
    }

    /** Closes the front scope (see closeScope). */
    public static void closeFrontScope() {
        Object front;
        synchronized (FrameDecoderDrawable.class) {
            front = scopes.isEmpty() ? null : scopes.get(scopes.size() - 1);
        }
        closeScope(front);
    }

    /** Frees a drawable that is no longer to be shown. */
    public static void releaseDrawable(Drawable drawable) {
        if (drawable instanceof ScopedAnimation) {
            ((ScopedAnimation) drawable).release();
        }
    }

    private static Set<ScopedAnimation> scopeOf(Object token) {
        for (Set<ScopedAnimation> scope : scopes) {
            if (scope == token) {
                return scope;
            }
        }
        return null;
    }

    private static void pauseAll() {
        for (Set<ScopedAnimation> scope : scopes) {
            for (ScopedAnimation animation : new ArrayList<>(scope)) {
                animation.setAnimating(false);
            }
        }
    }
}
