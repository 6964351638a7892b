/*
 * Attaches one frame action to every frame in a range and keeps it in step as the range changes.
 * applyRange strips the action from frames that drop out, adds it across the new span, and re-lays
 * out the layer when the range is whole and the action changes size. redo and undo do the same add
 * or remove over the selected frames.
 */
package frame.range;

import java.util.List;

import model.CollectionElement;
import model.Frame;
import model.FrameAction;

/**
 * 执行一个element动作
 */
public class ElementOperation extends RangeOperation {

    public FrameAction elementData;

    /**
     * The range argument is not used; the operation takes its name from the action.
     */
    public ElementOperation(FrameSelectRange frameSelectRange, FrameAction elementData) {
        super(elementData.getName());
        this.elementData = elementData;
    }

    @Override
    public void applyRange(FrameSelectRange range, int start, int end, int oldStart, int oldEnd) {
        // Example: old 2..5 and new 4..7 removes the action from frames 2 and 3, then adds it to
        // frames 4 through 7.
        if(oldEnd >= 0 && oldStart >= 0) {
            for (int i = oldStart; i <= oldEnd; i++) {
                if (i < start || i > end) {
                    Frame frame = range.getFrame(i);
                    if (frame != null) {
                        frame.removeEffect(elementData);
                    }
                }
            }
        }
        List<Frame> frames = range.getFrames(start, end);
        for (Frame frame : frames) {
            frame.addEffect(elementData);
        }
        if(range.isWholeRange() && elementData.changesSize()) {
            CollectionElement layer = range.getFrameCollection();
            if(layer != null) {
                layer.layout();
            }
        }
    }


    @Override
    public RangeOperation copy(FrameSelectRange srcRange) {
        // The copied operation wraps a clone of the action, not this operation's action object.
        FrameAction clonedAction = elementData.clone();
        return new ElementOperation(srcRange, clonedAction);
    }

    @Override
    public void redo(FrameSelectRange frameSelectRange) {
        super.redo(frameSelectRange);
        for (Frame frame : frameSelectRange.getSelectedFrames()) {
            frame.addEffect(elementData);
        }
        if(frameSelectRange.isWholeRange() && elementData.changesSize()) {
            CollectionElement layer = frameSelectRange.getFrameCollection();
            if(layer != null) {
                layer.layout();
            }
        }
    }

    @Override
    public void undo(FrameSelectRange frameSelectRange) {
        // The range must be non-null, since getSelectedFrames is called on it directly.
        for (Frame frame : frameSelectRange.getSelectedFrames()) {
            frame.removeEffect(elementData);
        }
        if(frameSelectRange.isWholeRange() && elementData.changesSize()) {
            CollectionElement layer = frameSelectRange.getFrameCollection();
            if(layer != null) {
                layer.layout();
            }
        }
    }

    public FrameAction getElementData() {
        return elementData;
    }
}
