/*
 * Keeps normalized shape data in the inherited state and realized, composition-sized shapes in
 * startShape and endShape, which the value getters return in place of the state values.
 * updateShapes reads the composition size from the layer's transform, normalizes any state value
 * that is not yet normalized, and realizes fresh shapes from the state. Constructors,
 * onInitialize, the value setters and a weakly bound composition bounds listener all call it.
 * Value setters clone the incoming shape, normalize the caller's object when needed and store it
 * through the base setters. finalize unregisters the bounds listener after the base cleanup.
 */
package app.keyframe;

import animatable.KeyframeAnimation;

import android.graphics.RectF;

import java.lang.ref.WeakReference;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.IShapeData;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.InterpolatorItem;
import com.airbnb.lottie.persist.KeyframeState;
import com.airbnb.lottie.persist.ShapeKeyframeState;
import com.elrirel.data.MySize;

/**
 * 形状关键帧：状态中保存归一化的形状数据，按图层尺寸生成实际使用的形状。
 */
public class ShapeKeyframe extends Keyframe<IShapeData> {
    /**
     * Realized shapes returned by getStartValue and getEndValue; updateShapes replaces them
     * whenever the state or the bounds change.
     */
    public IShapeData startShape;
    public IShapeData endShape;
    /**
     * Initialized after the Keyframe constructor returns but before this class's constructor body,
     * so it is ready when registered with the composition.
     */
    public LottieComposition.BoundsListener compositionListener = weakListener(this);

    /**
     * Holds the keyframe weakly, so registering with the composition does not keep it reachable; a
     * bounds change re-realizes both shapes.
     */
    private static LottieComposition.BoundsListener weakListener(ShapeKeyframe keyframe) {
        final WeakReference<ShapeKeyframe> ref = new WeakReference<>(keyframe);
        return new LottieComposition.BoundsListener() {
            @Override
            public void onBoundsChanged(RectF detected, RectF placed) {
                ShapeKeyframe target = ref.get();
                if (target != null) {
                    target.updateShapes();
                }
            }
        };
    }

    /**
     * getStartValue and getEndValue are called on the source, so a ShapeKeyframe source hands over
     * its realized shapes rather than its normalized state.
     */
    public ShapeKeyframe(Layer layer, Keyframe<IShapeData> keyframe) {
        this(layer, keyframe.owner, keyframe.getStartValue(), keyframe.getEndValue(), keyframe.interpolator,
                keyframe.getStartFrame(), Long.valueOf(keyframe.getEndFrame()));
    }

    public ShapeKeyframe(Layer layer, final KeyframeAnimation<IShapeData, ?> owner, @Nullable IShapeData startValue, @Nullable IShapeData endValue,
                         @Nullable InterpolatorItem interpolator, long startFrame, @Nullable final Long endFrame) {
        super(layer, owner, startValue, endValue, interpolator, startFrame, endFrame);
        if (startValue != null) {
            startShape = startValue.clone();
        }
        if (endValue != null) {
            // Identical start and end arguments share one clone.
            if (endValue == startValue) {
                endShape = startShape;
            } else {
                endShape = endValue.clone();
            }
        }
        // updateShapes then normalizes the stored values if needed and replaces both realized
        // shapes.
        updateShapes();
        layer.composition.addBoundsListener(compositionListener);
    }

    public ShapeKeyframe(Layer layer, KeyframeAnimation owner, KeyframeState keyframeState) {
        super(layer, owner, keyframeState);
        updateShapes();
        layer.composition.addBoundsListener(compositionListener);
    }

    public void updateShapes() {
        MySize boundingSize = layer.getTransform().getCompositionSize();
        boolean isStatic = isStatic();
        // A null state value leaves the matching realized shape unchanged.
        if (state.getStartValue() != null) {
            // Normalizing changes the stored state data, so the owner is flagged with
            // setFromState(true).
            if (!state.getStartValue().isNormalized()) {
                state.getStartValue().normalize(boundingSize.width, boundingSize.height);
                if (owner != null) {
                    owner.setFromState(true);
                }
            }
            startShape = state.getStartValue().realize(boundingSize.width, boundingSize.height);
        }
        // A static keyframe reuses the start shape as its end, so its end state value is neither
        // normalized nor realized here.
        if (isStatic) {
            endShape = startShape;
            return;
        }
        if (state.getEndValue() != null) {
            if (!state.getEndValue().isNormalized()) {
                state.getEndValue().normalize(boundingSize.width, boundingSize.height);
                if (owner != null) {
                    owner.setFromState(true);
                }
            }
            endShape = state.getEndValue().realize(boundingSize.width, boundingSize.height);
        }
    }

    @Override
    public IShapeData getEndValue() {
        return endShape;
    }

    @Override
    public IShapeData getStartValue() {
        return startShape;
    }

    /**
     * 创建静态关键帧
     */
    public ShapeKeyframe(Layer layer, IShapeData startEndValue) {
        // No owner is set, so the setters log an error until setOwner is called.
        super(layer, null, startEndValue);
        if (startEndValue != null) {
            startShape = endShape = startEndValue.clone();
        }
        updateShapes();
        layer.composition.addBoundsListener(compositionListener);
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        updateShapes();
    }

    @Override
    public KeyframeState createKeyframeState() {
        return new ShapeKeyframeState();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Runs after the base finalize has removed the layer observer.
        if (getComposition() != null)
            getComposition().removeBoundsListener(compositionListener);
    }

    @Override
    public void setValues(IShapeData startValue, IShapeData endValue) {
        // Each non-null value is cloned into its realized field and, if the clone is not
        // normalized, the caller's object is normalized against the composition size. It is then
        // stored through the base setter, which resets progress and marks the owner modified.
        if (startValue != null) {
            startShape = startValue.clone();
            if (!startShape.isNormalized()) {
                MySize boundingSize = layer.getTransform().getCompositionSize();
                startValue.normalize(boundingSize.width, boundingSize.height);
                super.setStartValue(startValue);
            } else {
                super.setStartValue(startValue);
            }
        } else {
            super.setStartValue(null);
            // A null start value also clears endShape.
            endShape = null;
        }
        if (endValue != null) {
            endShape = endValue.clone();
            if (!endShape.isNormalized()) {
                MySize boundingSize = layer.getTransform().getCompositionSize();
                endValue.normalize(boundingSize.width, boundingSize.height);
                super.setEndValue(endValue);
            } else {
                super.setEndValue(endValue);
            }
        } else {
            super.setEndValue(null);
        }
        // Recomputes both realized shapes from the stored state.
        updateShapes();
    }

    @Override
    public void setStartValue(@Nullable IShapeData startValue) {
        if (startValue != null) {
            startShape = startValue.clone();
            if (!startShape.isNormalized()) {
                MySize boundingSize = layer.getTransform().getCompositionSize();
                startValue.normalize(boundingSize.width, boundingSize.height);
                super.setStartValue(startValue);
            } else {
                super.setStartValue(startValue);
                updateShapes();
            }
        } else {
            super.setStartValue(null);
            // As in setValues, a null start value clears endShape.
            endShape = null;
        }
    }

    @Override
    public void setEndValue(@Nullable IShapeData endValue) {
        if (endValue != null) {
            endShape = endValue.clone();
            if (!endShape.isNormalized()) {
                MySize boundingSize = layer.getTransform().getCompositionSize();
                endValue.normalize(boundingSize.width, boundingSize.height);
                super.setEndValue(endValue);
            } else {
                super.setEndValue(endValue);
                updateShapes();
            }
        } else {
            super.setEndValue(null);
        }
    }

    @Override
    public Keyframe<IShapeData> copyFor(Layer layer) {
        return new ShapeKeyframe(layer, null, state.getStartValue(), state.getEndValue(), interpolator, getStartFrame(), getEndFrame());
    }
}
