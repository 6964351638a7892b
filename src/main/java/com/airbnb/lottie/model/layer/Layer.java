/*
 * Models one editable layer of a composition: its persisted LayerState, the TransformProperties
 * controller that holds the keyframed position, anchor and scale, its masks and GPU filters, and
 * several listener lists. Editing calls such as setPosition, setScale, setAnchorPoint and
 * setTimeRange write keyframes or time ranges into the state and mark it modified. They then send
 * out notifications: a redraw request to the parent and the composition, the renderer's onUpdate,
 * and callbacks to layer-change listeners handed to ThreadUtils.post. Values are read back at the
 * progress of the BaseLayer the composition finds for this layer, or at progress 0 when there is
 * none. Keyframe edits lock on the animation object.
 */
package com.airbnb.lottie.model.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import animatable.KeyframeAnimation;
import animatable.TransformProperties;
import app.maker.blend.TwoImageEffect;
import callback.ImageCallback;
import app.cube.AngleSetter;
import app.cube.CubeLayer;
import app.layer.GpuFilterLayer;
import app.layer.LayerProvider;
import app.layer.Timeline2;
import app.layer.TimelineListener;
import animation.keyframe.LayerPointConverter;
import animation.keyframe.PointConverter;
import anim.interp.InterpolatorItems;
import app.keyframe.Keyframe;
import app.keyframe.ShapeKeyframe;
import geometry.MatrixPoints;
import geometry.MatrixUtils;
import node.LayerNode;
import app.render.LayerSizeMapper;
import app.render.LayerTransformAdapter;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.IShapeData;
import com.airbnb.lottie.model.content.Mask;
import com.airbnb.lottie.persist.AnchorPoint;
import com.airbnb.lottie.persist.ImageMaskShapeData;
import com.airbnb.lottie.persist.InterpolatorItem;
import com.airbnb.lottie.persist.LayerState;
import com.airbnb.lottie.persist.Point3D;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CacheHolder;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.SynchronizedList;
import com.elrirel.utils.ThreadUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import layout.ae.persist.IdGenerator;
import layout.maker.gifedit.services.ImageEditState;

/**
 * A composition layer: persisted state, keyframed properties, masks, filters and listeners.
 */
public class Layer {
    public static int updateInterval = 5;
    public final LottieComposition composition;
    /**
     * Read by getRenderer. Because the reference is weak, this field alone does not keep the
     * renderer from being collected, so readers must handle null.
     */
    public WeakReference<BaseLayer> rendererRef;
    /**
     * Set by setParentRef and read by getParent. The redraw, setKeyframeValue and invalidateTree
     * paths walk up through this reference, not through parentLayer.
     */
    public WeakReference<Layer> parentRef;
    public TwoImageEffect transformHolder;

    /**
     * Owns the transform animations (position, anchor, scale, opacity). It is registered into
     * state by the constructor, and copyTo gives the target a copy bound to that target.
     */
    public TransformProperties controller;

    /**
     * The adjustment layer used by isVisible, isAnimated, hasParentMask, findVisibleParent and the
     * time-range callbacks. It is kept apart from parentRef, which the redraw path uses.
     */
    @Nullable
    public AdjustmentLayer parentLayer;

    /**
     * Start frame times the frame duration, written by updateStartOffset; for example, start frame
     * 10 with a frame duration of 40 gives 400.
     */
    public long startOffset;
    /**
     * Written by updateEndOffset from the end frame, or from the composition duration when no end
     * frame is set.
     */
    public long endOffset;

    /**
     * The composition size at the time cachedBounds was last computed; getLayerBounds recomputes
     * when either dimension differs.
     */
    public long cachedWidth;
    public long cachedHeight;
    /**
     * Null means stale. setLayerRect with normalize set clears it so that the next getLayerBounds
     * converts the new ratio.
     */
    public RectF cachedBounds;

    /**
     * Returns the live list, so changes made through it affect this layer directly.
     */
    public List<Mask> getMasks() {
        return masks;
    }

    /**
     * Mask objects kept alongside the masks recorded in state; copyTo adds each copy to both.
     */
    public List<Mask> masks = new ArrayList<>();
    public boolean dirty = false;

    public LayerState state;

    /**
     * A CopyOnWriteArrayList, so the loops in notifyFilters, isAnimated and copyTo iterate a
     * snapshot and do not throw if a filter is added while they run.
     */
    public List<GpuFilterLayer> filters = new CopyOnWriteArrayList<>();

    // 是否开启缓存
    public boolean cacheEnabled = false;

    public float scaleX = 0, scaleY = 0;

    public SynchronizedList<RedrawCallback> redrawCallbacks = new SynchronizedList<>();
    /**
     * Read by isVisibleMatte together with the composition's released and editing flags.
     */
    public boolean hasCachedBounds = false;
    public SynchronizedList<ModifiedListener> modifiedListeners = new SynchronizedList<>();
    public SynchronizedList<Object> stateListeners = new SynchronizedList<>();
    public LayerSizeMapper propertyAnimator = new LayerSizeMapper(this);
    public SynchronizedList<LayerCallback> updateListeners = new SynchronizedList<>();


    public List<Object> attachedObjects = new ArrayList<>();
    public SynchronizedList<FilterListener> filterListeners = new SynchronizedList<>();
    public SynchronizedList<LayerObserver> layerListeners = new SynchronizedList<>();
    /**
     * A plain ArrayList. forEachLayerChange iterates it while holding the list's own monitor.
     */
    public List<LayerListener> layerChangeListeners = new ArrayList<>();
    /**
     * Built in the constructor. Supplies the duration for getTotalDuration, time remapping, and
     * the child filter list that hasChildLayers counts and copyTo copies.
     */
    public TimelineListener timeline;

    /**
     * Converts between normalized ratios and composition coordinates for bounds, rects and the
     * anchor adjust offset.
     */
    public PointConverter shapeTransform = new LayerPointConverter(this);
    /**
     * Returned by getAnchorTransform and getTransform. It is used for the composition size in
     * shapeNormalizer and for scaling the 3D position.
     */
    public PointConverter anchorTransform = new LayerTransformAdapter(this);

    /**
     * Keyed by buildKey(animation, ""). insertKeyframe subscribes removal and addition events here
     * for each keyframe it replaces or adds.
     */
    public CacheHolder<KeyframeListener> keyframeListeners = new CacheHolder<>();
    public SynchronizedList<Object> extraListeners = new SynchronizedList<>();

    // normalizes shape values to the composition size before they are stored in a keyframe
    public KeyframeModifier<IShapeData> shapeNormalizer = new KeyframeModifier<IShapeData>() {
        @Override
        public Keyframe<IShapeData> modify(Layer layer, Keyframe<IShapeData> keyframe) {
            // A value that is already normalized passes through as is, and a null value stays
            // null. An unnormalized one is cloned before normalize is called, so the keyframe
            // passed in does not have its own value normalized in place.
            IShapeData startValue = keyframe.getStartValue();
            IShapeData endValue = keyframe.getEndValue();
            // The size comes from the anchor converter; for example, a 1080 by 1920 composition
            // passes 1080 and 1920 to normalize.
            MySize size = Layer.this.getTransform().getCompositionSize();
            if (startValue != null && !startValue.isNormalized()) {
                startValue = startValue.clone();
                startValue.normalize(size.width, size.height);
            }
            if (endValue != null && !endValue.isNormalized()) {
                endValue = endValue.clone();
                endValue.normalize(size.width, size.height);
            }
            // The rebuilt ShapeKeyframe carries a null animation reference and keeps the
            // interpolator and both frames, with the end frame boxed to Long.
            return new ShapeKeyframe(layer, null, startValue, endValue, keyframe.getInterpolator(),
                    keyframe.getStartFrame(), Long.valueOf(keyframe.getEndFrame()));
        }
    };

    /**
     * Final and shared. getAnchorOffset hands out this same instance whatever converter it is
     * given, so a caller that writes to it changes what every other caller sees.
     */
    public final PointF anchorOffset = new PointF();

    /**
     * Events are delivered through keyframeListeners, which insertKeyframe fills with a removal
     * event per existing keyframe and one addition event.
     */
    public interface KeyframeListener {
        <T> void onKeyframeRemoved(Layer layer, KeyframeAnimation<T, ?> animation, Keyframe<T> keyframe, Object object);

        <T> void onKeyframeAdded(Layer layer, KeyframeAnimation<T, ?> animation, Keyframe<T> keyframe, Object object);
    }

    /**
     * setEnable3D calls this with the new enable3D value, not with the modified flag itself.
     */
    public interface ModifiedListener {
        void onModifiedChanged(boolean modified);
    }

    /**
     * These callbacks reach listeners only through forEachLayerChange, so they run inside the
     * Runnable given to ThreadUtils.post.
     */
    public interface LayerListener {
        void onLayerAttached(Layer layer);

        void onFilterAdded(Layer layer);

        void onLayerRemoved(Layer layer);

        void onLayerDetached(Layer layer);

        void onLayerChanged(Layer layer, LayerChangedFrom from);

        void onLayerTransformed(Layer layer, LayerChangedFrom layerChangedFrom);
    }

    /**
     * reset calls this once per registered callback after offsets are recomputed and a redraw is
     * requested.
     */
    public interface LayerCallback {
        void onLayerReset(Layer layer);
    }

    public enum eTransformType {
        Translate, Anchor, Rotate, Scale, Skew;

        /**
         * A new array is built on each call, so a caller may change it without affecting other
         * callers.
         */
        public static eTransformType[] getAll() {
            return new eTransformType[]{Translate, Anchor, Rotate, Scale, Skew};
        }
    }

    public interface RedrawCallback {
        void onRedraw(Layer layer);
    }

    /**
     * Stored in state.layerType. The constructor gives a PreComp layer the composition's full
     * frame range straight away.
     */
    public enum LayerType implements Serializable {
        PreComp, Solid, Image, Null, Shape, Text, Adjust, Camera, Scene3D, Unknown;

        public static LayerType[] getAll() {
            return new LayerType[]{PreComp, Solid, Image, Null, Shape, Text, Adjust, Camera, Scene3D, Unknown};
        }
    }

    /**
     * hasMatte treats None and Unknown as having no matte; every other constant counts as a matte.
     */
    public enum MatteType implements Serializable {
        None, AlphaAdd, AplhaInvert, LuminanceAdd, LuminanceInvert, Unknown;

        public static MatteType[] getAll() {
            return new MatteType[]{None, AlphaAdd, AplhaInvert, LuminanceAdd, LuminanceInvert, Unknown};
        }
    }

    /**
     * Passed through unchanged to onLayerChanged and onLayerTransformed.
     */
    public enum LayerChangedFrom {
        UserAction, UserAdjust, Other;

        public static LayerChangedFrom[] getAll() {
            return new LayerChangedFrom[]{UserAction, UserAdjust, Other};
        }
    }

    /**
     * getDepthTransform in this class returns null, so setEnable3D and hasZOffset skip the depth
     * step unless it is overridden.
     */
    public interface DepthListener extends AngleSetter {
        void setDepth(float depth);
    }

    public interface LayerObserver {
        void onLayerUpdate(Layer layer);
    }

    public interface FilterListener {
        void onFilterChanged(LayerProvider removeProvider);
    }

    public TimelineListener getTimeline() {
        return timeline;
    }

    @Override
    public Layer clone() {
        return null;
    }

    /**
     * Returns the keyframe it was given. Position, anchor and scale keyframes are built through
     * it, so they are stored exactly as constructed.
     */
    public static KeyframeModifier identityModifier = new KeyframeModifier() {
        @Override
        public Keyframe modify(Layer layer, Keyframe keyframe) {
            return keyframe;
        }
    };

    /**
     * isNormalized is forwarded as setLayerRect's normalize flag: true stores the rect as a ratio
     * of the composition, false stores it as an explicit rect.
     */
    public Layer(LottieComposition composition, LayerType type, RectF initBounds, boolean isNormalized) {
        this(composition, type);

        setLayerRectF(initBounds, isNormalized);
    }

    public Layer(LottieComposition composition, LayerType layerType) {
        // A fresh LayerState with a new id is made first, so that the layer type and the
        // controller's registration have a state to write into.
        this.state = createLayerState();
        state.layerType = layerType;
        // composition must be assigned before setTimeRange below, which reads the frame duration
        // and notifies the composition.
        this.composition = composition;
        controller = new TransformProperties(this);
        controller.addToState(state);
        timeline = new TimelineListener(this);
        // Only PreComp layers get an explicit range here. For other types, getEndFrame falls back
        // to the composition's end frame while state.endFrame is null.
        if (layerType == LayerType.PreComp) {
            setTimeRange(composition.getStartFrame(), composition.getEndFrame());
        }
    }

    /**
     * Sends onLayerAttached to each layer-change listener through the posted loop, then calls
     * invalidate with flag -1.
     */
    public void onRectChanged(RectF orig, RectF current) {
        forEachLayerChange(new ImageCallback<Layer.LayerListener>() {
            @Override
            public void accept(LayerListener layerListener) {
                layerListener.onLayerAttached(Layer.this);
            }
        });
        invalidate(-1);
    }

    /**
     * Builds the key as postfix followed by the hash; for example, postfix "" and hash 12345 give
     * "12345", and a null animation gives "null" followed by the postfix. Two animations with
     * equal hash codes share a key.
     */
    public static String buildKey(Object animation, String postfix) {
        if (animation != null) {
            return postfix + animation.hashCode();
        } else {
            return "null" + postfix;
        }
    }

    /**
     * Converts a frame to composition progress; the layer's own start and end frames play no part.
     */
    public float getTimeProgress(long frame) {
        return composition.frameToProgress(frame);
    }

    /**
     * Copies this layer's settings, filters and masks into the given layer.
     */
    public void copyTo(Layer layer) {
        layer.setLayerName(createCopyName());
        // 先PropertiesAnimate，后Controller
        layer.state.propertiesAnimateState = state.propertiesAnimateState;
        // The copied controller is bound to the target and registered into the target's state,
        // replacing the target's own controller reference.
        layer.controller = controller.copy(layer);
        layer.controller.addToState(layer.state);
        // The effect holder is shared by reference, so both layers point to the same
        // TwoImageEffect.
        layer.transformHolder = transformHolder;

        ImageEditState cm = state.compositeMode;
        if (cm != null) {
            // When this layer has no composite mode, the target keeps whatever value its state
            // already had.
            layer.state.compositeMode = cm.clone();
        }
        // getEndFrame is used rather than state.endFrame, so a null end frame here becomes the
        // composition's end frame as a fixed value on the copy.
        layer.setTimeRange(state.startFrame, getEndFrame());
        layer.state.intricBoundRatio.set(state.intricBoundRatio);
        if (state.layerRect != null) {
            // A new RectF, so later edits to one layer's explicit rect do not reach the other.
            layer.state.layerRect = new RectF(state.layerRect);
        } else {
            layer.state.layerRect = null;
        }
        layer.state.layerType = state.layerType;
        for (GpuFilterLayer filter : filters) {
            // Each filter is rebound to the target through withLayer, and addFilter then sends its
            // full set of notifications once per filter.
            layer.addFilter((GpuFilterLayer) filter.withLayer(layer));
        }
        for (Timeline2 filter : timeline.getFilterList(false)) {
            // Child entries go through tryAddFilter, which may turn one down if the target's
            // timeline does not accept it.
            layer.tryAddFilter((Timeline2) filter.withLayer(layer));
        }

        for (Mask mask : masks) {
            // Each mask copy is added both to the target's mask list and to its state, keeping the
            // two in step.
            Mask mNew = mask.copy(layer);
            layer.masks.add(mNew);
            layer.state.addMask(mNew);
        }
        // 3D is only switched on here, so copying a 2D layer leaves the target's own 3D setting as
        // it was.
        if (state.enable3D) {
            layer.setEnable3D(true);
        }

        layer.state.setModified(true);
    }

    /**
     * For example, a startOffset of 400 and a timeline duration of 2000 give 2400.
     */
    public long getTotalDuration() {
        return startOffset + timeline.getDuration();
    }

    public LayerState createLayerState() {
        // Each call draws a new id from IdGenerator; the constructor calls this once per layer.
        return new LayerState(IdGenerator.nextId());
    }

    public long getStartFrame() {
        return state.startFrame;
    }

    public void forEachLayerChange(final ImageCallback<LayerListener> callback) {
        // The whole loop runs inside the Runnable given to ThreadUtils.post, not in the calling
        // method's frame.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                synchronized (layerChangeListeners) {
                    int i = 0;
                    // The index is read against the list's current size on each pass, so listeners
                    // added at the end during the loop are visited too.
                    while (i < layerChangeListeners.size()) {
                        LayerListener listener = layerChangeListeners.get(i);
                        callback.accept(listener);
                        // advance only if the listener was not removed from this slot
                        if (i < layerChangeListeners.size() && layerChangeListeners.get(i) == listener) {
                            ++i;
                        }
                    }
                }
            }
        });
    }

    public float getStartProgress() {
        // Guards the division below: with at most one frame the range would be zero or negative,
        // so the progress is 0.
        if (composition.getFrameCount() <= 1) {
            return 0;
        } else {
            // For example, 101 frames and start frame 25 give 25 / 100 = 0.25.
            return state.startFrame / (float) (composition.getFrameCount() - 1);
        }
    }

    public void setLayerRect(RectF rect, boolean normalize) {
        // With normalize set, the explicit rect is cleared and the ratio is stored, and
        // cachedBounds is reset so getLayerBounds recomputes. Without it, the given RectF object
        // itself is stored, so later changes by the caller show through.
        if (normalize) {
            // normalized rect
            state.layerRect = null;
            state.intricBoundRatio.set(getShapeTransform().convertRect(rect));
            cachedBounds = null;
            state.setModified(true);
        } else {
            // rect at composition size
            state.layerRect = rect;
            state.setModified(true);
        }
    }

    public long getStartTime() {
        return startOffset;
    }

    public void setEnable3D(boolean enable3D) {
        // Returning on an unchanged value means listeners and the redraw fire only on a real
        // switch.
        if (enable3D == state.enable3D)
            return;
        state.enable3D = enable3D;
        if (state.enable3D) {
            DepthListener depthTransform = getDepthTransform();
            // The depth is set to getCurrentTime, which is the renderer's progress rather than a
            // frame number.
            if (depthTransform != null)
                depthTransform.setDepth(getCurrentTime());
        }
        state.setModified(true);
        // Modified listeners, then composition layer-update listeners, then a full redraw with
        // flag -1, in that order.
        getModifiedListeners().forEach(modifiedListener -> modifiedListener.onModifiedChanged(enable3D));
        composition.getLayerUpdateListeners().forEach(layerUpdateListener -> layerUpdateListener.onLayersChanged(ListUtils.asList(new Layer[]{Layer.this})));
        redraw(-1);
    }

    public long getAdjustedTime(long frameTick) {
        // Clamping is done by the composition, not against this layer's own start and end frames.
        return composition.clampFrame(frameTick);
    }

    /**
     * Relies on keyframes being in time order. It returns the first one that starts at or after
     * the frame or ends after it. With [0-10] and [10-20], frame 15 gives the second and frame 10
     * also gives the second. It returns null once the frame is at or past every end.
     */
    public <T> Keyframe<T> findKeyframe(List<Keyframe<T>> keyframes, long frame) {
        for (Keyframe<T> keyframe : keyframes) {
            if (keyframe.getStartFrame() >= frame || keyframe.getEndFrame() > frame) {
                return keyframe;
            }
        }
        return null;
    }

    public long getTimeFromProgress(float progress) {
        return composition.getFrameForProgress(progress);
    }

    public void invalidate(@LottieComposition.RedrawType int redrawFlag) {
        // Only forwards to redraw; both take the same flag.
        redraw(redrawFlag);
    }

    public void notifyLayerListeners() {
        // Despite being a general notify, the only callback sent is onLayerRemoved, through the
        // posted loop.
        forEachLayerChange(new ImageCallback<LayerListener>() {
            @Override
            public void accept(LayerListener layerChangeListener) {
                layerChangeListener.onLayerRemoved(Layer.this);
            }
        });
    }

    public TransformProperties getController() {
        return controller;
    }

    /**
     * 重绘
     */
    public void redraw(@LottieComposition.RedrawType int redrawType) {
        // The parent gets flag 16 through its own invalidate, so the redraw recurses up the whole
        // parentRef chain, clearing caches at each level.
        Layer parent = getParent();
        if (parent != null) {
            parent.invalidate(16);
        }
        composition.notifyRedraw(redrawType, this);
        BaseLayer renderer = composition.findBaseLayer(this);
        if (renderer != null)
            renderer.onUpdate();
        // The frame cache is cleared on every redraw. The drawable is recycled only while the
        // composition is not rendering, so a frame in progress keeps its drawable.
        composition.clearFrameCache();
        if (composition.drawable != null && !composition.isRendering()) {
            composition.drawable.recycle();
        }
        // Filters are rebound last, after the renderer has been updated.
        notifyFilters();
    }

    public <K, A> K getValueAtTime(KeyframeAnimation<K, A> keyframeAnim, long frame) {
        if (keyframeAnim == null)
            return null;
        // Locking on the animation keeps keyframe edits by the add and insert methods from running
        // during the read.
        synchronized (keyframeAnim) {
            BaseLayer renderer = composition.findBaseLayer(this);
            if (renderer == null)
                return keyframeAnim.getValueAt(0);
            float progress = composition.frameToProgress(frame);
            return keyframeAnim.getValueAt(progress);
        }
    }

    public void setKeyframeValue(@LottieComposition.RedrawType int redrawType, Object value) {
        Layer parent = getParent();
        if (parent != null) {
            parent.invalidate(16);
        }

        // For 2D layers the value is not passed on: invalidateTree is used, which neither clears
        // the frame cache nor rebinds filters.
        if (!is3D()) {
            invalidateTree(16);
            return;
        }

        // For 3D layers the value is handed to the composition along with the layer.
        composition.notifyRedraw(redrawType, this, value);
        BaseLayer renderer = composition.findBaseLayer(this);
        if (renderer != null)
            renderer.onUpdate();
        composition.clearFrameCache();
        if (composition.drawable != null && !composition.isRendering()) {
            composition.drawable.recycle();
        }
        notifyFilters();
    }

    public boolean isVisible(boolean withParent) {
        try {
            // A 2D layer reports false. A 3D layer reports true when its opacity is animated;
            // otherwise the answer comes from the parent layer when withParent is set, and is
            // false when it is not.
            if (!is3D())
                return false;
            if (controller.isOpacityAnimated())
                return true;
            if (withParent && getParentLayer() != null) {
                return getParentLayer().isVisible(true);
            }
            return false;
        } catch (Exception exception) {
            // Any exception is logged and the layer is treated as visible.
            AppLog.errorWithThrowable("Layer", exception);
            return true;
        }
    }

    /**
     * Walks up through every ancestor with flag 16. Unlike redraw, it does not call
     * composition.clearFrameCache() or notify filters.
     */
    public void invalidateTree(@LottieComposition.RedrawType int redrawType) {
        Layer parent = getParent();
        if (parent != null) {
            // invalidateTree is called on the parent rather than invalidate, so each ancestor
            // passes flag 16 on to its own parent without clearing the frame cache.
            parent.invalidateTree(16);
        }
        composition.notifyRedraw(redrawType, this);
        BaseLayer renderer = composition.findBaseLayer(this);
        if (renderer != null)
            renderer.onUpdate();
        if (composition.drawable != null && !composition.isRendering()) {
            composition.drawable.recycle();
        }
    }

    public boolean isAnimated(boolean checkFilters) {
        // Checks run from cheapest to most involved and stop at the first hit: transform, masks,
        // child layers, enabled filters.
        if (controller.isTransformAnimated()) {
            return true;
        }
        if (hasAnimatedMask())
            return true;

        if (hasChildLayers())
            return true;

        if (filters.size() > 0) {
            for (GpuFilterLayer filter : filters) {
                // A disabled filter does not count, so a layer whose filters are all disabled can
                // still report false.
                if (filter.isEnabled())
                    return true;
            }
        }
        // The parent is consulted only when checkFilters is set, and the parent's own check passes
        // true, so the search goes up the whole chain.
        return checkFilters && parentLayer != null && parentLayer.isAnimated(true);
    }

    public boolean hasAnimatedMask() {
        // An empty list gives false without iterating.
        if (masks.size() < 1)
            return false;
        for (Mask mask : masks) {
            if (mask.isAnimated())
                return true;
        }
        return false;
    }

    public DepthListener getDepthTransform() {
        // Always null in this class, which turns off the depth steps in setEnable3D and hasZOffset
        // here.
        return null;
    }

    public boolean hasFilters() {
        return filters.size() > 0;
    }

    public AnchorPoint getAnchorPoint2(long frameTime) {
        // The anchor at the given frame, read through getValueAtTime, so it is the progress-0
        // value when no renderer exists.
        return getValueAtTime(controller.getAnchorAnimation(), frameTime);
    }

    public boolean hasMasks() {
        return masks != null && masks.size() > 0;
    }

    public TwoImageEffect getTransformHolder() {
        return transformHolder;
    }

    /**
     * With withParent set, the parent layer's masks count as well.
     */
    public boolean hasMasksOrParentMasks(boolean withParent) {
        // Without withParent only this layer's masks count; with it, hasParentMask walks up
        // parentLayer recursively.
        if (!withParent)
            return hasMasks();

        return hasMasks() || hasParentMask();
    }

    public ImageEditState getCompositeMode() {
        return state.compositeMode;
    }

    public boolean hasMatte() {
        return getMatteType() != MatteType.None && getMatteType() != MatteType.Unknown;
    }

    public PointConverter getShapeTransform() {
        return shapeTransform;
    }

    public boolean isMatteable() {
        // Always false in this class.
        return false;
    }

    public String createCopyName() {
        // Joins the current name and the localized copy string with an underscore; a null name is
        // formatted as "null".
        return String.format("%s_%s", getLayerName(), composition.context.getString(R.string.ui_copy));

    }

    public boolean hasZOffset() {
        // 2D layers never have a Z offset. For 3D layers a CubeLayer depth transform with a
        // non-zero offset sum is needed, so this is false while getDepthTransform returns null.
        if (!state.enable3D)
            return false;

        DepthListener depthTransform = getDepthTransform();
        return depthTransform != null && depthTransform instanceof CubeLayer && ((CubeLayer) depthTransform).getAnimatedOffsetSum() != 0;
    }

    public Point3D getPosition3D() {
        // Reads the anchor animation's value at the renderer's current progress, then scales it
        // into composition space through the anchor converter.
        Point3D point3D = getValueAt(controller.getAnchorAnimation()).getAnchorPoint();
        return getAnchorTransform().convertPoint3DScaled(point3D);
    }

    public boolean hasChildLayers() {
        // Counts entries in the timeline's filter list, the same list copyTo feeds through
        // tryAddFilter.
        return timeline.getFilterCount() > 0;
    }

    public PointF getAnchorOffset(PointConverter layerTransform) {
        // The argument is not used; the shared anchorOffset instance is returned.
        return anchorOffset;
    }

    /**
     * set start frame, end frame, visibility span.
     */
    public void setTimeRange(long startFrame, long endFrame) {
        // Both frames are written before the offsets are recomputed, so updateEndOffset and
        // updateStartOffset read the new values. For example, start 10 and end 70 with a frame
        // duration of 40 give a startOffset of 400 and an endOffset of 2800.
        state.startFrame = startFrame;
        state.endFrame = endFrame;
        onTimeChanged();
        updateEndOffset();
        updateStartOffset();
        // Order after the offsets: composition, layer observers, modified flag, layer-update
        // listeners, then the parent layer, which is told last.
        composition.onLayerTimeRangeChanged(this);
        layerListeners.forEach(new ImageCallback<LayerObserver>() {
            @Override
            public void accept(LayerObserver layerListener) {
                layerListener.onLayerUpdate(Layer.this);
            }
        });
        state.setModified(true);
        composition.getLayerUpdateListeners().forEach(layerUpdateListener -> layerUpdateListener.onLayersChanged(ListUtils.asList(new Layer[]{Layer.this})));
        if (getParentLayer() != null)
            getParentLayer().onLayerChanged(this);
    }

    public Matrix getMatrix(PointConverter mainRect, PointConverter subRect) {
        BaseLayer renderer = composition.findBaseLayer(this);
        // Without a renderer the shared MatrixUtils.identity object is returned, so a caller that
        // changes the result would change that shared matrix.
        if (renderer == null)
            return MatrixUtils.identity;
        // A new Matrix is filled by the renderer from both converters.
        Matrix matrix = new Matrix();
        renderer.setLayerMatrix(matrix, mainRect, subRect);
        return matrix;
    }

    public void notifyFilters() {
        // Called at the end of each redraw so every filter is rebound to this layer after a
        // change.
        for (GpuFilterLayer filter : filters) {
            filter.bindLayer(this);
        }
    }

    public float getCurrentTime() {
        // Returns renderer progress, not a frame; getCurrentFrame turns it into a frame.
        BaseLayer renderer = composition.findBaseLayer(this);
        if (renderer != null)
            return renderer.getLayerProgress();
        else
            return 0;
    }

    public boolean is3D() {
        return state.enable3D;
    }

    public <K, A> K getValueAt(KeyframeAnimation<K, A> keyframeAnim) {
        // Same as getValueAtTime, but it uses the renderer's own progress instead of a given
        // frame.
        if (keyframeAnim == null)
            return null;
        synchronized (keyframeAnim) {
            BaseLayer renderer = composition.findBaseLayer(this);
            if (renderer == null)
                return keyframeAnim.getValueAt(0);
            return keyframeAnim.getValueAt(renderer.getLayerProgress());
        }
    }

    public boolean isNot3D() {
        return !state.enable3D;
    }

    public <T extends BaseLayer> T getRenderer() {
        // The cast is unchecked, so asking for the wrong subtype fails with ClassCastException at
        // the caller. It is null if the reference was never set or has been cleared.
        if (rendererRef != null)
            return (T) rendererRef.get();
        return null;
    }

    public boolean isVisibleMatte() {
        // Also false while the composition is released or being edited, whatever hasCachedBounds
        // holds.
        return !composition.isReleased() && !composition.isEditing() && hasCachedBounds;
    }

    public long getEndFrame() {
        // A null end frame means the layer runs to the composition's end frame.
        if (state.endFrame != null)
            return state.endFrame;
        else
            return composition.getEndFrame();
    }


    public boolean isFlat() {
        return !state.enable3D;
    }

    public float getEndProgress() {
        // A null end frame, at most one frame in the composition, or an end frame equal to the
        // frame count all give 1.0.
        if (state.endFrame == null || composition.getFrameCount() <= 1 || state.endFrame == composition.getFrameCount())
            return 1.0f;
        else
            return state.endFrame / (float) (composition.getFrameCount() - 1);
    }

    public boolean isPropertiesAnimated() {
        // Bit 2 of propertiesAnimateState. setAnimatedProperties and setAnimatedScale set and
        // clear this same bit.
        return (state.propertiesAnimateState & 2) != 0;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public boolean isCacheable() {
        return !composition.isReleased() && !composition.isEditing() && cacheEnabled;
    }

    public long getLayerId() {
        return state.id;
    }

    public boolean isLayerVisible() {
        return state.visible;
    }


    /**
     * A non-empty explicit rect wins. Otherwise the ratio bounds are recomputed only when the
     * composition size changes from the cached width and height, or after setLayerRect stores a
     * new normalized rect.
     */
    public RectF getLayerBounds() {
        if (state.layerRect != null && state.layerRect.width() != 0 && state.layerRect.height() != 0)
            return state.layerRect;
        MySize cs = getShapeTransform().getCompositionSize();
        // For example, after the composition changes from 1080 by 1920 to 720 by 1280, the ratio
        // is converted again at the new size.
        if (cachedBounds == null || cachedWidth != cs.width || cachedHeight != cs.height) {
            cachedBounds = getShapeTransform().convertRectScaled(state.intricBoundRatio);
            cachedWidth = (long) cs.width;
            cachedHeight = (long) cs.height;
        }
        return cachedBounds;
    }

    public long getRemappedTime(long frame) {
        // The mapping is done by the timeline.
        return timeline.remapTime(frame);
    }

    public MySize getSize() {
        MySize s = new MySize();
        RectF rect = getLayerBounds();
        // Width and height are truncated to int, so a width of 100.9 becomes 100.
        s.set((int) rect.width(), (int) rect.height());
        return s;
    }

    public void setKeyframeTime(KeyframeAnimation keyframeAnim, long frame, @LottieComposition.RedrawType int redrawType) {
        if (keyframeAnim == null)
            return;
        synchronized (keyframeAnim) {
            // Only the first keyframe moves. When it is the only keyframe, its end frame is
            // cleared to null so it stays open to the end.
            Keyframe firstKeyframe = keyframeAnim.getKeyframe(0);
            if (firstKeyframe != null) {
                firstKeyframe.setStartFrame(frame);
                if (keyframeAnim.getKeyframeCount() == 1)
                    firstKeyframe.setEndFrame(null);
            }
        }
        // The redraw is requested after the lock on the animation is released.
        invalidate(redrawType);

    }

    /**
     * Walks up the parents and returns the first one with filters. Stops with null as soon as an
     * ancestor fails isHideSubLayers().
     */
    public AdjustmentLayer findVisibleParent() {
        AdjustmentLayer parant = parentLayer;
        if (parant == null)
            return null;
        do {
            if (!parant.isHideSubLayers())
                return null;
            if (parant.hasFilters())
                return parant;
            parant = parant.getParentLayer();
        } while (parant != null);
        return null;
    }

    public <K, A> K getValueNow(KeyframeAnimation<K, A> keyframeAnim) {
       // Returns the last keyframe's end value, not a value interpolated at the current time.
       return getCurrentValue(this, keyframeAnim);
    }

    public void reset() {
        // Offsets are recomputed from the current state before the parent and redraw are told, so
        // listeners see the new offsets.
        updateEndOffset();
        updateStartOffset();
        if (getParentLayer() != null)
            getParentLayer().onLayerChanged(this);
        invalidate(-1);
        // Reset callbacks are called directly, not through ThreadUtils.post like the layer-change
        // callbacks.
        updateListeners.forEach(new ImageCallback<LayerCallback>() {
            @Override
            public void accept(LayerCallback layerCallback) {
                layerCallback.onLayerReset(Layer.this);
            }
        });
    }

    /**
     * Empty here. setTimeRange reaches it three times: directly, then through updateEndOffset and
     * updateStartOffset.
     */
    public void onTimeChanged() {

    }

    public boolean hasParentMask() {
        // Recursive through hasMasksOrParentMasks(true), so a mask anywhere up the parentLayer
        // chain counts.
        Layer parent = parentLayer;
        return parent != null && parent.hasMasksOrParentMasks(true);
    }

    /**
     * Empty here; tryAddFilter calls it after the state has recorded the filter.
     */
    public void onFilterAdded(Timeline2 filter) {

    }

    public <T> T getRawObject() {
        // An unchecked cast of the renderer the composition finds for this layer.
        return (T) composition.findBaseLayer(this);
    }

    public void setModified2(boolean modified) {
        // Changes only the state flag; no listeners are called.
        getState().setModified(modified);
    }

    public LayerState getState() {
        return state;
    }

    public AdjustmentLayer getParentLayer() {
        return parentLayer;
    }

    public long getCurrentFrame() {
        // Turns renderer progress into a frame through the composition. Without a renderer it is
        // 0, which is the frame that setPositionValues, setPositionFromPoint and setScaleValues
        // then key at.
        BaseLayer renderer = composition.findBaseLayer(this);
        if (renderer != null)
            return composition.getFrameForProgress(renderer.getLayerProgress());
        return 0;
    }

    /**
     * Duration in time units is frames times composition.getFrameDuration(). A null end frame falls back to
     * composition.getEndFrame().
     */
    public long getDurationTime() {
        Long endFrame = state.endFrame;
        // For example, start 10, a null end frame, a composition end frame of 70 and a frame
        // duration of 40 give (70 - 10) * 40 = 2400.
        return ((endFrame != null ? endFrame : composition.getEndFrame()) - state.startFrame) * composition.getFrameDuration();
    }

    public float getRemappedProgress(float progress) {
        return timeline.remapProgress(progress);
    }

    public long getDurationFrames() {
        Long endFrame = state.endFrame;
        // With the same numbers, (70 - 10) gives 60 frames.
        return (endFrame != null ? endFrame : composition.getEndFrame()) - state.startFrame;
    }

    /**
     * Draws the mask scaled to fit the canvas: a shape path, or the mask image for image masks.
     */
    public void drawMask(Canvas canvas, Mask mask, Paint paint) {
        // The path is evaluated at getCurrentTime, the renderer's progress.
        IShapeData shapeData = mask.getMaskPath().getValueAt(getCurrentTime());
        if (!mask.hasImageMask()) {
            // A path mask without shape data draws nothing.
            if (shapeData != null) {
                Path path = new Path();
                shapeData.addIntoPath(path);
                RectF bounds = new RectF();
                path.computeBounds(bounds, false);
                Matrix matrix = new Matrix();
                // The bounds' top-left corner is first moved to the origin, then one scale fits
                // the shape inside the canvas with its aspect ratio kept.
                matrix.postTranslate(-bounds.left, -bounds.top);
                if (bounds.width() > 0 && bounds.height() > 0) {
                    // For example, bounds of 200 by 100 on a 400 by 400 canvas give min(2, 4) = 2.
                    // Zero-width or zero-height bounds skip scaling to avoid division by zero.
                    float scale = Math.min(canvas.getWidth() / bounds.width(), canvas.getHeight() / bounds.height());
                    matrix.postScale(scale, scale);
                }
                // Saving and restoring keeps the canvas matrix unchanged for whatever draws next.
                canvas.save();
                canvas.concat(matrix);
                canvas.drawPath(path, paint);
                canvas.restore();
            }
        } else {
            ImageMaskShapeData maskData = mask.getImageMask();
            BaseLayer renderer = composition.findBaseLayer(this);
            if (renderer != null) {
                // The mask image is loaded at the canvas size and drawn at the origin. With no
                // renderer, nothing is drawn.
                canvas.drawBitmap(renderer.loadMaskImage(maskData.imageUrl, 0, new MySize(canvas.getWidth(), canvas.getHeight())), 0,
                        0, BitmapUtils.drawPaint);
            }
        }
    }

    public void setAnchorPoint(Point3D anchorPoint3D, long time, LayerChangedFrom from) {
        // The matrix is captured before the anchor keyframe is written, so the two matrices can be
        // compared afterwards.
        Matrix oldmatrix = getMatrix(getShapeTransform(), getAnchorTransform());
        AnchorPoint anchor = getAnchorPoint2(time);
        AnchorPoint newOne = new AnchorPoint(anchorPoint3D);
        if (anchor != null) {
            // The previous anchor's adjust value carries over into the new anchor point.
            newOne.setAdjustValue(anchor.getAdjustValue());
        }
        // Goes through insertKeyframe, which reports each existing anchor keyframe as removed and
        // the new one as added, then redraws with flag 8.
        addKeyframeAtTime(controller.getAnchorAnimation(), newOne, identityModifier, time, null, 8);
        // Maps the same point through the old and new matrices. The difference is how far that
        // point moved because the anchor changed.
        PointF adjustOffset = getMatrixOffset(oldmatrix, getMatrix(getShapeTransform(), getAnchorTransform()));
        // keep locus when change anchor point.
        if (adjustOffset.x != 0 || adjustOffset.y != 0) {
            // The shift is converted through the shape converter and added to newOne's adjust
            // value, after newOne has been passed into the keyframe.
            newOne.addAdjustValue(getShapeTransform().convertPoint(adjustOffset));
        }
        forEachLayerChange(new ImageCallback<LayerListener>() {
            @Override
            public void accept(LayerListener e) {
                e.onLayerChanged(Layer.this, from);
            }
        });

    }


    public static <K, A> void removeLastKeyframe(Layer layer, KeyframeAnimation<K, A> property, @LottieComposition.RedrawType int redrawType) {
        if (property == null)
            return;
        synchronized (property) {
            // The current value is read at the renderer's progress. Nothing happens when it is
            // null or when there are no keyframes.
            K oldValue = layer.getValueAt(property);
            if (oldValue != null) {
                int count = property.getKeyframeCount();
                if (count > 0) {
                    // The last keyframe becomes a constant hold of that value from frame 0 with an
                    // open end and no interpolator, and is then passed to addKeyframe.
                    Keyframe<K> kt = property.getKeyframe(count - 1);
                    kt.setStartValue(oldValue);
                    kt.setEndValue(oldValue);
                    kt.setInterpolator(null);
                    kt.setStartFrame(0);
                    kt.setEndFrame(null);
                    property.addKeyframe(kt);
                    layer.invalidate(redrawType);
                }
            }
        }
    }


    public LayerType getLayerType() {
        return state.layerType;
    }

    public void setLayerRectFromRect(Rect rect, boolean isPixels) {
        // The int Rect is widened to a RectF, and the flag is passed as setLayerRect's normalize
        // argument.
        setLayerRect(new RectF(rect), isPixels);
    }

    public PointConverter getTransform() {
        // Returns the anchor converter, the same one getAnchorTransform returns.
        return getAnchorTransform();
    }

    public static <K> Keyframe<K> getLastKeyframe(KeyframeAnimation<K, ?> keyframeAnim) {
        if (keyframeAnim == null) {
            return null;
        }
        synchronized (keyframeAnim) {
            try {
                // Count and fetch happen under the animation's lock. Any exception is logged and
                // turned into null.
                int count = keyframeAnim.getKeyframeCount();
                if (count > 0) {
                    return keyframeAnim.getKeyframe(count - 1);
                }
            } catch (Exception ex) {
                AppLog.errorWithThrowable("Layer", ex);
            }
            return null;
        }
    }

    public static <K, A> K getCurrentValue(Layer layer, KeyframeAnimation<K, A> keyframeAnim) {
        if (keyframeAnim == null) {
            return null;
        }
        // Returns the end value of the last keyframe. For a keyframe built by insertKeyframe the
        // start and end values are the same object.
        Keyframe<K> kt = getLastKeyframe(keyframeAnim);
        return kt != null ? kt.getEndValue() : null;
    }

    public void setLayerRectF(RectF rect, boolean isPixels) {
        setLayerRect(rect, isPixels);
    }

    public void addFilter(GpuFilterLayer filter) {
        // A filter already in the list is neither added nor recorded in state again, but every
        // notification below still fires.
        if (!filters.contains(filter)) {
            filters.add(filter);
            state.onAddFilter(filter);
        }
        // Order: a redraw with flag 16, filter listeners directly, layer-change listeners through
        // the posted loop, then composition layer-update listeners.
        invalidate(16);
        filterListeners.forEach(new ImageCallback<FilterListener>() {
            @Override
            public void accept(FilterListener listener) {
                listener.onFilterChanged(filter);
            }
        });
        forEachLayerChange(new ImageCallback<LayerListener>() {
            @Override
            public void accept(LayerListener layerListener) {
                layerListener.onFilterAdded(Layer.this);
            }
        });

        composition.getLayerUpdateListeners().forEach(layerUpdateListener -> layerUpdateListener.onLayersChanged(ListUtils.asList(new Layer[]{Layer.this})));

    }

    public static PointF getMatrixOffset(Matrix a, Matrix b) {
        PointF pa = new PointF();
        // The same initial point is mapped through both matrices, and the result is a minus b. For
        // example, if a maps it to (50, 80) and b to (30, 80), the offset is (20, 0).
        MatrixPoints.mapPoint(pa, a);
        PointF pb = new PointF();
        MatrixPoints.mapPoint(pb, b);
        return new PointF(pa.x - pb.x, pa.y - pb.y);
    }

    public <T> void addKeyframe(KeyframeAnimation<T, ?> property, T value, long atFrame, InterpolatorItem interpolatorItem, KeyframeModifier<T> modifier, @LottieComposition.RedrawType int redrawType) {
        // Always asks addKeyframeAt to redraw.
        addKeyframeAt(property, value, atFrame, interpolatorItem, modifier, true, redrawType);
    }

    public MatteType getMatteType() {
        return state.matteType;
    }

    public void setLayerName(String name) {
        // Marks the state modified and tells composition layer-update listeners; the name is
        // stored as given.
        state.layerName = name;
        state.setModified(true);
        composition.getLayerUpdateListeners().forEach(layerUpdateListener -> layerUpdateListener.onLayersChanged(ListUtils.asList(new Layer[]{Layer.this})));
    }

    /**
     * Applied only to keyframes that addKeyframeAt and insertKeyframe build anew. Values written
     * in place into existing keyframes do not pass through it.
     */
    public interface KeyframeModifier<T> {
        Keyframe<T> modify(Layer layer, Keyframe<T> keyframe);
    }

    @UiThread
    public <T> void addKeyframeAt(KeyframeAnimation<T, ?> keyframeAnim,
                                  T value,
                                  final long atFrame, InterpolatorItem interpolatorItem,
                                  KeyframeModifier<T> modifier,
                                  boolean redraw,
                                  @LottieComposition.RedrawType int redrawType) {

        // A null value is ignored without any redraw.
        if (value == null)
            return;
        synchronized (keyframeAnim) {
            long frameTick = atFrame;
            // Because of this clamp, the log below can only fire for a frame before the layer's
            // start.
            if (frameTick > getEndFrame()) {
                frameTick = getEndFrame();
            }
            List<Keyframe<T>> keyframes = keyframeAnim.getKeyframes();

            if (frameTick < state.startFrame || frameTick > getEndFrame()) {
                AppLog.error("Layer", "failed to addkeyframe,out of layer'time range,atFrame:%d,layer.start:%d,layer.end:%d",
                        frameTick, state.startFrame, getEndFrame());
            }
            // The frame is clamped into the layer's range. With start 10 and end 70, frame 5 is
            // logged and becomes 10, and frame 90 becomes 70 without a log.
            frameTick = frameTick < state.startFrame ? state.startFrame : frameTick;
            frameTick = frameTick > getEndFrame() ? getEndFrame() : frameTick;

            if (keyframes.size() <= 0) {
                // With no keyframes, one holding value runs from frameTick to the layer's end
                // frame.
                insertKeyframe(keyframeAnim, value, modifier, frameTick, getEndFrame(), redraw, redrawType);
            } else {
                Keyframe<T> first = keyframes.get(0);
                if (first.getStartFrame() > frameTick) {
                    // insert before first
                    T firstKey = first.getStartValue();
                    Long first1 = first.getStartFrame();
                    // The new keyframe runs from frameTick to the first keyframe's start, moving
                    // from value to that keyframe's start value. For example, a first keyframe at
                    // 30 and frameTick 20 give a 20 to 30 segment, handed to replaceKeyframe at
                    // index 0.
                    Keyframe<T> firstConv = modifier.modify(this, new Keyframe<>(this, keyframeAnim, value, firstKey, interpolatorItem, frameTick, first1));
                    keyframeAnim.replaceKeyframe(firstConv, 0);
                    if (redraw) {
                        redraw(redrawType);
                    }
                    return;
                } else {
                    Keyframe<T> last = keyframes.get(keyframes.size() - 1);
                    // Reached when frameTick is at or after the end of the last keyframe.
                    if (last.getEndFrame() <= frameTick) {
                        // A zero-length last keyframe sitting on the layer's end frame is edited
                        // in place. The keyframe before it also gets the new end value, so its
                        // interpolation lands on it.
                        if (frameTick == getEndFrame() && frameTick == last.getEndFrame() && last.getStartFrame() == frameTick) {
                            // special case, update last keyframe's value and interpolator.
                            last.setStartValue(value);
                            last.setInterpolator(interpolatorItem);
                            last.onInitialize();
                            if (keyframes.size() > 1) {
                                Keyframe<T> lastSecond = keyframes.get(keyframes.size() - 2);
                                lastSecond.setEndValue(value);
                                lastSecond.onInitialize();
                            }
                            if (redraw)
                                redraw(redrawType);
                            return;
                        }

                        // Otherwise the last keyframe is stretched to frameTick and ends at value,
                        // with linear as the default interpolator, and a new keyframe starting at
                        // frameTick is appended. For example, a last keyframe from 0 to 40 and
                        // frameTick 60 become 0 to 60 plus a keyframe from 60.
                        Keyframe<T> lastConverted = modifier.modify(this, new Keyframe<>(this, keyframeAnim, value, frameTick, null));
                        last.setEndValue(value);
                        last.setEndFrame(frameTick);
                        if (last.getInterpolator() == null) {
                            last.setInterpolator(InterpolatorItems.linearItem);
                        }
                        keyframeAnim.appendKeyframe(lastConverted);
                        last.onInitialize();
                        if (redraw) {
                            redraw(redrawType);
                        }
                        return;
                    }
                }
                //  find & insert
                Keyframe<T> kt = findKeyframe(keyframes, frameTick);
                if (kt != null) {
                    int index = keyframes.indexOf(kt);
                    Keyframe<T> pre = index > 0 ? keyframes.get(index - 1) : null;
                    Keyframe<T> later = index + 1 < keyframes.size() ? keyframes.get(index + 1) : null;
                    if (kt.getStartFrame() == frameTick) {
                        // a keyframe already starts here: replace its value.
                        if (pre != null) {
                            pre.setEndValue(value);
                            pre.onInitialize();
                        }
                        kt.setStartValue(value);
                        // When kt is the last keyframe, its end value is set as well, so it holds
                        // the new value.
                        if (later == null) {
                            kt.setEndValue(value);
                        }
                        kt.setInterpolator(interpolatorItem);
                        kt.onInitialize();
                    } else {
                        // split the keyframe at frameTick.
                        T oldEnd = kt.getEndValue();
                        long oldEndFrame = kt.getEndFrame();

                        kt.setEndValue(value);
                        kt.setEndFrame(frameTick);
                        if (kt.getInterpolator() == null)
                            kt.setInterpolator(InterpolatorItems.linearItem);

                        oldEnd = later == null ? value : oldEnd;
                        InterpolatorItem item = later == null ? null : interpolatorItem;
                        Keyframe<T> kt2 = modifier.modify(this, new Keyframe<>(this, keyframeAnim, value, oldEnd, item, frameTick, oldEndFrame));
                        // After the last keyframe the new segment is appended; otherwise it is
                        // handed to replaceKeyframe at index + 1.
                        if (index + 1 >= keyframes.size()) {
                            keyframeAnim.appendKeyframe(kt2);
                        } else {
                            keyframeAnim.replaceKeyframe(kt2, index + 1);
                        }
                        kt.onInitialize();
                        keyframeAnim.clear();
                    }
                    if (redraw) {
                        redraw(redrawType);
                    }
                }
            }
        }
    }

    @UiThread
    public <T> void insertKeyframe(KeyframeAnimation<T, ?> keyframeAnim, T value, KeyframeModifier modifier, long atFrame, Long endFrame, boolean redraw, @LottieComposition.RedrawType int redrawType) {
        synchronized (keyframeAnim) {
            // Each existing keyframe is reported as removed under the animation's key before the
            // new one is added.
            for (Keyframe<T> keyframe : keyframeAnim.getKeyframes()) {
                getKeyframeListeners().subscribe(buildKey(keyframeAnim, ""),
                        (listener, object) -> listener.onKeyframeRemoved(this, keyframeAnim, keyframe, object));
            }
            // Only the start is clamped to the layer's start; the start is not checked against the
            // end.
            atFrame = atFrame < state.startFrame ? state.startFrame : atFrame;
            // A null end, or one past the layer's end, becomes the layer's end frame. With a layer
            // ending at 70, null gives 70, 50 stays 50 and 90 gives 70.
            endFrame = endFrame != null && endFrame <= getEndFrame() ? endFrame : Long.valueOf(getEndFrame());
            // The new keyframe holds value at both ends with no interpolator.
            Keyframe<T> kt = modifier.modify(this, new Keyframe<>(this, keyframeAnim, value, value, null, atFrame, endFrame));
            keyframeAnim.addKeyframe(kt);
            getKeyframeListeners().subscribe(buildKey(keyframeAnim, ""),
                    (listener, object) -> listener.onKeyframeAdded(this, keyframeAnim, kt, object));

            if (redraw) {
                redraw(redrawType);
            }
        }
    }

    public String getLayerName() {
        return state.layerName;
    }

    public void setParentRef(Layer layer) {
        // Stored weakly, so getParent returns null once the parent has been collected.
        parentRef = new WeakReference<>(layer);
    }

    public void setPosition(final Point3D value, long atFrame, final LayerChangedFrom layerChangedFrom) {
        // Uses linear easing; the rest is as setPositionWithEasing.
        setPositionWithEasing(value, atFrame, layerChangedFrom, InterpolatorItems.linearItem);
    }


    public SynchronizedList<ModifiedListener> getModifiedListeners() {
        return modifiedListeners;
    }

    public void setParentLayer(AdjustmentLayer parentLayer) {
        // Only the field changes; no listener is told and no redraw is requested.
        this.parentLayer = parentLayer;
    }

    public void setPositionWithEasing(final Point3D value, long atFrame, final LayerChangedFrom layerChangedFrom, InterpolatorItem easing) {
        // With properties animated, a keyframe goes at atFrame through addKeyframeAt with its
        // clamping. Otherwise the value is keyed at the current frame, and atFrame and easing are
        // not used.
        if (isPropertiesAnimated()) {
            Point3D valueConverted = new Point3D(value);
            addKeyframe(controller.getPositionAnimation(),
                    valueConverted, atFrame, easing,
                    identityModifier,
                    8);
        } else {
            setPositionValues(value.x, value.y, value.z, layerChangedFrom);
        }

        // On the non-animated path setPositionValues has already posted onLayerTransformed, so
        // listeners receive it twice.
        forEachLayerChange(new ImageCallback<LayerListener>() {
            @Override
            public void accept(LayerListener e) {
                e.onLayerTransformed(Layer.this, layerChangedFrom);
            }
        });

    }

    public SynchronizedList<FilterListener> getFilterListeners() {
        return filterListeners;
    }

    public void setPositionValues(float x, float y, float z, final LayerChangedFrom layerChangedFrom) {
        Point3D value = new Point3D(x, y, z);
        // Keyed at the renderer's current frame through insertKeyframe, which redraws with flag 8.
        addKeyframeAtTime(controller.getPositionAnimation(),
                value, identityModifier, getCurrentFrame(),
                null, 8);
        forEachLayerChange(new ImageCallback<LayerListener>() {
            @Override
            public void accept(LayerListener e) {
                e.onLayerTransformed(Layer.this, layerChangedFrom);
            }

        });
    }

    public <T> void addKeyframeAtTime(KeyframeAnimation<T, ?> property, T value, KeyframeModifier modifier, long atTime, Long endFrame, @LottieComposition.RedrawType int redrawType) {
        // atTime is used directly as a frame number, and a redraw always follows.
        insertKeyframe(property, value, modifier, atTime, endFrame, true, redrawType);
    }

    public void setPositionFromPoint(Point3D value, final LayerChangedFrom layerChangedFrom) {
        // Same as setPositionValues, except that the given Point3D object is passed on rather than
        // a new one.
        addKeyframeAtTime(controller.getPositionAnimation(),
                value, identityModifier, getCurrentFrame(),
                null, 8);
        forEachLayerChange(new ImageCallback<LayerListener>() {
            @Override
            public void accept(LayerListener e) {
                e.onLayerTransformed(Layer.this, layerChangedFrom);
            }
        });
    }

    public boolean tryAddFilter(Timeline2 filter) {
        // The timeline decides whether to accept. A turned-down or null filter leaves state
        // unchanged, and either way no redraw or listener call is made here.
        if (filter != null && timeline.accepts(filter)) {
            state.onAddFilter(filter);
            onFilterAdded(filter);
            return true;
        }
        return false;
    }

    public PointConverter getAnchorTransform() {
        return anchorTransform;
    }

    /**
     * endOffset is endFrame scaled by getFrameDuration(). With no end frame the composition-level value getDuration() is
     * used instead.
     */
    public void updateEndOffset() {
        // For example, end frame 70 with a frame duration of 40 gives 2800.
        this.endOffset = state.endFrame != null ? state.endFrame * composition.getFrameDuration() : composition.getDuration();
        onTimeChanged();
    }

    public CacheHolder<KeyframeListener> getKeyframeListeners() {
        return keyframeListeners;
    }

    public SynchronizedList<LayerObserver> getLayerListeners() {
        return layerListeners;
    }

    public void setAnimatedProperties(boolean animated, long atFrame) {
        // Switching on sets bit 2 and moves the first position keyframe's start to atFrame.
        if (animated) {
            state.propertiesAnimateState |= 2;
            setKeyframeTime(controller.getPositionAnimation(), atFrame, 8);
        } else {
            // Switching off collapses position to the last keyframe's end value, keyed at the
            // current frame, or to (1, 1, 1) when there is none.
            state.propertiesAnimateState &= ~2;
            Point3D value = getValueNow(controller.getPositionAnimation());
            if (value != null)
                setPositionFromPoint(value, LayerChangedFrom.Other);
            else {
                setPositionFromPoint(new Point3D(1, 1, 1), LayerChangedFrom.Other);
            }
        }
        state.setModified(true);
    }


    public void updateStartOffset() {
        // For example, a frame duration of 40 and start frame 10 give 400.
        this.startOffset = composition.getFrameDuration() * state.startFrame;
        onTimeChanged();
    }

    /** The whole layer's scale, keyframed at atFrame when properties are animated (as setPosition). */
    public void setScale(Point3D value, long atFrame, final LayerChangedFrom layerChangedFrom) {
        // Only the non-animated path calls layer-change listeners, through setScaleValues; the
        // keyframe path does not notify them.
        if (isPropertiesAnimated()) {
            addKeyframe(controller.getScale(), new Point3D(value), atFrame, InterpolatorItems.linearItem, identityModifier, 8);
        } else {
            setScaleValues(value.x, value.y, value.z, layerChangedFrom);
        }
    }

    public void setScaleValues(float x, float y, float z, final LayerChangedFrom layerChangedFrom) {
        // Keyed at the renderer's current frame, replacing the scale keyframes through
        // insertKeyframe.
        addKeyframeAtTime(controller.getScale(), new Point3D(x, y, z), identityModifier, getCurrentFrame(), null, 8);
        forEachLayerChange(new ImageCallback<LayerListener>() {
            @Override
            public void accept(LayerListener e) {
                e.onLayerTransformed(Layer.this, layerChangedFrom);
            }
        });
    }

    /** As setAnimatedProperties, for the scale: off collapses it to its current value, or (1,1,1). */
    public void setAnimatedScale(boolean animated, long atFrame) {
        if (animated) {
            state.propertiesAnimateState |= 2;
            setKeyframeTime(controller.getScale(), atFrame, 8);
        } else {
            state.propertiesAnimateState &= ~2;
            // The value is the last scale keyframe's end value, from getValueNow.
            Point3D value = getValueNow(controller.getScale());
            setScaleValues(value != null ? value.x : 1, value != null ? value.y : 1, value != null ? value.z : 1, LayerChangedFrom.Other);
        }
        state.setModified(true);
    }

    public SynchronizedList<RedrawCallback> getRedrawCallbacks() {
        return redrawCallbacks;
    }

    /**
     * Change start frame only
     */
    public void setStartFrame(long atFrame) {
        // Negative frames are clamped to 0. Unlike setTimeRange, this does not update startOffset,
        // the composition or listeners, so startOffset keeps its old value until updateStartOffset
        // or reset runs.
        atFrame = atFrame < 0 ? 0 : atFrame;
        state.startFrame = atFrame;
        onTimeChanged();
        state.setModified(true);
    }

    /** This layer's node in the tree of layers (made on first use). */
    public LayerNode getNode() {
        // Created on first call and then reused for the life of the layer.
        if (node == null) {
            node = new LayerNode(this);
        }
        return node;
    }

    /** The node that this layer's changes apply to: its own. */
    public LayerNode getTargetNode() {
        // Returns this layer's own node, created on demand by getNode.
        return getNode();
    }

    public LayerNode node;

    public Layer getParent() {
        // Null when no parent was set or when the weakly held parent has been collected.
        if (parentRef != null)
            return parentRef.get();
        else
            return null;
    }

}
