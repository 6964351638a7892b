/*
 * An undo entry that moves a range between its live and stashed operation through stashOperation
 * and redo. After either step, a size-changing action makes the range's collection lay out again.
 */
package operation;

import com.elrirel.utils.UserAction;

import frame.range.FrameSelectRange;
import model.CollectionElement;
import model.FrameAction;

/**
 * A frame action (crop, ...) put on a range. The action is already on the range when this is
 * recorded; undo stashes it on the range and perform brings the stashed action back.
 */
public class OperationAction extends UserAction {
    public final FrameAction action;
    public final FrameSelectRange range;

    public OperationAction(FrameAction action, FrameSelectRange range) {
        this.action = action;
        this.range = range;
    }

    @Override
    public void perform() {
        // Only a stashed action is brought back; a live one is already applied.
        if (range.isEmpty()) {
            range.redo();
            relayout();
        }
    }

    @Override
    public void undo() {
        range.stashOperation();
        relayout();
    }

    /**
     * Actions that keep the frame size skip the layout, and a range without a collection is left
     * alone.
     */
    private void relayout() {
        if (action.changesSize()) {
            CollectionElement collection = range.getFrameCollection();
            if (collection != null) {
                collection.layout();
            }
        }
    }
}
