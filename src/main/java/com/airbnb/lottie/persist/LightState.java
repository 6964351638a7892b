/*
 * Holds the persisted settings of one light: its type, color and intensity, its frame range, and
 * animatable position, direction, falloff, angle and sun halo values. The modified flag covers the
 * base state and each non-null animatable field. save writes this object when anything is modified
 * or saving is forced, and clearing the flag cascades to all those fields.
 */
package com.airbnb.lottie.persist;

import android.graphics.PointF;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

public class LightState extends BaseState {

    /**
     * Values meant for lightType; a new state starts as kLightType_Sun.
     */
    public static final int kLightType_Direct = 0;
    public static final int kLightType_Point = 1;
    public static final int kLightType_Spot = 2;
    public static final int kLightType_Sun = 3;

    @LightType
    public int lightType = kLightType_Sun;
    public AnimatableState<Integer> colorState;
    public AnimatableState<Float> intensityState;
    public boolean castShadow = false;

    /**
     * Nullable end frame, unlike the primitive beginFrame.
     */
    public Long endFrame;
    public long beginFrame;
    public AnimatableState<Point3D> positionState;
    public AnimatableState<Float> fallOffState;
    public AnimatableState<PointF> innerAndOutAngleState;
    public AnimatableState<Point3D> directionState;
    public AnimatableState<Float> sunAngularRadiusState;
    public AnimatableState<Float> sunHaloSizeState;
    public AnimatableState<Float> sunHaloFalloffState;
    public boolean castLight = true;

    /**
     * True when the base state or any of the nine animatable fields is modified; null fields are
     * skipped, and castShadow and castLight are not checked.
     */
    @Override
    public boolean isModified() {
        if (super.isModified()){
            return true;
        }
        if (positionState != null && positionState.isModified()){
            return true;
        }
        if (directionState != null && directionState.isModified()){
            return true;
        }
        if (colorState != null && colorState.isModified()){
            return true;
        }
        if (intensityState != null && intensityState.isModified()){
            return true;
        }
        if (fallOffState != null && fallOffState.isModified()){
            return true;
        }
        if (innerAndOutAngleState != null && innerAndOutAngleState.isModified()){
            return true;
        }
        if (sunAngularRadiusState != null && sunAngularRadiusState.isModified()){
            return true;
        }
        if (sunHaloSizeState != null && sunHaloSizeState.isModified()){
            return true;
        }
        if (sunHaloFalloffState != null && sunHaloFalloffState.isModified()){
            return true;
        }
        return false;
    }

    /**
     * The modified check runs before the base save, so it sees the flags as they are on entry; the
     * result of the base save is returned.
     */
    @Override
    public boolean save(IPersist persist_, boolean save) {
        if (isModified() || save){
            persist_.putValue(getId(), this);
        }
        return super.save(persist_, save);
    }

    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        if (!modified){
            if (positionState != null){
                positionState.setModified(modified);
            }
            if (directionState != null){
                directionState.setModified(modified);
            }
            if (colorState != null){
                colorState.setModified(modified);
            }
            if (intensityState != null){
                intensityState.setModified(modified);
            }
            if (fallOffState != null){
                fallOffState.setModified(modified);
            }
            if (innerAndOutAngleState != null){
                innerAndOutAngleState.setModified(modified);
            }
            if (sunAngularRadiusState != null){
                sunAngularRadiusState.setModified(modified);
            }
            if (sunHaloSizeState != null){
                sunHaloSizeState.setModified(modified);
            }

            if (sunHaloFalloffState != null){
                sunHaloFalloffState.setModified(modified);
            }
        }
    }

    public @interface LightType{}
}
