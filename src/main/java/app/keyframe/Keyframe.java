/*
 * Keeps a keyframe's start and end values, frames and interpolator in a KeyframeState tied to one
 * Layer and that layer's composition. Start and end frames are turned into progress fractions of
 * the composition's frame count on demand. The results are cached in startProgress and endProgress
 * and recomputed when the frame count changes or after resetProgress clears them. Every
 * constructor registers a weakly bound layer observer that clears this cache on layer updates, and
 * finalize unregisters it. Value and frame setters write into the state, clear the cache and mark
 * the owner's animatable state modified, logging an error when no owner is set.
 */
package app.keyframe;

import animatable.KeyframeAnimation;

import android.graphics.PointF;

import java.lang.ref.WeakReference;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.InterpolatorItem;
import com.airbnb.lottie.persist.KeyframeState;
import com.elrirel.utils.AppLog;

import layout.ae.persist.IdGenerator;

public class Keyframe<T> {
    public Keyframe(Layer layer, final KeyframeAnimation<T, ?> owner, @Nullable T startValue, @Nullable T endValue,
                    @Nullable InterpolatorItem interpolator, long startFrame, @Nullable final Long endFrame) {
        // A null layer is rejected up front, since both the composition and the end-frame fallback
        // are read from it.
        if (layer == null) {
            throw new IllegalStateException("layer is null for create keyframe");
        }
        this.state = createKeyframeState();
        this.owner = owner;
        this.layer = layer;
        this.composition = layer.composition;
        state.startValue = startValue;
        state.endValue = endValue;
        this.interpolator = interpolator;
        if (interpolator != null) {
            this.state.setInterpolator(interpolator);
        }
        // An end frame equal to the layer's current end frame is stored as null, so getEndFrame
        // keeps following the layer's end frame if it later moves; with a layer ending at 120,
        // passing 120 stores null.
        Long tempEndFrame = endFrame;
        long myEndFrame = this.layer.getEndFrame();
        if (endFrame != null && endFrame == myEndFrame) {
            tempEndFrame = null;
        }
        final long startFrameTemp = adjustFrame(startFrame);
        Long endFrameTemp = tempEndFrame != null ? Long.valueOf(adjustFrame(tempEndFrame)) : tempEndFrame;
        state.startFrame = startFrameTemp;
        state.endFrame = endFrameTemp;
        layer.getLayerListeners().add(layerListener);
    }

    /**
     * 校验帧的合法性
     */
    public long adjustFrame(long frame) {
        // Returns the frame unchanged; the value constructor, setStartFrame and setEndFrame pass
        // their frames through here.
        return frame;
    }

    public Keyframe(Layer layer, final KeyframeAnimation<T, ?> owner, T value, long startFrame, Long endFrame) {
        // The one value is used as both start and end with no interpolator, so isStatic reports
        // true.
        this(layer, owner, value, value, null, startFrame, endFrame);
    }

    /**
     * Captured from the layer once, at construction; when it is null the progress getters return
     * the fixed bounds 0 and 1.
     */
    @Nullable
    public final LottieComposition composition;
    /**
     * May be null, as on copies made by copyFor; the setters then log an error instead of marking
     * a modification.
     */
    public KeyframeAnimation<T, ?> owner;

    public Layer layer;

    /**
     * 关键帧的状态数据
     */
    public KeyframeState<T> state;
    /**
     * Mirrored into the state by the value constructor and setInterpolator; a null interpolator
     * makes the keyframe static.
     */
    @Nullable
    public InterpolatorItem interpolator;

    /**
     * Float.MIN_VALUE marks a progress that has not been computed; resetProgress puts it back, and
     * the next getter call recomputes it.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;
    /**
     * Frame count used for the last computation; -1 forces the first getter call to compute both
     * progresses.
     */
    public long lastDuration = -1;

    /**
     * Field initializers run before any constructor body, so the listener already exists when the
     * constructors register it with the layer.
     */
    public Layer.LayerObserver layerListener = createLayerListener(this);

    private static Layer.LayerObserver createLayerListener(Keyframe<?> keyframe) {
        // The observer reaches the keyframe only through a weak reference, so the layer's listener
        // list does not keep it reachable; once it is collected, updates are ignored.
        final WeakReference<Keyframe<?>> ref = new WeakReference<Keyframe<?>>(keyframe);
        return new Layer.LayerObserver() {
            @Override
            public void onLayerUpdate(Layer layer) {
                Keyframe<?> target = ref.get();
                if (target != null) {
                    target.resetProgress();
                }
            }
        };
    }

    /**
     * 由已有的关键帧状态创建关键帧
     */
    public Keyframe(Layer layer, KeyframeAnimation<T, ?> owner, KeyframeState<T> keyframeState) {

        // The given state object is adopted directly, so later edits through this keyframe write
        // into that same object.
        this.state = keyframeState;
        this.layer = layer;
        this.composition = layer.composition;
        this.owner = owner;
        interpolator = keyframeState.getInterpolator();
        resetProgress();
        // For a static keyframe the end value becomes the same object as the start value, which
        // keeps isStatic true even if an interpolator is set later.
        if (isStatic()) {
            state.endValue = state.startValue;
        }
        layer.getLayerListeners().add(layerListener);
    }

    public void onInitialize() {

    }


    /**
     * Updates internal state for progress values
     * based on the current composition duration time.
     * This should be called after updating composition.duration.
     */
    public void updateStartProgress() {
        long duration = composition.getFrameCount();
        // Progress is the start frame's offset from the composition start divided by the last
        // frame index: with a start of 0, 101 frames and start frame 50, it is 50 / 100 = 0.5.
        long dura = getStartFrame() - composition.getStartFrame();
        // With at most one frame there is nothing to divide by, so a start at the composition
        // start gives 0 and any other start gives 1.
        if (duration <= 1) {
            if (dura == 0) {
                startProgress = 0;
            } else {
                startProgress = 1;
            }
        } else
            startProgress = dura / (duration - 1f);
    }

    /**
     * Updates internal state for progress values
     * based on the current composition duration time.
     * This should be called after updating composition.duration.
     */
    public void updateEndProgress() {
        // Like the start, the end frame is offset by composition.getStartFrame(). The end progress is
        // then clamped so it never falls below the start progress.
        long dura = getEndFrame() - composition.getStartFrame();
        // For example, a composition start of 0, 61 frames and end frame 30 give 30 / 60 = 0.5.
        long duration = composition.getFrameCount();
        // With at most one frame, the result is 1 only when the end frame is exactly one past the
        // composition start, and 0 otherwise.
        if (duration <= 1) {
            if (dura == 1) {
                endProgress = 1;
            } else {
                endProgress = 0;
            }
        } else
            endProgress = (float) (dura) / (duration - 1);
        // getStartProgress may compute the start progress here first; because it records the frame
        // count before recomputing, the nested call cannot loop back indefinitely.
        float startProgressValue = getStartProgress();
        if (endProgress < startProgressValue) {
            endProgress = startProgressValue;
        }
    }

    public Keyframe<T> copyFor(Layer layer) {
        // The copy gets a null owner, a fresh state and the resolved end frame, which the
        // constructor turns back to null when it matches the new layer's end frame.
        Keyframe<T> keyframe = new Keyframe<>(layer, null, state.getStartValue(), state.getEndValue(), interpolator, getStartFrame(), getEndFrame());
        // Path control points are copied into new PointF objects, so the two states do not share
        // them.
        if (this.state.getPathCp1() != null) {
            keyframe.state.setPathCp1(new PointF(this.state.getPathCp1().x, this.state.getPathCp1().y));
        }
        if (this.state.getPathCp2() != null) {
            keyframe.state.setPathCp2(new PointF(this.state.getPathCp2().x, this.state.getPathCp2().y));
        }
        return keyframe;
    }

    public boolean containsProgress(@FloatRange(from = 0f, to = 1f) float progress) {
        // The start progress matches exactly and the end progress is excluded, so when start and
        // end progress are equal only that single value matches.
        return progress == getStartProgress() ||
                (progress > getStartProgress() && progress < getEndProgress());
    }

    /**
     * Whether the keyframe has no animation. It is only a single static value.
     */
    public boolean isStatic() {
        // Values are compared by reference, so two equal but distinct value objects count as
        // animated.
        return interpolator == null || state.getStartValue() == state.getEndValue();
    }

    /**
     * You should always use this method to create a state.
     * Otherwise, state id won't be generated.
     */
    public KeyframeState createKeyframeState() {
        // Subclasses may override this; it runs inside the constructors, before any subclass field
        // is initialized.
        long id = IdGenerator.nextId();
        return new KeyframeState<>(id);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Unregisters the layer observer once the keyframe is being collected.
        if (layer != null) {
            layer.getLayerListeners().remove(layerListener);
        }
    }

    @Nullable
    public LottieComposition getComposition() {
        return composition;
    }

    public long getEndFrame() {
        Long endFrame = state.getEndFrame();
        // A null stored end frame falls back to the layer's current end frame, and the result is
        // clamped to the start frame: start 40 with a layer ending at 30 yields 40.
        long valueEndFrame = endFrame != null ? endFrame : layer.getEndFrame();
        if (valueEndFrame < getStartFrame()) {
            valueEndFrame = getStartFrame();
        }
        return valueEndFrame;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        long duration = composition.getFrameCount();
        // A changed frame count invalidates both cached progresses; otherwise only an unset end
        // progress is recomputed.
        if (duration != lastDuration) {
            lastDuration = duration;
            updateStartProgress();
            updateEndProgress();
        } else if (endProgress == Float.MIN_VALUE) {
            updateEndProgress();
        }
        return endProgress;
    }

    public T getEndValue() {
        return state.getEndValue();
    }

    public InterpolatorItem getInterpolator() {
        return interpolator;
    }

    public Layer getLayer() {
        return layer;
    }

    public long getStartFrame() {
        return state.getStartFrame();
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        long duration = composition.getFrameCount();
        // Mirrors getEndProgress, but returns 0 when there is no composition.
        if (duration != lastDuration) {
            lastDuration = duration;
            updateStartProgress();
            updateEndProgress();
        } else if (startProgress == Float.MIN_VALUE) {
            updateStartProgress();
        }
        return startProgress;
    }

    public T getStartValue() {
        return state.getStartValue();
    }

    public KeyframeState<T> getState() {
        return this.state;
    }

    /**
     * Clears both cached progresses; the setters and the layer observer call this so that the
     * getters recompute from the current frames.
     */
    public void resetProgress() {
        startProgress = Float.MIN_VALUE;
        endProgress = Float.MIN_VALUE;
    }

    public void setEndFrame(Long endFrame) {
        // A null end frame is stored as null, so the end keeps following the layer's end frame;
        // unlike setStartFrame, this update runs even when the value is unchanged.
        endFrame = endFrame != null ? Long.valueOf(adjustFrame(endFrame)) : endFrame;
        state.setEndFrame(endFrame);
        resetProgress();
        if (owner != null) {
            owner.getAnimatableState().setModified(true);
        } else {
            AppLog.error("Keyframe", "owner is null");
        }
    }

    public void setEndValue(@Nullable T endValue) {
        state.setEndValue(endValue);
        resetProgress();
        if (owner != null) {
            owner.getAnimatableState().setModified(true);
        } else {
            AppLog.error("Keyframe", "owner is null");
        }
    }

    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + state.getStartValue() +
                ", endValue=" + state.getEndValue() +
                ", startFrame=" + getStartFrame() +
                ", endFrame=" + getEndFrame() +
                ", interpolator=" + interpolator +
                '}';
    }

    public void setInterpolator(InterpolatorItem interpolator) {
        // Progress is not reset because it depends only on frames, and a missing owner is not
        // logged here.
        this.interpolator = interpolator;
        state.setInterpolator(interpolator);
        if (owner != null) {
            owner.getAnimatableState().setModified(true);
        }
    }

    public void setOwner(KeyframeAnimation<T, ?> owner) {
        // Marks the newly assigned owner's state modified; passing null marks nothing.
        this.owner = owner;
        if (owner != null) {
            owner.getAnimatableState().setModified(true);
        }
    }

    public void setStartFrame(long startFrame) {
        // The comparison uses the unadjusted frame, so an unchanged frame skips both the reset and
        // the modification mark.
        if (startFrame != getStartFrame()) {
            startFrame = adjustFrame(startFrame);
            state.setStartFrame(startFrame);
            resetProgress();
            if (owner != null) {
                owner.getAnimatableState().setModified(true);
            } else {
                AppLog.error("Keyframe", "owner is null");
            }
        }
    }

    public void setStartValue(@Nullable T startValue) {
        state.setStartValue(startValue);
        resetProgress();
        if (owner != null) {
            owner.getAnimatableState().setModified(true);
        } else {
            AppLog.error("Keyframe", "owner is null");
        }
    }

    public void setValues(T startValue, T endValue) {
        state.setStartValue(startValue);
        state.setEndValue(endValue);

        // Both values are set with a single progress reset and a single modification mark.
        resetProgress();
        if (owner != null) {
            owner.getAnimatableState().setModified(true);
        } else {
            AppLog.error("Keyframe", "owner is null");
        }
    }

    /**
     * 用于静态关键帧的创建
     */
    public Keyframe(Layer layer, final KeyframeAnimation<T, ?> owner, T startEndValue) {
        if (layer == null) {
            throw new IllegalStateException("Layer is null for create keyframe");
        }
        this.state = createKeyframeState();
        this.owner = owner;
        this.layer = layer;
        this.composition = layer.composition;
        state.endValue = startEndValue;
        state.startValue = startEndValue;
        // Frame 0 and a null end frame make the keyframe span from 0 to the layer's end frame, as
        // resolved by getEndFrame.
        state.startFrame = 0;
        state.endFrame = null;
        layer.getLayerListeners().add(layerListener);
    }
}
