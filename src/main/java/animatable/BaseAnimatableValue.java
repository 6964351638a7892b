/*
 * Keeps a property's keyframes in a list and mirrors them in a persisted AnimatableState, so that
 * both stay in step when frames are added, replaced, re-sorted or reset. Mutators lock on the
 * instance and stamp lastUpdated, then post each listener's onChanged through ThreadUtils after
 * the lock is released. Values are read by lazily building a BaseKeyframeAnimation with
 * toAnimation and setting it to a progress, while getKeyframeAt picks the covering frame directly.
 * Constructors either rebuild frames from saved state, seed one static frame from a default value,
 * copy another value's frames onto a new layer, or adopt a given list.
 */
package animatable;

import animation.keyframe.BaseKeyframeAnimation;
import app.keyframe.Keyframe;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.InterpolatorItem;
import com.airbnb.lottie.persist.KeyframeState;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.SynchronizedList;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import layout.ae.persist.IdGenerator;

/**
 * 属性的关键帧集合，负责关键帧的增删、排序，以及通过{@link BaseKeyframeAnimation}按进度取值
 */
public abstract class BaseAnimatableValue<V, O> implements KeyframeAnimation<V, O> {
    /* 属性值的缓动动画 */
    public BaseKeyframeAnimation<V, O> valueAnimation;
    /* 该属性的所有帧动画 */
    public final List<Keyframe<V>> keyframes = new ArrayList<>();
    /**
     * Refreshed by every mutator and returned by getEndTime.
     */
    public long lastUpdated = System.currentTimeMillis();
    public SynchronizedList<Listener<V>> listeners = new SynchronizedList<>();
    public Layer layer;
    /**
     * 持久化时需要存储的对象
     */
    public AnimatableState state;

    /**
     * Each call draws a fresh id from IdGenerator, and getStartTime returns that id.
     */
    public AnimatableState createState() {
        return new AnimatableState<>(IdGenerator.nextId(), this);
    }

    /**
     * Hook called inside replaceKeyframe while the lock is held; it does nothing by default.
     */
    public void onKeyframesChanged() {
    }

    /**
     * 辅助作用，供派生类生成子类的关键帧
     */
    public Keyframe<V> createKeyframeFromState(Layer layer, KeyframeState<V> state) {
        return new Keyframe<>(layer, this, state);
    }

    /**
     * 辅助作用，供派生类创建关键帧
     */
    public Keyframe<V> createKeyframe(
            Layer layer, V startValue, V endValue, InterpolatorItem interpolator,
            long startKeyframe, Long endKeyframe
    ) {
        return new Keyframe<>(layer, this, startValue, endValue,
                interpolator, startKeyframe, endKeyframe);
    }

    @SuppressWarnings("unchecked")
    public void addKeyframesFromState(Layer layer) {
        // A null or empty saved list leaves the frames untouched; frames are not written back into
        // state because they come from it.
        if (state.keyframeStates != null) {
            if (state.keyframeStates.size() > 0) {
                for (KeyframeState<V> keyframe : (List<KeyframeState<V>>) state.keyframeStates) {
                    Keyframe<V> keyframe1 = createKeyframeFromState(layer, keyframe);
                    // Every path that puts a frame into the list calls setOwner, as this one does.
                    keyframe1.setOwner(this);
                    keyframes.add(keyframe1);
                }
            }
        }
    }

    public BaseAnimatableValue(Layer layer, AnimatableState<V> state) {
        this.layer = layer;
        this.state = state;
        // The back-link is set before addKeyframesFromState reads state.keyframeStates.
        state.owner = this;
        addKeyframesFromState(layer);
    }


    public SynchronizedList<Listener<V>> getListeners() {
        return listeners;
    }

    public boolean isAnimated() {
        return state.isAnimated;
    }

    @SuppressWarnings("unchecked")
    public void setKeyframes(List<Keyframe<V>> keyframes) {
        synchronized (this) {
            // An empty list changes neither frames nor state, but lastUpdated is still refreshed
            // and listeners are still notified.
            if (keyframes.size() > 0) {
                this.keyframes.clear();
                this.keyframes.addAll(keyframes);
                // The state is rebuilt in the same order, so index i in keyframes matches index i
                // in keyframeStates.
                state.keyframeStates.clear();
                for (Keyframe<V> frame : keyframes) {
                    frame.setOwner(this);
                    state.keyframeStates.add(frame.getState());
                }
                state.setModified(true);
                if (getLayer() != null) {
                    getLayer().invalidate(16);
                }
            }
            lastUpdated = System.currentTimeMillis();
        }
        // Notification happens outside the synchronized block, so listener callbacks are posted
        // without holding this monitor.
        getListeners().forEach((f) -> ThreadUtils.post(() -> {
            f.onChanged();
        }));
    }

    public BaseAnimatableValue(Layer layer, V defaultValue, long startFrame) {
        this.layer = layer;
        state = createState();
        // The start and end values are the same, with no interpolator and a null end frame, which
        // gives one static frame at startFrame.
        Keyframe<V> keyframe = createKeyframe(layer, defaultValue, defaultValue, null, startFrame, null);
        keyframe.setOwner(this);
        keyframes.add(keyframe);
        state.addKeyframe(keyframe, 0);
        state.defaultValue = defaultValue;
        state.setModified(true);
    }

    public BaseAnimatableValue(Layer layer, V defaultValue) {
        // The frame starts at the layer's current frame, so layer must not be null.
        this(layer, defaultValue, layer.getCurrentFrame());
    }

    public BaseAnimatableValue(BaseAnimatableValue<V, O> data, Layer root) {
        this.layer = root;
        state = createState();
        state.isAnimated = data.isAnimated();
        // The source is locked so that its list cannot change during the copy.
        synchronized (data) {
            for (Keyframe<V> keyframe : data.keyframes) {
                Keyframe<V> keyframe1 = keyframe.copyFor(root);
                keyframe1.setOwner(this);
                // Before the add, keyframes.size() equals the position the copied frame is about
                // to take, so state indices match list indices.
                state.addKeyframe(keyframe1, keyframes.size());
                keyframes.add(keyframe1);
            }
        }
        // The source must have at least one keyframe; with none, get(0) throws
        // IndexOutOfBoundsException.
        state.defaultValue = keyframes.get(0).getStartValue();
    }


    @SuppressWarnings("unchecked")
    public BaseAnimatableValue(List<? extends Keyframe<V>> keyframes) {
        state = createState();
        if (keyframes.size() > 0) {
            // The layer is taken from the first frame; an empty list leaves layer null, and
            // setKeyframes then changes only the timestamp.
            layer = keyframes.get(0).getLayer();
        }
        setKeyframes((List<Keyframe<V>>) keyframes);
    }

    public void applyAnimatedTo(BaseAnimatableValue<V, O> prop, Layer layer1) {
        // Only the animated flag moves to prop; its frames are not touched.
        prop.state.setAnimated(isAnimated());
    }

    @Override
    public Keyframe<V> getKeyframe(int idx) {
        synchronized (this) {
            // An out-of-range index is logged and yields null rather than an exception.
            if (idx < 0 || idx >= keyframes.size()) {
                AppLog.error("BaseAnimatableValue", "getKeyframe index:%d out of size:%d", idx, keyframes.size());
                return null;
            }
            return keyframes.get(idx);
        }
    }

    @Override
    public void addKeyframe(Keyframe<V> keyframe) {
        synchronized (this) {
            // Drops all frames and state entries, so afterwards the given frame is the only one.
            keyframes.clear();
            state.clearAll();
            replaceKeyframe(keyframe, 0);
        }
    }

    @Override
    public long getStartTime() {
        return state.getId();
    }

    @Override
    public void replaceKeyframe(Keyframe<V> keyframe, int idx) {
        synchronized (this) {
            keyframe.setOwner(this);
            // An idx equal to size appends, a negative idx inserts at the front, and an idx beyond
            // size appends; both out-of-range cases are logged. For example, with 3 frames and idx
            // 5 the frame lands at index 3.
            if (idx >= 0 && idx <= keyframes.size()) {
                keyframes.add(idx, keyframe);
                state.addKeyframe(keyframe, idx);
            } else {
                if (idx > keyframes.size()) {
                    AppLog.error("BaseAnimatableValue", String.format("idx :%d > keyframes.size:%d", idx, keyframes.size()));
                    keyframes.add(keyframe);
                    state.addKeyframe(keyframe, keyframes.size());
                } else {
                    AppLog.error("BaseAnimatableValue", String.format("idx :%d < 0", idx));
                    keyframes.add(0, keyframe);
                    state.addKeyframe(keyframe, 0);
                }
            }
            onKeyframesChanged();
            lastUpdated = System.currentTimeMillis();
        }
        getListeners().forEach((f) -> ThreadUtils.post(() -> {
            f.onChanged();
        }));
    }

    @Override
    public AnimatableState getAnimatableState() {
        return state;
    }

    @Override
    public void setFromState(boolean add) {
        state.setModified(add);
    }

    @Override
    public void clear() {
        synchronized (this) {
            // Frames are not removed here: they are sorted by start frame in ascending order, and
            // Collections.sort is stable, so equal starts keep their relative order. The state is
            // then rebuilt in sorted order.
            Collections.sort(keyframes, new Comparator<Keyframe<V>>() {
                @Override
                public int compare(Keyframe<V> keyframe, Keyframe<V> t1) {
                    if (keyframe.getStartFrame() > t1.getStartFrame()) {
                        return 1;
                    }
                    if (keyframe.getStartFrame() < t1.getStartFrame()) {
                        return -1;
                    }
                    return 0;
                }
            });
            state.clearAll();
            int index = 0;
            for (Keyframe<V> keyframe : keyframes) {
                state.addKeyframe(keyframe, index++);
            }
            lastUpdated = System.currentTimeMillis();
        }
        getListeners().forEach((f) -> ThreadUtils.post(() -> {
            f.onChanged();
        }));
    }


    @Override
    public List<Keyframe<V>> getKeyframes() {
        synchronized (this) {
            // Returns a read-only view of the live list, not a copy, so later mutations show
            // through it.
            return Collections.unmodifiableList(keyframes);
        }
    }

    @Override
    public Keyframe<V> getKeyframeAt(float progress) {
        synchronized (this) {
            // An empty list falls through and returns null. A progress of 1 or more gives the last
            // frame, and a progress at or before the first start gives the first frame. Below the
            // last frame's start, the list is scanned backwards for a frame containing the
            // progress. For example, with starts 0 and 0.5, a progress of 0.7 returns the last
            // frame without scanning.
            if (keyframes.size() >= 1) {
                Keyframe<V> latestKeyframe = keyframes.get(keyframes.size() - 1);
                if (progress >= 1f) {
                    return latestKeyframe;
                }
                if (progress <= keyframes.get(0).getStartProgress()) {
                    return keyframes.get(0);
                }
                if (progress < latestKeyframe.getStartProgress()) {
                    for (int i = keyframes.size() - 1; i >= 0; --i) {
                        Keyframe<V> keyframe = keyframes.get(i);
                        if (keyframe.containsProgress(progress)) {
                            return keyframe;
                        }
                    }
                    // Fallback when no frame reports that it contains the progress.
                    return keyframes.get(0);
                }
                return latestKeyframe;
            }
        }
        return null;
    }


    @Override
    public long getEndTime() {
        return lastUpdated;
    }


    @Override
    public Layer getLayer() {
        return layer;
    }

    /**
     * Calling replaceKeyframe with the current size takes its in-range branch, so the frame is
     * appended at the end.
     */
    @Override
    public void appendKeyframe(Keyframe<V> keyframe) {
        /* 始终添加到合适的位置 */
        replaceKeyframe(keyframe, keyframes.size());
    }


    /**
     * 获取{@code progress}时刻的属性值
     */
    @Override
    public V getValueAt(float progress) {
        synchronized (this) {
            // The animation is built once and reused; it is invalidated on every read before the
            // new progress is applied.
            if (valueAnimation == null) {
                valueAnimation = toAnimation();
            }
            valueAnimation.invalidate();
            valueAnimation.setProgress(progress);
            return valueAnimation.getValue();
        }
    }

    /**
     * 重置为只含默认值的单个关键帧
     */
    @Override
    @SuppressWarnings("unchecked")
    public void clearCache() {
        synchronized (this) {
            Keyframe<V> keyframe;
            // The first frame object is reused, with its interpolator cleared and both values
            // reset to the default, while its start frame is kept. With no frames, a new one is
            // created at frame 0.
            if (keyframes.size() > 0) {
                keyframe = keyframes.get(0);
            } else {
                keyframe = createKeyframe(layer, (V) state.defaultValue, (V) state.defaultValue, null, 0, null);
            }
            if (keyframes.size() > 0) {
                keyframe.setInterpolator(null);
                keyframe.setValues((V) state.defaultValue, (V) state.defaultValue);
                keyframes.clear();
            }
            keyframes.add(keyframe);

            state.clearAll();
            state.addKeyframe(keyframe, 0);
            lastUpdated = System.currentTimeMillis();
        }
        getListeners().forEach((f) -> ThreadUtils.post(() -> {
            f.onChanged();
        }));
    }

    /**
     * 缓动动画的关键帧总数
     */
    @Override
    public int getKeyframeCount() {
        synchronized (this) {
            return keyframes.size();
        }
    }


    /* 第一个关键帧的起始值 */
    @Override
    @SuppressWarnings("unchecked")
    public V getCurrentValue() {
        synchronized (this) {
            // Gives the first frame's start value, not the value at any progress.
            if (keyframes.size() <= 0) {
                return null;
            }
            return keyframes.get(0).getStartValue();
        }
    }


    @Override
    public boolean isEmpty() {
        synchronized (this) {
            // Empty means no frames, or exactly one frame that isStatic; two or more frames are
            // never empty.
            if (keyframes.size() < 1) {
                return true;
            }
            if (keyframes.size() == 1) {
                return keyframes.get(0).isStatic();
            }
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Reads the list without taking the lock.
        if (!keyframes.isEmpty()) {
            sb.append("values=");
            sb.append(Arrays.toString(keyframes.toArray()));
        }
        return sb.toString();
    }
}
