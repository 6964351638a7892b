/*
 * Serializable settings of a material: animatable scalar states, metallic and clear-coat flags and
 * amounts, anisotropy, two-sided rendering, and material and texture modes. The @Version numbers
 * on fields are FST annotations, so data written before a field was added can still be read.
 */
package com.airbnb.lottie.persist;

import java.io.Serializable;

import org.nustaq.serialization.annotations.Version;

public class MaterialObjectState implements Serializable {
    public AnimatableState<Float> roughnessState;
    public AnimatableState<Float> reflectanceState;
    public AnimatableState<Float> clearCoatRoughnessState;

    // 金属
    public boolean metallic = false;
    // 清漆
    public boolean clearCoat = false;
    // 各项异性
    public float anisotropy = 0.0f;

    @Version(11)
    public AnimatableState<Float> metalicState;
    @Version(11)
    public AnimatableState<Float> clearcoatState;

    // 金属
    @Version(6)
    public float fmetallic = 0.0f;
    // 清漆
    @Version(6)
    public float fclearcoat = 0.0f;

    @Version(7)
    public boolean useTwoSideRender = false;

    @Version(8)
    public short materialType = MaterialObject.kMaterialType_Auto;
    @Version(9)
    public short textureMode = MaterialObject.kTextureMode_FrontFace;
    @Version(10)
    public short sideTextureMode = MaterialObject.kTextureMode_FrontFace;

    /**
     * Copies only the plain numeric and mode fields. In the copy, the AnimatableState references
     * stay null and the metallic and clearCoat booleans keep their initial false, and super.clone
     * is not called.
     */
    @Override
    public MaterialObjectState clone() {
        MaterialObjectState state = new MaterialObjectState();
        state.fmetallic = this.fmetallic;
        state.fclearcoat = this.fclearcoat;
        state.anisotropy  = anisotropy;
        state.useTwoSideRender = this.useTwoSideRender;
        state.materialType = this.materialType;
        state.textureMode = this.textureMode;
        state.sideTextureMode = this.sideTextureMode;
        return state;
    }
}
