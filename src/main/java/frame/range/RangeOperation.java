/*
 * Base class for operations attached to a frame range. applyRange, setActive, redo and undo are
 * empty hooks that subclasses override as needed. copy must produce an operation for another
 * range, and getWorkitem returns null unless a subclass overrides it.
 */
package frame.range;

import model.CollectionElement;

public abstract class RangeOperation {

    public String name;

    public RangeOperation(String name) {
        this.name = name;
    }

    /**
     * Receives the new bounds start..end and the previous bounds oldStart..oldEnd. Several
     * subclasses treat negative old bounds as meaning there was no previous span.
     */
    public void applyRange(FrameSelectRange frameSelectRange, int start, int end, int oldStart, int oldEnd) {

    }

    public void setActive(boolean isActive) {

    }

    public void redo(FrameSelectRange frameSelectRange) {

    }

    public void undo(FrameSelectRange frameSelectRange) {

    }

    public abstract RangeOperation copy(FrameSelectRange srcRange);

    public String getName() {
        return name;
    }

    public CollectionElement getWorkitem() {
        return null;
    }
}
