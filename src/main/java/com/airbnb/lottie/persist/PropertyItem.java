/*
 * Persists one animatable property as a numeric type code plus id, animation flag, frame and name,
 * and maps between that code and the KeyframeAnimation classes. Code 1 is an integer value, 2 an
 * int-array value and 4 a color value. animatable2type gives the code for an instance, and the two
 * factories build an instance from a code, throwing IllegalStateException for any other code.
 */
package com.airbnb.lottie.persist;

import animatable.AnimatableColorValue;
import animatable.AnimatableIntArrayValue;
import animatable.AnimatableIntegerValue;
import animatable.KeyframeAnimation;

import com.airbnb.lottie.model.layer.Layer;

/**
 * 动画属性的持久化信息封装，用于存储、恢复动画状态
 */
public class PropertyItem {
    /**
     * Identifier of the persisted animatable object; equals compares it together with the other
     * four fields.
     */
    public long animatableObjectId;
    public boolean isAnimated;//是否含有动画
    /**
     * Type code as produced by animatable2type; it must be 1, 2 or 4 for createAnimatableValue to
     * succeed.
     */
    public int propertyType;
    public long frameOfSetAnimated;
    public String name;

    //创建一个新的
    public KeyframeAnimation createAnimatableValue(Layer layer, AnimatableState animatableState){
        switch (propertyType){
            case 1:
                return new AnimatableIntegerValue(layer,animatableState);
            case 4:
                return new AnimatableColorValue(layer,animatableState);
            case 2:
                return new AnimatableIntArrayValue(layer,animatableState);
            default:
                throw new IllegalStateException("unsupport valuetype :"+ propertyType);
        }
    }

    /**
     * defaultValue must match the code: an Integer for 1 and 4 and an int[] for 2, or the cast
     * throws ClassCastException.
     */
    public static KeyframeAnimation createAnimatableValueWithDefaultValue(Layer layer,int propertyType,Object defaultValue){
        switch (propertyType){
            case 1:
                return new AnimatableIntegerValue(layer,(Integer)defaultValue);
            case 4:
                return new AnimatableColorValue(layer,(Integer)defaultValue);
            case 2:
                return new AnimatableIntArrayValue(layer,(int[])defaultValue);
            default:
                throw new IllegalStateException("unsupport valuetype :"+ propertyType);
        }
    }

    public static int animatable2type(KeyframeAnimation userAnimateableProperty) {
        // Stays -1 for an unrecognised class; passing -1 to either factory throws.
        int valueType=-1;
        if(userAnimateableProperty instanceof AnimatableIntegerValue)
            valueType = 1;
        else if(userAnimateableProperty instanceof AnimatableColorValue)
            valueType=4;
        else if(userAnimateableProperty instanceof AnimatableIntArrayValue)
            valueType=2;
        return valueType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PropertyItem)) return false;

        PropertyItem that = (PropertyItem) o;

        if (animatableObjectId != that.animatableObjectId) return false;
        if (isAnimated != that.isAnimated) return false;
        if (propertyType != that.propertyType) return false;
        if (frameOfSetAnimated != that.frameOfSetAnimated) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XORing its high and low halves, as Long.hashCode does.
        int result = (int) (animatableObjectId ^ (animatableObjectId >>> 32));
        result = 31 * result + (isAnimated ? 1 : 0);
        result = 31 * result + propertyType;
        result = 31 * result + (int) (frameOfSetAnimated ^ (frameOfSetAnimated >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
