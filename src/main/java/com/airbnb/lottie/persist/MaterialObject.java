/*
 * Holds a material's five animatable scalar properties, their keyframe animations, and the
 * persisted MaterialObjectState. hasAnyAnimation reports whether any property that is present is
 * animated. The current-value getters read from the metallic and clear-coat keyframe animations,
 * so those animations must be set before these getters are called.
 */
package com.airbnb.lottie.persist;

import animatable.AnimatableFloat;

import animation.keyframe.FloatKeyframeAnimation;

public class MaterialObject {
    public static final short kTextureMode_FrontFace = 1;
    public static final short kTextureMode_BackFace = 2;
    /**
     * kTextureMode_TwoFace equals kTextureMode_FrontFace | kTextureMode_BackFace, that is 1 | 2 =
     * 3.
     */
    public static final short kTextureMode_TwoFace = 3;

    // 材质类型
    public final static int kMaterialType_Auto = 0;
    public final static int kMaterialType_Opaque = 1;
    public final static int kMaterialType_Transparent = 2;

    public AnimatableFloat roughness;
    public AnimatableFloat reflectance;
    public AnimatableFloat clearCoatRoughness;
    public AnimatableFloat metalic;
    public AnimatableFloat clearCoat;

    public MaterialObjectState state;

    /**
     * A null property counts as not animated, and the method returns true at the first animated
     * property it finds.
     */
    public boolean hasAnyAnimation() {
        if(roughness != null &&  roughness.isAnimated()) {
            return true;
        } else if(reflectance != null && reflectance.isAnimated()) {
            return true;
        } else if(clearCoatRoughness != null && clearCoatRoughness.isAnimated()) {
            return true;
        } else if(metalic != null && metalic.isAnimated()) {
            return true;
        } else if(clearCoat != null && clearCoat.isAnimated()) {
            return true;
        }
        return false;
    }

    public FloatKeyframeAnimation clearCoatAnimation;
    public FloatKeyframeAnimation metalicAnimation;
    public FloatKeyframeAnimation reflectAnimation;
    public FloatKeyframeAnimation clearcoatRoughnessAnimation;
    public FloatKeyframeAnimation roughnessAnimation;

    /**
     * Requires state to be set; the short materialType is widened to int.
     */
    public int getMaterialType() {
        return state.materialType;
    }

    public float getCurrentMetalic() {
        return metalicAnimation.getCurrentValue().floatValue();
    }

    public float getCurrentClearCoat() {
        return clearCoatAnimation.getCurrentValue().floatValue();
    }
}
