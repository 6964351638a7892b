/*
 * Redo and undo entry for a frame group loaded from a file. It keeps the collection's id, not the
 * collection, and looks it up through WorkItemCache on each call, doing nothing once it is gone.
 * perform re-adds the group with addGroup and selects its first-to-last frame range; undo removes
 * the group.
 */
package app.gif.frame;

import com.elrirel.utils.UserAction;

import model.FrameCollection;
import undo.ActionGroup;

public class FrameUndoAction extends UserAction {
    public final ApplyFramesTask applyTask;
    public final String collectionId;
    public final FrameGroup group;

    public FrameUndoAction(ApplyFramesTask applyTask, String collectionId, FrameGroup group) {
        this.applyTask = applyTask;
        this.collectionId = collectionId;
        this.group = group;
    }

    @Override
    public void perform() {
        FrameCollection collection = WorkItemCache.getInstance().getLayerById(collectionId);
        if (collection == null) {
            return;
        }
        collection.addGroup(group);
        // Needs a non-empty group; ApplyFramesTask creates this action only when frames exist.
        int startIndex = group.getFrame(0).getIndex();
        int endIndex = group.getFrame(group.size() - 1).getIndex();
        collection.findOrCreateFrame(null, startIndex, endIndex, false);
    }

    @Override
    public void undo() {
        FrameCollection collection = WorkItemCache.getInstance().getLayerById(collectionId);
        if (collection == null) {
            return;
        }
        collection.removeGroup(group, new ActionGroup());
    }
}
