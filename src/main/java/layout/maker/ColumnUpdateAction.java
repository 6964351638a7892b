/*
 * Undoable step that runs a wrapped OperationAction forward or backward on a FrameCollection and
 * then brings the fragment's views back in line with that collection. perform and undo differ only
 * in which direction the wrapped action runs; both then share the same refresh.
 */
package layout.maker;

import com.elrirel.utils.UserAction;

import model.FrameCollection;
import operation.OperationAction;

public class ColumnUpdateAction extends UserAction {
    public final MyGifMakerFragment fragment;
    public final FrameCollection frameCollection;
    public final OperationAction action;

    public ColumnUpdateAction(MyGifMakerFragment fragment, FrameCollection frameCollection, OperationAction action) {
        this.fragment = fragment;
        this.frameCollection = frameCollection;
        this.action = action;
    }

    /**
     * Layout is recomputed first, so the column views and the page color for frame 0 are rebuilt
     * from the collection as it now stands.
     */
    private void refreshColumn() {
        this.frameCollection.layout();
        MyGifMakerFragment.refreshColumnViews(fragment, this.frameCollection);
        MyGifMakerFragment.applyPageColor(fragment, frameCollection, 0);
    }

    @Override
    public void perform() {
        this.action.perform();
        refreshColumn();
    }

    @Override
    public void undo() {
        this.action.undo();
        refreshColumn();
    }
}
