/*
 * Wraps a persisted CameraState in animatable position, rotation and field-of-view values tied to
 * a layer, and points the state's fields at those animatables' states. A camera is made either
 * from a kind, which builds a new state marked modified, or from a saved state. setStartTime and
 * the state's end frame decide isActiveAt. target and progress are plain fields that callers set.
 */
package camera;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.CameraState;
import com.airbnb.lottie.persist.Point3D;

import animatable.AnimatableFloat;
import animatable.AnimatableVector;

/**
 * A camera of the 3D scene: its persisted state (kind, frames, keyframed position, rotation and field
 * of view), the layer it looks at, and the scene's progress its properties are read at.
 */
public class SnapshotRef {
    public final Layer layer;
    public final CameraState cameraState;
    public Layer target;
    public float progress;
    public final AnimatableVector position, rotation;
    public final AnimatableFloat fov;

    /** A new camera of the given kind (CameraState.kCameraType_*). */
    public SnapshotRef(Layer layer, @CameraState.CameraType int type) {
        this(layer, newState(type));
    }

    /** A camera restored from its saved state. */
    public SnapshotRef(Layer layer, CameraState state) {
        this.layer = layer;
        this.cameraState = state;
        // A missing saved value falls back to the origin for position and rotation, and to 45
        // degrees for the field of view.
        position = state.positionState != null ? new AnimatableVector(layer, state.positionState) : new AnimatableVector(layer, new Point3D(0, 0, 0));
        rotation = state.rotateState != null ? new AnimatableVector(layer, state.rotateState) : new AnimatableVector(layer, new Point3D(0, 0, 0));
        fov = state.fovInDegreeState != null ? new AnimatableFloat(layer, state.fovInDegreeState) : new AnimatableFloat(layer, 45f);
        // Written back, so the state's three fields are filled even when the saved state lacked
        // them.
        state.positionState = position.getAnimatableState();
        state.rotateState = rotation.getAnimatableState();
        state.fovInDegreeState = fov.getAnimatableState();
    }

    private static CameraState newState(int type) {
        CameraState state = new CameraState();
        state.cameraType = type;
        // Marked modified from the start, as setStartTime also does.
        state.setModified(true);
        return state;
    }

    /** The first frame the camera is used from. */
    public void setStartTime(long frame) {
        cameraState.beginFrame = frame;
        cameraState.setModified(true);
    }

    public void setTarget(Layer target) {
        this.target = target;
    }

    /** Whether the camera is in use at the frame: from its first frame up to its end frame, if any. */
    public boolean isActiveAt(long frame) {
        // The first frame counts and the end frame does not: with a first frame of 10 and an end
        // of 20, frames 10 to 19 are active; a null end keeps the camera active from 10 on.
        return frame >= cameraState.beginFrame && (cameraState.endFrame == null || frame < cameraState.endFrame);
    }

    /** The scene's progress (0..1) that the keyframed properties are read at. */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
