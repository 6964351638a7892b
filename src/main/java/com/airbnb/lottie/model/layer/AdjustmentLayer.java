/*
 * Models an adjustment layer that keeps a list of controlled layers and derives its own frame
 * range, duration and change state from them. Membership lives in controlLayers. The expected
 * member count and the hide-sub-layers flag live in the persisted AdjustModeState from
 * createLayerState. Changes to those two values go through the setters ending in 2, which mark the
 * composition modified and notify the composition's listeners. updateBounds has to run again
 * whenever membership or a member's frames change, and addControlLayer, onLayerChanged and
 * setControlLayerCount2 call it.
 */
package com.airbnb.lottie.model.layer;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.DrawState;
import com.airbnb.lottie.persist.AdjustModeState;
import com.airbnb.lottie.persist.LayerState;
import com.elrirel.R;
import com.elrirel.utils.ListUtils;
import node.LayerNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdjustmentLayer extends ContentLayer {
    /**
     * Copy-on-write list, so every loop below walks a snapshot, and a layer added or cleared while
     * rendering does not throw ConcurrentModificationException.
     */
    public List<Layer> controlLayers=new CopyOnWriteArrayList<>();

    public AdjustmentLayer(LottieComposition composition) {
        super(composition, LayerType.Adjust, composition.nextLayerId(), true);
        setLayerName(composition.context.getString(R.string.adjustment_layer));
    }

    @Override
    public Layer clone() {
        Layer clone=new AdjustmentLayer(composition);
        clone.setLayerName(String.format("%s - Copy",getLayerName()));
        copyTo(clone);
        return clone;
    }

    @Override
    public void copyTo(Layer layer) {
        // The code here transfers only the hide flag and the expected count. updateBounds then
        // recomputes the target's range from the control layers it holds.
        super.copyTo(layer);
        AdjustmentLayer adjustmentLayer=(AdjustmentLayer)layer;
        adjustmentLayer.setHideSubLayers2(isHideSubLayers());
        adjustmentLayer.setControlLayerCount2(getControlLayerCount());
        adjustmentLayer.updateBounds();
    }

    @Override
    public long getTotalDuration() {
        // Duration is the largest total duration among the controlled layers, skipping
        // music-pending ImageLayer2 entries. With no controlled layers it falls back to the start
        // time plus 4000. If every controlled layer is skipped, the result is 0.
        if(controlLayers.size()>0){
            long duration=0l;
            for(Layer layer:controlLayers){
                if(layer instanceof ImageLayer2){
                    ImageLayer2 imageLayer=(ImageLayer2) layer;
                    if(imageLayer.isMusicPending())
                        continue;
                }
                long layerDuration=layer.getTotalDuration();
                if(layerDuration>duration)
                    duration=layerDuration;
            }
            return duration;
        }
        else
            return getStartTime()+4000;
    }

    @Override
    public LayerState createLayerState() {
        return new AdjustModeState();
    }

    public void addControlLayer(Layer layer){
        // Duplicates are ignored, so bounds are recomputed only when membership actually grows.
        if(!controlLayers.contains(layer)) {
            controlLayers.add(layer);
            updateBounds();
        }
    }

    /**
     * Returns false as soon as any controlled layer, or any layer under a nested adjustment layer,
     * reports is3D. An empty list yields true. renderLayers draws an adjustment layer only when
     * this returns true.
     */
    public boolean allLayersHidden(){
        for(Layer l:controlLayers){
            if(l.is3D())
                return false;
            if(l instanceof AdjustmentLayer){
                if(!((AdjustmentLayer) l).allLayersHidden())
                    return false;
            }
        }
        return true;
    }

    public void onLayerAdded(Layer layer){
        if(!controlLayers.contains(layer)){
            // Raises the persisted expected count by one for a layer not yet in controlLayers. The
            // list itself is not changed here, and a negative count is left unchanged.
            if(getControlLayerCount()>=0) {
                setControlLayerCount2(getControlLayerCount() + 1);
            }
        }
    }

    public void onLayerChanged(Layer layer){
        updateBounds();
    }

    public void clearControlLayers() {
        controlLayers.clear();
    }

    public void updateLayersFrame(int offset) {
        for(Layer layer:controlLayers){
            layer.invalidate(offset);
        }

    }

    @Override
    public void redraw(int offset) {
        // Control layers are invalidated before this layer redraws, so their frames are current
        // when the adjustment applies.
        updateLayersFrame(offset);
        super.redraw(offset);
    }

    public AdjustModeState getAdjustState(){
        return (AdjustModeState) state;
    }

    @Override
    public boolean isFlat() {
        return super.isFlat();
    }

    @Override
    public boolean isNot3D() {
        // Always false, so an adjustment layer is never reported as non-3D, whatever its members
        // are.
        return false;
    }

    public List<Layer> getControlLayers() {
        return controlLayers;
    }

    public int getControlLayerCount(){
        return getAdjustState().controlLayerCount;
    }

    public boolean hasNonAdjustLayers(){
        for(Layer layer:controlLayers){
            if(!(layer instanceof AdjustmentLayer))
                return true;
        }
        return false;
    }

    public boolean isControlLayerCountMatched(){
        // Compares the attached list with the persisted count. For example, a count of 3 with only
        // two layers attached gives false.
        return controlLayers.size()==getControlLayerCount();
    }

    public boolean containsLayer(Layer layer) {
        return controlLayers.contains(layer);
    }

    public boolean isHideSubLayers() {
        return getAdjustState().hideSubLayers;
    }

    /**
     * 要根据实际控制图层的帧区间调整
     */
    public void updateBounds() {
        // Defaults to frames 0..100 when nothing is controlled. Otherwise it takes the earliest
        // start and latest end among non-pending members. For example, layers spanning 10-50 and
        // 30-80 give 10..80.
        long minFrame=0L,maxFrame=100L;
        if(controlLayers.size()>0){
            minFrame=Integer.MAX_VALUE;
            maxFrame=0;
            for(Layer layer:controlLayers){
                if(layer instanceof ImageLayer2){
                    ImageLayer2 imageLayer=(ImageLayer2) layer;
                    if(imageLayer.isMusicPending())
                        continue;
                }
                if(layer.getStartFrame()<minFrame) {
                    minFrame = layer.getStartFrame();
                }
                if(layer.getEndFrame()>maxFrame)
                    maxFrame=layer.getEndFrame();
            }
        }
        // setTimeRange is called only on a real change, which avoids redundant range updates.
        if(minFrame!=getStartFrame()||maxFrame!=getEndFrame()) {
            setTimeRange(minFrame, maxFrame);
        }
    }

    public DrawState collectMattes(int offset){
        // Returns this layer's own draw state, marked changed when any member's state changed at
        // this offset, including members found recursively under nested adjustment layers.
        // renderLayers uses this so the adjustment redraws whenever something it controls changed.
        DrawState s=composition.getDrawState(this,offset);
        for(Layer layer:controlLayers){
            DrawState subState;
            if(layer instanceof AdjustmentLayer){
                subState=((AdjustmentLayer) layer).collectMattes( offset);
            }
            else{
                subState=composition.getDrawState(layer, offset);
            }
            if(subState.isChanged()){
                s.markChanged();
            }
        }
        return s;
    }
    public void setControlLayerCount2(int controlLayerCount) {
        // An unchanged count does nothing. Otherwise the state is updated, the composition is
        // marked modified and bounds are recomputed. Layer-change listeners fire only when sub
        // layers are hidden, layers-updated listeners always receive this layer, and
        // invalidate(-1) follows.
        if(getAdjustState().controlLayerCount!=controlLayerCount) {
            getAdjustState().setControlLayerCount(controlLayerCount);
            composition.notifyModified();
            updateBounds();
            if(isHideSubLayers())
                composition.getLayerChangeListeners().forEach(listener -> listener.onLayersChanged());
            composition.getLayersUpdatedListeners().forEach(listener -> listener.onLayersUpdated(ListUtils.asList(new Layer[]{AdjustmentLayer.this})));
            invalidate(-1);
        }
    }

    public void setHideSubLayers2(boolean hide) {
        // The state setter reports whether the flag actually changed, so the modified mark and
        // listeners fire only on a real toggle.
        if(getAdjustState().setHideSubLayers(hide)) {
            composition.notifyModified();
            composition.getLayerChangeListeners().forEach(listener -> listener.onLayersChanged());
        }
    }

    @Override
    public LayerNode getTargetNode() {
        return getNode();
    }
}
