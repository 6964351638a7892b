/*
 * Holds the persisted settings of an adjustment-mode layer on top of LayerState: the hideSubLayers
 * flag and a count of control layers. Both setters mark the state modified only when the value
 * really changes, so a repeated call with the same value leaves the modified flag as it was.
 */
package com.airbnb.lottie.persist;

import org.nustaq.serialization.annotations.Version;

/**
 *  轨道蒙板的状态。
    <p>
    轨道蒙板的种类很多，不同的种类表现的方式也可能并不一样。
    为了适应以后的种种变化，这里先留一个AdjustModeState。 
 * */

public class AdjustModeState extends LayerState{
    @Version(4)
    public boolean hideSubLayers;
    //比如说毛球效果啊什么的，应该是一个控制图层，然后被推断为调整图层。
    //对应的我们需要把surface创建好
    public int controlLayerCount = 0;

    /**
     * Equal only when the LayerState part, the control layer count and the hideSubLayers flag all
     * match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdjustModeState)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        AdjustModeState that = (AdjustModeState) o;

        if (controlLayerCount != that.controlLayerCount) {
            return false;
        }
        return hideSubLayers == that.hideSubLayers;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode() * 31 + controlLayerCount;
        return result;
    }

    public void setControlLayerCount(int controlLayerCount) {
        if(this.controlLayerCount != controlLayerCount){
            this.controlLayerCount = controlLayerCount;
            setModified(true);
        }
    }

    /**
     * Returns true only if the flag changed, so a caller can skip follow-up work after a call that
     * did nothing.
     */
    public boolean setHideSubLayers(boolean hideSubLayers) {
        if(this.hideSubLayers != hideSubLayers){
            this.hideSubLayers = hideSubLayers;
            setModified(true);
            return true;
        }
        return false;
    }
}
