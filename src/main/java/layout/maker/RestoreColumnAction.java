/*
 * Undo-stack entry that SegmentMoveListener pushes together with a LayerMoveAction. It holds only
 * a collection id. On both perform and undo it looks the id up in the WorkItemCache singleton and
 * reloads the segment list from the collection it finds. If the id is not in the cache, it logs an
 * error and leaves the list as it is.
 */
package layout.maker;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.UserAction;

import app.gif.frame.WorkItemCache;
import model.FrameCollection;

public class RestoreColumnAction extends UserAction {

    public final SegmentMoveListener moveListener;
    public final String columnId;

    public RestoreColumnAction(SegmentMoveListener segmentMoveListener, String columnId) {
        this.moveListener = segmentMoveListener;
        this.columnId = columnId;
    }

    @Override
    public void perform() {
        // The lookup happens at run time, so the list is reloaded from whichever instance the
        // cache holds when the step is replayed.
        FrameCollection c = WorkItemCache.getInstance().getLayerById(this.columnId);
        if (c != null) {
            this.moveListener.viewSetup.fragment.editListener.reloadFromHost(c);
        } else {
            AppLog.error("EmojiActivity", "failed to find col for move fragment undoTop");
        }
    }

    @Override
    public void undo() {
        FrameCollection c = WorkItemCache.getInstance().getLayerById(this.columnId);
        if (c != null) {
            this.moveListener.viewSetup.fragment.editListener.reloadFromHost(c);
        } else {
            AppLog.error("EmojiActivity", "failed to find col for move fragment undoTop");
        }
    }
}
