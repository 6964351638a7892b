/*
 * Ties a document's persisted LottieCompositionState to its runtime parts: the layer list, a
 * FilePersist storage in a folder named after the state's id, the 3D scene, a renderer made on
 * first use, and the drawable that LottieDrawable.setComposition sets. Size and time getters read
 * the state and derive frames, milliseconds and progress from its bounds, frame range and rate.
 * Layer changes call notifyModified, so save persists them. Changes travel out through the
 * listener lists; the drawable joins the redraw list to learn what to draw again.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.IntDef;

import com.airbnb.lottie.model.DrawState;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.CompositionLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.LayerState;
import com.airbnb.lottie.persist.LottieCompositionState;
import com.elrirel.data.MySize;
import com.elrirel.utils.SynchronizedList;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import animation.keyframe.AbstractPointConverter;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.PointConverter;
import app.render.AdjustLayer;
import cube.Layer3DRenderer;
import layout.ae.persist.FilePersist;
import layout.ae.persist.IPersist;
import layout.ae.persist.IdGenerator;

/**
 * An editable layered document: its persisted state (bounds, frame range, frame rate, the layers),
 * the layers themselves, the drawable that draws it and the listeners of its changes.
 */
public class LottieComposition {
    /** Which part of a layer changed, passed on to the redraw listeners; -1 means everything. */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({-1, 1, 2, 4, 8, 16})
    public @interface RedrawType {
    }

    /** Told of playback frames: started, stopped, and each frame shown. */
    public interface FrameListener {
        void onStart(int frame);

        void onStop(int frame);

        void onFrame(int frame);
    }

    /** Told when the composition's bounds change: the bounds detected, then where they are placed. */
    public interface BoundsListener {
        void onBoundsChanged(RectF detected, RectF placed);
    }

    /** Told around rendering one frame to a bitmap. */
    public interface RenderObserver {
        void onRenderStart(int frame);

        void onFrameRendered(int frame, Bitmap bitmap);
    }

    public interface RedrawListener {
        void onRedraw(@RedrawType int redrawType, Layer layer, Object value);
    }

    public interface LayerUpdateListener {
        void onLayersChanged(List<Layer> layers);
    }

    public interface LayerChangeListener {
        void onLayersChanged();
    }

    public interface LayersUpdatedListener {
        void onLayersUpdated(List<Layer> layers);
    }

    public interface MuteListener {
        void onMuteChanged(Layer layer);
    }

    public final Context context;
    public final File dir;
    public final IPersist storage;
    public final LottieCompositionState state;
    /** The drawable drawing this composition, once made. */
    public LottieDrawable drawable;
    /**
     * Guarded by synchronizing on the list itself; the first element is the main layer, and
     * addLayer appends here and to state.layerStates alike.
     */
    public final List<Layer> layers = new ArrayList<>();
    /**
     * Set through LottieDrawable.setTextCallback, which does nothing until a composition is
     * attached.
     */
    public TextCallback textCallback;
    /**
     * Made on first use by getRenderer.
     */
    public Layer3DRenderer renderer;
    /**
     * Built in the constructor from the state's light layer state; isSceneEnabled also needs a 3D
     * layer.
     */
    public com.airbnb.lottie.model.layer.Scene3DLayer scene;
    /** Maps normalized (0..1) coordinates to the composition's pixels. */
    public final PointConverter pointConverter = new AbstractPointConverter() {
        @Override
        public float convertX(float x) {
            // With bounds left 100 and width 200, x 0.5 maps to 100 + 0.5 * 200 = 200.
            return getBounds().left + x * getBounds().width();
        }

        @Override
        public float convertY(float y) {
            return getBounds().top + y * getBounds().height();
        }

        @Override
        public float scaleX(float x) {
            // Scales by the bounds without the offset, for sizes rather than positions.
            return x * getBounds().width();
        }

        @Override
        public float scaleY(float y) {
            return y * getBounds().height();
        }

        @Override
        public float scaleZ(float z) {
            // Depth is returned unchanged, as the bounds have no depth.
            return z;
        }

        @Override
        public MySize getCompositionSize() {
            return getSize();
        }
    };
    /** The keyframe animations of all layers, moved on together as the frame changes. */
    public final SynchronizedList<BaseKeyframeAnimation<?, ?>> animations = new SynchronizedList<>();
    /**
     * Plain fields that other code may also set directly; only invalidateEnabled starts as true.
     */
    public boolean rendering, exporting, duringInit, invalidateEnabled = true, editing, released;

    /**
     * The drawable's setFrame, start and stop call these frame listeners; notifyFrame calls only
     * onFrame.
     */
    public final SynchronizedList<FrameListener> frameListeners = new SynchronizedList<>();
    public final SynchronizedList<BoundsListener> boundsListeners = new SynchronizedList<>();
    public final SynchronizedList<RenderObserver> renderObservers = new SynchronizedList<>();
    public final SynchronizedList<RedrawListener> redrawListeners = new SynchronizedList<>();
    public final SynchronizedList<LayerUpdateListener> layerUpdateListeners = new SynchronizedList<>();
    public final SynchronizedList<LayerChangeListener> layerChangeListeners = new SynchronizedList<>();
    public final SynchronizedList<LayersUpdatedListener> layersUpdatedListeners = new SynchronizedList<>();
    public final SynchronizedList<MuteListener> muteListeners = new SynchronizedList<>();

    public LottieComposition(Context context, File dir, LottieCompositionState state) {
        this.context = context;
        this.dir = dir;
        this.state = state;
        // Each composition persists into its own folder under dir, named by the decimal state id.
        this.storage = new FilePersist(new File(dir, String.valueOf(state.getId())));
        this.scene = new com.airbnb.lottie.model.layer.Scene3DLayer(this, state.lightLayerState);
    }

    // ---- size and time -------------------------------------------------------------------------

    /** Sets the bounds, the frame range and the frame rate. */
    public void setBoundsAndFrames(Rect bounds, long startFrame, long endFrame, float frameRate) {
        // Copied before setBounds, so the old value survives even if the state hands back the very
        // object it then changes.
        RectF old = new RectF(state.getBounds());
        state.setBounds(new RectF(bounds));
        state.setStartFrame(startFrame);
        state.setEndFrame(endFrame);
        state.setFrameRate(frameRate);
        // Only a change of bounds notifies; a new frame range or frame rate alone tells no
        // listener.
        if (!old.equals(state.getBounds())) {
            boundsListeners.forEach(l -> l.onBoundsChanged(old, state.getBounds()));
        }
    }

    public RectF getBounds() {
        return state.getBounds();
    }

    public int getWidth() {
        // Truncates: a width of 100.7 gives 100.
        return (int) getBounds().width();
    }

    public int getHeight() {
        return (int) getBounds().height();
    }

    public MySize getSize() {
        return new MySize(getWidth(), getHeight());
    }

    /** The first frame. */
    public long getStartFrame() {
        return state.getStartFrame();
    }

    /** The end frame. */
    public long getEndFrame() {
        return state.getEndFrame();
    }

    /** The length in frames. */
    public int getFrameCount() {
        // With start 10 and end 70 this gives 60; the end frame is not counted.
        return (int) (state.getEndFrame() - state.getStartFrame());
    }

    /** The length in frames, as a number for the frame queue. */
    public float getDurationFrames() {
        return getFrameCount();
    }

    /** Sets the length in frames. */
    public void setFrameCount(int frames) {
        setDurationFrames(frames);
    }

    /** Sets the length in frames, capped by the most frames allowed. */
    public void setDurationFrames(long frames) {
        // With start 10, a limit of 100 and a request for 250 frames, the end becomes 110.
        state.setEndFrame(state.getStartFrame() + Math.min(frames, getMaxFrames()));
    }

    /** The most frames the composition may have. */
    public int getMaxFrames() {
        // Integer.MAX_VALUE is the value that means no limit, as hasMaxFrames and clearMaxFrames
        // use it.
        return state.getMaxFrame();
    }

    /** Whether the most frames is limited. */
    public boolean hasMaxFrames() {
        return state.getMaxFrame() != Integer.MAX_VALUE;
    }

    /** Limits the length to the given number of frames. */
    public void setMaxFrames(long maxFrames) {
        // The stored limit is at least 1; a longer composition is then cut, for example from 60
        // frames to 30 with a limit of 30.
        state.setMaxFrame((int) Math.max(1, maxFrames));
        if (getFrameCount() > maxFrames) {
            setDurationFrames(maxFrames);
        }
    }

    /** Lifts the limit on the length. */
    public void clearMaxFrames() {
        state.setMaxFrame(Integer.MAX_VALUE);
    }

    /** Frames per second. */
    public float getFrameRate() {
        return state.getFrameRate();
    }

    /** Milliseconds a frame lasts. */
    public long getFrameDuration() {
        float rate = state.getFrameRate();
        // At 30 fps this gives 33 ms, truncated from 33.3; a rate of 0 or below gives 0, which
        // makes every derived time 0.
        return rate <= 0 ? 0 : (long) (1000f / rate);
    }

    /** The length in milliseconds. */
    public long getDuration() {
        // Uses the truncated frame time, so 60 frames at 30 fps give 1980 ms, not 2000.
        return getFrameCount() * getFrameDuration();
    }

    public long getStartTime() {
        return getStartFrame() * getFrameDuration();
    }

    public long getEndTime() {
        return getEndFrame() * getFrameDuration();
    }

    /** The progress (0..1) of a frame through the composition. */
    public float frameToProgress(long frame) {
        int length = getFrameCount();
        // With start 10 and 60 frames, frame 40 gives 0.5; frames outside the range give values
        // below 0 or above 1, and a zero length gives 0.
        return length <= 0 ? 0 : (frame - getStartFrame()) / (float) length;
    }

    /** The frame at a progress. */
    public long getFrameForProgress(float progress) {
        // Inverse of frameToProgress, rounded: with start 10 and 60 frames, 0.5 gives 40.
        return getStartFrame() + Math.round(progress * getFrameCount());
    }

    /** A frame tick kept inside the frame range. */
    public long clampFrame(long frameTick) {
        // Both ends are kept: with range 0 to 60, 75 gives 60 and -3 gives 0.
        return Math.max(getStartFrame(), Math.min(getEndFrame(), frameTick));
    }

    public long getCurrentFrame() {
        // The start frame stands in until a drawable is attached.
        return drawable == null ? getStartFrame() : drawable.getFrame();
    }

    // ---- layers --------------------------------------------------------------------------------

    public long nextLayerId() {
        return IdGenerator.nextId();
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public void addLayer(Layer layer) {
        // The list and the persisted layer states change under one lock, so they stay in step; the
        // new state is placed at the end.
        synchronized (layers) {
            layers.add(layer);
            state.addLayer(layer, state.layerStates.size());
        }
        // Listeners are called outside the lock with a one-element list holding only the added
        // layer.
        getLayerUpdateListeners().forEach(l -> l.onLayersChanged(java.util.Collections.singletonList(layer)));
        notifyModified();
    }

    public void removeLayer(Layer layer) {
        synchronized (layers) {
            layers.remove(layer);
            state.removeLayer(layer);
        }
        // Removal reaches the same listeners, with the removed layer as the list's only element.
        getLayerUpdateListeners().forEach(l -> l.onLayersChanged(java.util.Collections.singletonList(layer)));
        notifyModified();
    }

    /** The main layer: the first one. */
    public Layer getMainLayer() {
        synchronized (layers) {
            return layers.isEmpty() ? null : layers.get(0);
        }
    }

    /** The text host of a text composition. */
    public TextCallback getTextCallback() {
        return textCallback;
    }

    /**
     * Matches by identity against each layer's parent, and returns only direct children, in list
     * order.
     */
    public List<Layer> getChildLayers(Layer parent) {
        List<Layer> result = new ArrayList<>();
        synchronized (layers) {
            for (Layer layer : layers) {
                if (layer.getParent() == parent) {
                    result.add(layer);
                }
            }
        }
        return result;
    }

    /** The layer drawn for the given layer model, once the drawable has built it. */
    public BaseLayer findBaseLayer(Layer layer) {
        return drawable == null ? null : drawable.findChild(layer);
    }

    /** The root layer drawn (all layers), once the drawable has built it. */
    public CompositionLayer getCompositionLayer() {
        return drawable == null ? null : drawable.compositionLayer;
    }

    /** The adjustment layers above the given layer. */
    public List<AdjustLayer> getAdjustLayers(BaseLayer layer) {
        return drawable == null ? new ArrayList<>() : drawable.getAdjustLayers(layer);
    }

    public DrawState getDrawState(Layer layer, long frame) {
        // Without a drawable, every call returns the fresh DrawState that the drawable gives a
        // layer it never drew.
        return drawable == null ? new DrawState(layer, frame) : drawable.getDrawState(layer, frame);
    }

    public Layer3DRenderer getRenderer() {
        // The first call creates a new Filament engine for the renderer; later calls reuse the
        // same renderer.
        if (renderer == null) {
            renderer = new Layer3DRenderer(context, com.google.android.filament.Engine.create());
        }
        return renderer;
    }

    public com.airbnb.lottie.model.layer.Scene3DLayer getScene() {
        return scene;
    }

    /** Whether the scene's cameras and lights apply: only 3D layers are seen through them. */
    public boolean isSceneEnabled() {
        return scene != null && has3DLayers();
    }

    /** Whether any layer is drawn in 3D. */
    public boolean has3DLayers() {
        synchronized (layers) {
            for (Layer layer : layers) {
                if (layer.is3D()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addAnimation(BaseKeyframeAnimation<?, ?> animation) {
        // Kept in one list so that all layers' keyframe animations move on together.
        animations.add(animation);
    }

    // ---- changes -------------------------------------------------------------------------------

    public void notifyModified() {
        // Marks the state for the next save rather than writing anything now.
        state.setModified(true);
    }

    /** Tells the redraw listeners a layer must be drawn again. */
    public void notifyRedraw(@RedrawType int redrawType, Layer layer) {
        // The value passed is null, as no keyframed value is named.
        redrawListeners.forEach(l -> l.onRedraw(redrawType, layer, null));
    }

    /** Tells the redraw listeners a keyframed value of a layer changed. */
    public void notifyRedraw(@RedrawType int redrawType, Layer layer, Object value) {
        redrawListeners.forEach(l -> l.onRedraw(redrawType, layer, value));
    }

    /** Drops the drawable's cached frames, as the content changed. */
    public void clearFrameCache() {
        if (drawable != null) {
            drawable.clearFrameCache();
        }
    }

    /** A layer's time range changed: the composition is saved again. */
    public void onLayerTimeRangeChanged(Layer layer) {
        notifyModified();
    }

    /** A layer was added or filled: the composition is saved again. */
    public void onLayerFilled() {
        notifyModified();
    }

    public SynchronizedList<MuteListener> getMuteListeners() {
        return muteListeners;
    }

    public SynchronizedList<LayerUpdateListener> getLayerUpdateListeners() {
        return layerUpdateListeners;
    }

    public SynchronizedList<LayerChangeListener> getLayerChangeListeners() {
        return layerChangeListeners;
    }

    public SynchronizedList<LayersUpdatedListener> getLayersUpdatedListeners() {
        return layersUpdatedListeners;
    }

    public SynchronizedList<RenderObserver> getRenderObservers() {
        return renderObservers;
    }

    /** A frame from a frame queue is shown next: the frame listeners hear of it. */
    public void notifyFrame(int frame) {
        // Only onFrame is sent; onStart and onStop come from the drawable's start and stop.
        frameListeners.forEach(l -> l.onFrame(frame));
    }

    /** Records the frame the drawable has just drawn (a drawable fed by a frame queue does not pick it). */
    public void setDrawnFrame(int frame) {
        if (drawable != null) {
            // Writes the field directly, skipping setFrame's clamping, listeners and invalidation.
            drawable.frame = frame;
        }
    }

    /** Adds a frame listener. */
    public void addFrameListener(FrameListener listener) {
        frameListeners.add(listener);
    }

    /** Removes a frame listener. */
    public void removeFrameListener(FrameListener listener) {
        frameListeners.remove(listener);
    }

    /** Adds a bounds listener. */
    public void addBoundsListener(BoundsListener listener) {
        // Removing first prevents duplicates; adding an existing listener again moves it to the
        // end.
        boundsListeners.remove(listener);
        boundsListeners.add(listener);
    }

    /** Removes a bounds listener. */
    public void removeBoundsListener(BoundsListener listener) {
        boundsListeners.remove(listener);
    }

    // ---- modes ---------------------------------------------------------------------------------

    /** Whether frames are being rendered (the drawable's cache is kept meanwhile). */
    public boolean isRendering() {
        return rendering;
    }

    /** Marks frames as being rendered for a preview. */
    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public boolean isExporting() {
        return exporting;
    }

    public boolean isDuringInit() {
        return duringInit;
    }

    /** Whether the composition was released: nothing is drawn any more. */
    public boolean isReleased() {
        return released;
    }

    /** Whether a layer is being edited, so cached bounds are not trusted. */
    public boolean isEditing() {
        return editing;
    }

    public boolean isInvalidateEnabled() {
        return invalidateEnabled;
    }

    /** Turns the drawable's invalidation on or off (off while frames are queued for export). */
    public void setInvalidateEnabled(boolean enabled) {
        this.invalidateEnabled = enabled;
    }

    // ---- storage -------------------------------------------------------------------------------

    public boolean save(boolean force) {
        // Writes the state through this composition's FilePersist storage, passing force on to the
        // state.
        return state.save(storage, force);
    }
}
