/*
 * Renders a LottieComposition as an Android Drawable. setComposition attaches the drawable to the
 * composition as its drawable and redraw listener, and builds the CompositionLayer tree. draw
 * renders the current frame through renderFrame into a cached bitmap that it reuses. start and
 * stop run a main-thread tick that advances and wraps the frame, unless externalFrames is set.
 * onRedraw collects per-layer changes that getDrawState hands out once, and any change drops the
 * cached frame.
 */
package com.airbnb.lottie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.model.DrawState;
import com.airbnb.lottie.model.LayerDebugInfo;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.CompositionLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.badlogic.gdx.math.Matrix4;
import com.elrirel.utils.CancelFlag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.BlockingHandler;
import app.render.AdjustLayer;

/**
 * Draws a {@link LottieComposition}: builds its layer tree (a {@link CompositionLayer} over the
 * main layer), renders a frame into a bitmap, plays the frames on the main thread, and records,
 * per layer, what changed since it was last drawn ({@link DrawState}).
 */
public class LottieDrawable extends Drawable implements Animatable, LottieComposition.RedrawListener {
    /** The layer tree or its renderer could not be made: the frame cannot be drawn at all. */
    public static class RenderInitializationException extends RuntimeException {
        public RenderInitializationException(String message) {
            super(message);
        }
    }

    /** The composition drawn (null until {@link #setComposition}). */
    public LottieComposition composition;
    /** Frames are produced by a queue of the subclass instead of this drawable's own player. */
    public final boolean externalFrames;
    /**
     * Null when there is no composition or the composition has no main layer; draw and renderFrame
     * need it.
     */
    @Nullable
    public CompositionLayer compositionLayer;
    /**
     * The current frame: setFrame and the tick move it, and renderFrame leaves it at the rendered
     * frame unless externalFrames is set.
     */
    public long frame;
    public boolean running;
    /**
     * Insets from the drawable's bounds that draw fits the composition inside.
     */
    public RectF padding = new RectF();
    public final Rect contentBounds = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Passed to the root layer when a frame is rendered.
     */
    private int alpha = 255;
    @Nullable
    private Bitmap frameCache;
    /**
     * -1 marks the cached bitmap as stale while the bitmap itself is kept for reuse.
     */
    private long frameCacheFrame = -1;
    /**
     * Both maps are read and written only while holding the pendingStates lock.
     */
    private final Map<Layer, DrawState> pendingStates = new HashMap<>();
    private final Map<Layer, Long> drawnFrames = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper: it advances one frame per frame time and stops once running is
     * false or the composition is gone.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running || composition == null) {
                return;
            }
            // Wraps around: with range 0 to 59, frame 59 goes to 60, which is past the end, so it
            // becomes 0.
            long next = frame + 1;
            if (next > rangeEnd()) {
                next = rangeStart();
            }
            setFrame(next);
            // At least 1 ms, so a frame rate of 0, whose frame time is 0, does not repost with no
            // delay.
            handler.postDelayed(this, Math.max(1, composition.getFrameDuration()));
        }
    };

    public LottieDrawable(boolean externalFrames) {
        this.externalFrames = externalFrames;
    }

    public LottieDrawable() {
        this(false);
    }

    /** Sets the composition: builds its layer tree and starts at its first frame. */
    public void setComposition(LottieComposition composition) {
        // Detaches from the previous composition, clearing its drawable only if that drawable is
        // still this one.
        if (this.composition != null) {
            this.composition.redrawListeners.remove(this);
            if (this.composition.drawable == this) {
                this.composition.drawable = null;
            }
        }
        this.composition = composition;
        // Recorded changes and drawn frames belong to the old composition's layers.
        synchronized (pendingStates) {
            pendingStates.clear();
            drawnFrames.clear();
        }
        clearFrameCache();
        if (composition == null) {
            compositionLayer = null;
            return;
        }
        composition.drawable = this;
        composition.redrawListeners.add(this);
        Layer main = composition.getMainLayer();
        // The tree holds the main layer and all of the composition's layers.
        compositionLayer = main == null ? null : new CompositionLayer(main, composition.getLayers(), composition);
        frame = composition.getStartFrame();
        invalidateSelf();
    }

    /**
     * Same as setComposition: the layer tree is built again and the frame goes back to the start.
     */
    public void updateComposition(LottieComposition composition) {
        setComposition(composition);
    }

    /** The composition. */
    public LottieComposition getComposition() {
        return composition;
    }

    public void setTextCallback(TextCallback callback) {
        if (composition != null) {
            composition.textCallback = callback;
        }
    }

    public void setPadding(RectF padding) {
        this.padding.set(padding);
        invalidateSelf();
    }

    /**
     * The box the composition is laid out and drawn in (a text layer's measured text). A new size
     * goes to the composition and to this drawable's frames (applyBounds), which are drawn at that size.
     */
    public void setContentBounds(Rect bounds) {
        contentBounds.set(bounds);
        clearFrameCache();
        // Only a real change is pushed on; the frame range and rate are passed back unchanged.
        if (composition != null && !composition.getBounds().equals(new RectF(bounds))) {
            composition.setBoundsAndFrames(bounds, composition.getStartFrame(), composition.getEndFrame(), composition.getFrameRate());
            applyBounds(bounds);
        }
    }

    /** Applies new bounds (setBounds); the cached frame no longer fits. */
    public void applyBounds(@NonNull Rect bounds) {
        // setBounds is Drawable's own; the cached frame was rendered for the old size.
        setBounds(bounds);
        clearFrameCache();
    }

    /** Applies new bounds given as a float rect. */
    public void applyBounds(RectF bounds) {
        // Each edge is rounded on its own, so 10.4 gives 10 and 10.5 gives 11.
        applyBounds(new Rect(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom)));
    }

    // region frames and playback
    private long rangeStart() {
        return composition == null ? 0 : composition.getStartFrame();
    }

    private long rangeEnd() {
        return composition == null ? 0 : composition.getEndFrame();
    }

    public long getFrame() {
        return frame;
    }

    /** The current frame as an int (getFrame). */
    public int getCurrentFrame() {
        return (int) getFrame();
    }

    public void setFrame(long newFrame) {
        if (composition != null) {
            // Clamped into the composition's range first, so setFrame(500) with an end of 100
            // becomes 100.
            newFrame = composition.clampFrame(newFrame);
        }
        // No listeners and no invalidation when the clamped frame is unchanged.
        if (newFrame == frame) {
            return;
        }
        frame = newFrame;
        if (composition != null) {
            final int f = (int) newFrame;
            composition.frameListeners.forEach(l -> l.onFrame(f));
        }
        invalidateSelf();
    }

    @Override
    public void start() {
        // Does nothing when already running or when there is no composition.
        if (running || composition == null) {
            return;
        }
        running = true;
        final int f = (int) frame;
        // Listeners hear onStart before the first tick.
        composition.frameListeners.forEach(l -> l.onStart(f));
        // With external frames a queue supplies the frames, so no tick is posted.
        if (!externalFrames) {
            handler.postDelayed(tick, Math.max(1, composition.getFrameDuration()));
        }
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Removes the pending tick; the tick's own check of running covers one that is already
        // running.
        handler.removeCallbacks(tick);
        if (composition != null) {
            final int f = (int) frame;
            composition.frameListeners.forEach(l -> l.onStop(f));
        }
    }

    /**
     * Same as stop: the frame is kept where it is.
     */
    public void pause() {
        stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Goes back to the first frame of the play range. */
    public void restart() {
        // Moves to the first frame but does not start playback.
        setFrame(rangeStart());
    }
    // endregion

    // region layers
    /** The drawn layer of a layer model, or null. */
    @Nullable
    public BaseLayer findChild(Layer layer) {
        // Looks the drawn layer up by the model's layer id; null when there is no tree or no
        // layer.
        return compositionLayer == null || layer == null ? null : compositionLayer.getLayerById(layer.getLayerId());
    }

    @Nullable
    public <T extends BaseLayer> T getLayer(long layerId) {
        // T is chosen by the caller and is not checked here.
        return compositionLayer == null ? null : compositionLayer.<T>getLayerById(layerId);
    }

    public List<AdjustLayer> getAdjustLayers(BaseLayer layer) {
        return compositionLayer == null ? new ArrayList<>() : compositionLayer.getAdjustLayers(layer);
    }

    @Override
    public void onRedraw(int redrawType, Layer layer, Object value) {
        synchronized (pendingStates) {
            DrawState s = pendingStates.get(layer);
            if (s == null) {
                // The first change to a layer since its last draw creates its record at the
                // current frame.
                s = new DrawState(frame, new LayerDebugInfo(0, layer));
                pendingStates.put(layer, s);
            }
            s.record(redrawType, value);
        }
        // Any change makes the next draw render again.
        clearFrameCache();
    }

    /**
     * What changed in the layer since it was last drawn: the changes recorded for it, plus its
     * animation when the frame moved; everything for a layer never drawn.
     */
    public DrawState getDrawState(Layer layer, long atFrame) {
        synchronized (pendingStates) {
            // Removing the record hands each set of changes out once only.
            DrawState s = pendingStates.remove(layer);
            // Remembers the frame drawn; a layer not drawn before gets a DrawState for everything.
            Long last = drawnFrames.put(layer, atFrame);
            if (last == null) {
                return new DrawState(layer, atFrame);
            }
            if (s == null) {
                s = new DrawState(atFrame, new LayerDebugInfo(0, layer));
            }
            // An animated layer drawn at a new frame also gets transform and content changes, for
            // example when it was drawn at 10 and is now drawn at 11.
            if (last != atFrame && layer.isAnimated(true)) {
                s.record(DrawState.TRANSFORM | DrawState.CONTENT, null);
            }
            return s;
        }
    }
    // endregion

    // region rendering
    /**
     * Renders a frame into the bitmap through the canvas drawing on it (transparent: on a clear
     * background, else on black), with the matrix placing the composition.
     */
    public void renderFrame(Canvas canvas, Bitmap bitmap, long atFrame, Matrix matrix, Matrix4 matrix4, CancelFlag cancelFlag,
                  boolean transparent) {
        // Read once, so a tree replaced meanwhile by setComposition does not change in the middle
        // of a render.
        CompositionLayer root = compositionLayer;
        if (composition == null || root == null) {
            throw new RenderInitializationException("no composition to draw");
        }
        bitmap.eraseColor(transparent ? Color.TRANSPARENT : Color.BLACK);
        long old = frame;
        // Keeping the clamped frame in the field lets code that reads the frame during the draw
        // see the frame being rendered.
        frame = composition.clampFrame(atFrame);
        try {
            root.setProgress(composition.frameToProgress(frame));
            // Without a visible adjustment layer, layers can be drawn directly.
            boolean direct = !root.hasVisibleAdjustLayer();
            root.draw(canvas, bitmap, matrix, alpha, direct, cancelFlag);
        } finally {
            // Only a drawable fed by a queue restores its own frame; otherwise the frame stays at
            // the one rendered.
            if (externalFrames) {
                frame = old;
            }
        }
    }

    /**
     * Draws one layer at a frame into the bitmap (fitted into it, when fit) and reports the bitmap
     * or the error to the callback.
     */
    public void renderLayer(Bitmap bitmap, Layer layer, long atFrame, boolean fit, CancelFlag task,
                  BlockingHandler.ResultCallback callback) {
        BaseLayer child = findChild(layer);
        if (child == null || composition == null) {
            callback.onError(new IllegalStateException("layer is not drawn by this drawable"));
            return;
        }
        Bitmap content;
        // Progress and rendering happen under the composition lock, so other work synchronized on
        // the composition cannot interleave.
        synchronized (composition) {
            child.setProgress(composition.frameToProgress(atFrame));
            content = child.renderLayerBitmap(null, 255, task, new Matrix4(), new Matrix());
        }
        // A cancelled task gets no callback at all, neither success nor error.
        if (task.isCancelled()) {
            return;
        }
        if (content == null) {
            callback.onError(new IllegalStateException("layer drew nothing"));
            return;
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        Matrix m = new Matrix();
        // With fit, the layer is scaled to the bitmap and centred; without it, the layer is drawn
        // unscaled at the top-left corner.
        if (fit) {
            m.setRectToRect(new RectF(0, 0, content.getWidth(), content.getHeight()),
                    new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        canvas.drawBitmap(content, m, paint);
        callback.onSuccess(bitmap);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        // Nothing is drawn without a tree or with an empty size.
        if (composition == null || compositionLayer == null || b.width() <= 0 || b.height() <= 0) {
            return;
        }
        // Renders again when there is no usable bitmap, the frame moved, the cache was cleared, or
        // the size changed.
        if (frameCache == null || frameCache.isRecycled() || frameCacheFrame != frame
                || frameCache.getWidth() != b.width() || frameCache.getHeight() != b.height()) {
            // Reuses the old bitmap when its size still fits, and allocates a new one only when
            // needed.
            Bitmap bm = frameCache != null && !frameCache.isRecycled()
                    && frameCache.getWidth() == b.width() && frameCache.getHeight() == b.height()
                    ? frameCache : Bitmap.createBitmap(b.width(), b.height(), Bitmap.Config.ARGB_8888);
            // The drawable's size minus the padding on each side.
            RectF area = new RectF(padding.left, padding.top, b.width() - padding.right, b.height() - padding.bottom);
            Matrix m = new Matrix();
            // Fits and centres the composition: 1000x500 bounds into a 500x500 area scale by 0.5
            // and shift down 125 pixels.
            m.setRectToRect(composition.getBounds(), area, Matrix.ScaleToFit.CENTER);
            renderFrame(new Canvas(bm), bm, frame, m, new Matrix4(), new CancelFlag(), true);
            frameCache = bm;
            frameCacheFrame = frame;
        }
        // The cached bitmap is always at the drawable's size, so it is drawn unscaled at the
        // bounds' corner.
        canvas.drawBitmap(frameCache, b.left, b.top, paint);
    }

    /** Drops the cached frame, so the next draw renders again. */
    public void clearFrameCache() {
        // Only marks the cache stale; the bitmap is kept so that draw can reuse it.
        frameCacheFrame = -1;
    }

    /** Frees the cached frame bitmap (it is made again when needed). */
    public void recycle() {
        Bitmap bm = frameCache;
        frameCache = null;
        frameCacheFrame = -1;
        // Guards against recycling twice.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }
    // endregion

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // The filter is applied when the cached bitmap is drawn, not during rendering.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is Drawable's value for no intrinsic size, used while there is no composition.
        return composition == null ? -1 : composition.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return composition == null ? -1 : composition.getHeight();
    }
}
