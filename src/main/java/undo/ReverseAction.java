/*
 * Records one reverse-order flag change on a frame collection; perform and undo both resolve the
 * current instance through target before setting the flag.
 */
package undo;

import com.elrirel.utils.UserAction;

import app.gif.frame.WorkItemCache;
import model.FrameCollection;

/**
 * The play order of a collection set to reversed or normal. The new order is already applied when
 * this is recorded. The collection is looked up again by id in the registry when the step runs,
 * as the registry may hold a newer instance of it.
 */
public class ReverseAction extends UserAction {
    private final WorkItemCache registry;
    private final FrameCollection project;
    private final String projectId;
    private final boolean reversed;

    public ReverseAction(WorkItemCache registry, FrameCollection project, boolean reversed) {
        this.registry = registry;
        this.project = project;
        this.projectId = WorkItemCache.idOf(project);
        this.reversed = reversed;
    }

    private FrameCollection target() {
        // Falls back to the instance captured at construction when registry is null, the id is
        // empty, or the lookup finds nothing.
        FrameCollection found = registry != null && !projectId.isEmpty() ? registry.getLayerById(projectId) : null;
        return found != null ? found : project;
    }

    @Override
    public void perform() {
        target().setReverse(reversed);
    }

    @Override
    public void undo() {
        // Undo writes the opposite of reversed rather than any saved earlier value.
        target().setReverse(!reversed);
    }
}
