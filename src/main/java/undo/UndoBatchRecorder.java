/*
 * Takes one element off screen and out of its parent, and puts it back on undo, using the parent
 * and visibility captured by record. record must run before perform or undo; until then both do
 * nothing.
 */
package undo;

import com.elrirel.utils.UserAction;

import model.CollectionElement;
import model.FrameCollection;

/**
 * Records an element as it is before it is taken off screen and out of its parent, so the step can
 * be undone: undo puts the element back into its parent and shows it again if it was visible,
 * perform takes it out again.
 */
public class UndoBatchRecorder extends UserAction {
    private CollectionElement element;
    private CollectionElement parent;
    private boolean wasVisible;

    /** The group is the history the caller adds this recorder to. */
    public UndoBatchRecorder(ActionGroup group) {
    }

    /** Remembers the element, its parent and its visibility as they are now. */
    public void record(CollectionElement element) {
        this.element = element;
        this.parent = element.getParent();
        // Read while the element is still in place, so undo brings back the visibility it had
        // before perform hid it.
        this.wasVisible = element.isVisible();
    }

    @Override
    public void perform() {
        if (element == null) {
            return;
        }
        // Both the visibility flag and hide() are changed here, and undo restores both, so the two
        // stay in step.
        element.setVisible(false);
        element.hide();
        // A parent that is not a FrameCollection, or no parent at all, leaves the element
        // attached; only its visibility changes.
        if (parent instanceof FrameCollection) {
            ((FrameCollection) parent).removeHandle(element);
        }
    }

    @Override
    public void undo() {
        if (element == null) {
            return;
        }
        // The parent check stops a repeated undo, or an element already back in place, from being
        // added to the collection twice.
        if (parent instanceof FrameCollection && element.getParent() != parent) {
            ((FrameCollection) parent).addHandle(element);
        }
        if (wasVisible) {
            element.setVisible(true);
            element.show();
        }
    }
}
