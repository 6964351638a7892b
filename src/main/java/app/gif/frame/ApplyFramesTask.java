/*
 * Applies frames that a LoadFramesTask decoded and posted to the UI thread: it builds a
 * FrameGroup, inserts it at the task's start index and lays the collection out.
 */
package app.gif.frame;

import com.elrirel.utils.UserAction;

import java.util.List;

public class ApplyFramesTask implements Runnable {
    public final LoadFramesTask loadTask;
    public final int groupType;
    public final List frameList;

    public ApplyFramesTask(LoadFramesTask loadTask, int groupType, List frameList) {
        this.loadTask = loadTask;
        this.groupType = groupType;
        this.frameList = frameList;
    }

    @Override
    public void run() {
        FrameGroup group = new FrameGroup(groupType, loadTask.path, frameList);
        loadTask.collection.insertGroup(group, loadTask.startIndex);
        loadTask.collection.layout();
        // When there are frames, selects their index range and records a FrameUndoAction in the
        // task's action group.
        if (frameList.size() > 0) {
            int startIndex = group.getFrame(0).getIndex();
            int endIndex = group.getFrame(group.size() - 1).getIndex();
            loadTask.collection.findOrCreateFrame(null, startIndex, endIndex, false);
            String uuid = loadTask.collection.getId();
            UserAction action = new FrameUndoAction(this, uuid, group);
            loadTask.actionGroup.add(action);
        }
        if (loadTask.listener != null) {
            // Inclusive range: startIndex 4 with 3 frames reports 4 to 6.
            loadTask.listener.onRangeChanged(loadTask.startIndex, frameList.size() + loadTask.startIndex - 1);
        }
    }
}
