/*
 * Applies an erase effect to the selected frames of a range and takes it back off. The same effect
 * object is added to each frame. redo adds it to each selected frame and undo removes it; either
 * one re-lays out the layer when the range covers the whole collection and the effect changes
 * size. setActive finds the range again from the stored ids through WorkItemCache, so the layer
 * must still be registered there.
 */
package frame.range;

import app.frame.EraseFrame;
import app.gif.frame.WorkItemCache;
import model.CollectionElement;
import model.Frame;
import model.FrameAction;
import model.FrameCollection;

public class EffectOperation extends RangeOperation {

    public EraseFrame effectData;
    /**
     * Holds the source range's id; setActive finds the range on the layer with it.
     */
    public String srcCollectionId; //所属与哪一个subRange
    /**
     * Holds the id of the range's frame collection (the layer), which setActive passes to
     * getLayerById.
     */
    public String workitemId; //所属与哪一个frameCollection（layer）

    public EffectOperation(FrameSelectRange fs, EraseFrame fa) {
        super(fa.getName());
        effectData = fa;
        srcCollectionId = fs.getRangeId();
        workitemId = fs.frameCollection.getId();
    }

    @Override
    public void applyRange(FrameSelectRange range, int start, int end, int oldStart, int oldEnd) {
        if(range == null) {
            return;
        }
        // Only frames that leave the range lose the effect; frames that are newly inside are not
        // given it here. Example: old 0..9 and new 3..9 removes the effect from frames 0, 1 and 2.
        if(oldEnd >= 0 && oldStart >= 0) {
            for (int i = oldStart; i <= oldEnd; i++) {
                if (i < start || i > end) {
                    Frame frame = range.getFrame(i);
                    if (frame != null) {
                        frame.removeEffect(effectData);
                    }
                }
            }
        }
    }

    @Override
    public RangeOperation copy(FrameSelectRange srcRange) {
        // The new operation takes a cloned effect, and its ids come from srcRange rather than from
        // this operation.
        EraseFrame clonedAction = effectData.clone();
        // The copy comes back as an EffectOperation wrapping the cloned action.
        return new EffectOperation(srcRange, clonedAction);
    }

    @Override
    public void redo(FrameSelectRange frameSelectRange) {
        if(frameSelectRange == null) {
            return;
        }
        super.redo(frameSelectRange);
        for (Frame frame : frameSelectRange.getSelectedFrames()) {
            frame.addEffect(effectData);
        }
        // A size-changing effect on the whole range alters the layer's bounds, so layout is
        // redone. Partial ranges skip this step.
        if(frameSelectRange.isWholeRange() && effectData.changesSize()) {
            CollectionElement layer = frameSelectRange.getFrameCollection();
            if(layer != null) {
                layer.layout();
            }
        }
    }

    @Override
    public void undo(FrameSelectRange frameSelectRange) {
        if(frameSelectRange == null) {
            return;
        }
        for (Frame frame : frameSelectRange.getSelectedFrames()) {
            frame.removeEffect(effectData);
        }
        if(frameSelectRange.isWholeRange() && effectData.changesSize()) {
            CollectionElement layer = frameSelectRange.getFrameCollection();
            if(layer != null) {
                layer.layout();
            }
        }
    }

    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
        FrameSelectRange srcRange = null;
        FrameCollection frameCollection = null;
        // Activation strips the effect from the frames and refreshes its draw paths. Deactivation
        // puts the effect back on the frames and clears the paths. A missing layer ends either
        // branch before any change is made.
        if(isActive) {
            frameCollection = WorkItemCache.getInstance().getLayerById(workitemId);
            if (frameCollection == null) {
                return;
            }
            srcRange = frameCollection.findFrameByName(srcCollectionId);
            undo(srcRange);
            effectData.refreshDrawPaths();
        } else {
            frameCollection = WorkItemCache.getInstance().getLayerById(workitemId);
            if(frameCollection == null) {
                return;
            }
            srcRange = frameCollection.findFrameByName(srcCollectionId);
            redo(srcRange);
            effectData.clearDrawPaths();
        }
    }

    public FrameAction getEffectData() {
        return effectData;
    }
}
