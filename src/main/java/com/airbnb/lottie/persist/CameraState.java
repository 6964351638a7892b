/*
 * Persists a camera: its frame range, a type constant, and five AnimatableState children for field
 * of view, position, rotation, direction and exposure. isModified reports a change when the camera
 * itself or any non-null child is modified. setModified(false) clears the camera and all its
 * children together. A save therefore writes the whole camera whenever any part of it has changed.
 */
package com.airbnb.lottie.persist;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

import org.nustaq.serialization.annotations.Version;

public class CameraState extends BaseState {
    public static final int kCameraType_Ortho = 0;
    public static final int kCameraType_Perspective = 1;

    /**
     * Marker annotation for fields that hold one of the kCameraType constants; it declares no
     * members.
     */
    public @interface CameraType {
    }

    public long beginFrame;
    /**
     * Boxed, so unlike beginFrame it can be null.
     */
    public Long endFrame;
    @CameraType
    public int cameraType = kCameraType_Ortho;
    public AnimatableState<Float> fovInDegreeState;
    public AnimatableState<Point3D> positionState;
    public AnimatableState<Point3D> rotateState;
    public AnimatableState<Point3D> directionState;
    public AnimatableState<Point3D> exposureState;
    @Version(6)
    public boolean fovIsSet = false;

    @Override
    public boolean isModified() {
        if (super.isModified()) {
            return true;
        }
        if (positionState != null && positionState.isModified()) {
            return true;
        }
        if (fovInDegreeState != null && fovInDegreeState.isModified()) {
            return true;
        }
        if (exposureState != null && exposureState.isModified()) {
            return true;
        }
        if (rotateState != null && rotateState.isModified()) {
            return true;
        }
        if (directionState != null && directionState.isModified()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean save(IPersist persist, boolean force) {
        if (isModified() || force) {
            persist.putValue(this.getId(), this);
        }
        return super.save(persist, force);
    }

    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        // Only clearing cascades to the children. setModified(true) marks the camera alone, and
        // isModified picks that up through its own flag.
        if (!modified) {
            if (exposureState != null) {
                exposureState.setModified(false);
            }
            if (positionState != null) {
                positionState.setModified(modified);
            }
            if (fovInDegreeState != null) {
                fovInDegreeState.setModified(modified);
            }
            if (rotateState != null) {
                rotateState.setModified(modified);
            }
            if (directionState != null) {
                directionState.setModified(modified);
            }
        }
    }
}
