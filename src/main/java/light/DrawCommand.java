/*
 * Pairs a layer with the saved LightState it edits. setStartTime writes straight into that state
 * and marks it modified. setup builds the four keyframed properties from the state. fromState
 * picks the class by the saved light type. setup must run before position, direction, color or
 * intensity are read, since they are null until then.
 */
package light;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.LightState;
import com.airbnb.lottie.persist.Point3D;

import animatable.AnimatableColorValue;
import animatable.AnimatableFloat;
import animatable.AnimatableVector;

/**
 * A light of the 3D scene: its persisted state, the frames it shines in, the layer it points at and
 * its keyframed properties, evaluated at the scene's progress.
 */
public class DrawCommand {
    public final Layer layer;
    public final LightState lightState;
    public Layer target;
    public float progress;
    public AnimatableVector position, direction;
    public AnimatableColorValue color;
    public AnimatableFloat intensity;

    public DrawCommand(Layer layer, LightState lightState) {
        this.layer = layer;
        this.lightState = lightState;
    }

    /** A light made from a saved state (null for none). */
    public static DrawCommand fromState(LightState state, Layer layer) {
        if (state == null) {
            return null;
        }
        // Only the sun type gets LightCommand; every other type, unknown ones included, gets the
        // base class.
        return state.lightType == LightState.kLightType_Sun ? new LightCommand(layer, state) : new DrawCommand(layer, state);
    }

    /** One of LightState's kLightType_* kinds. */
    public int lightType() {
        return lightState.lightType;
    }

    /** The first frame the light shines in. */
    public void setStartTime(long frame) {
        lightState.beginFrame = frame;
        lightState.setModified(true);
    }

    public void setTarget(Layer target) {
        this.target = target;
    }

    /** Whether the light shines at the frame: from its first frame up to its end frame, if any. */
    public boolean isActiveAt(long frame) {
        // The range is half-open: with beginFrame 10 and endFrame 20 the light shines at frames 10
        // through 19, and with no end frame it shines from 10 onward.
        return frame >= lightState.beginFrame && (lightState.endFrame == null || frame < lightState.endFrame);
    }

    /** Builds the keyframed properties from the saved ones; those not saved yet start at white light shining forward. */
    public void setup() {
        position = lightState.positionState != null ? new AnimatableVector(layer, lightState.positionState) : new AnimatableVector(layer, new Point3D(0, 0, 0));
        direction = lightState.directionState != null ? new AnimatableVector(layer, lightState.directionState) : new AnimatableVector(layer, new Point3D(0, 0, -1));
        color = lightState.colorState != null ? new AnimatableColorValue(layer, lightState.colorState) : new AnimatableColorValue(layer, 0xFFFFFFFF);
        intensity = lightState.intensityState != null ? new AnimatableFloat(layer, lightState.intensityState) : new AnimatableFloat(layer, 1f);
        // The properties' states are written back, so afterwards the saved state holds all four,
        // defaults included, and a later setup reads them instead of the defaults.
        lightState.positionState = position.getAnimatableState();
        lightState.directionState = direction.getAnimatableState();
        lightState.colorState = color.getAnimatableState();
        lightState.intensityState = intensity.getAnimatableState();
    }

    /** The scene's progress (0..1) that the keyframed properties are read at. */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
