/*
 * Records the erase frame's last path when it is built, so it must be made right after the stroke
 * is added; perform and undo then move that one path between paths and undonePaths.
 */
package history;

import app.frame.EraseFrame;
import com.elrirel.data.maker_entity.DrawPath;
import com.elrirel.utils.UserAction;
import frame.range.FrameSelectRange;

/**
 * Undoable stroke of the eraser: made after the stroke was added to the erase frame, so undo takes
 * that stroke off the frame's paths and perform (redo) puts it back.
 */
public class DrawAction extends UserAction {
    private final EraseFrame eraseFrame;
    private final FrameSelectRange layer;
    private final DrawPath path;

    public DrawAction(EraseFrame eraseFrame, FrameSelectRange layer) {
        this.eraseFrame = eraseFrame;
        this.layer = layer;
        // With no paths yet, path stays null and both perform and undo do nothing.
        this.path = eraseFrame.paths.isEmpty() ? null : eraseFrame.paths.get(eraseFrame.paths.size() - 1);
    }

    @Override
    public void perform() {
        // The contains check keeps a repeated perform from adding the path twice.
        if (path != null && !eraseFrame.paths.contains(path)) {
            eraseFrame.undonePaths.remove(path);
            eraseFrame.paths.add(path);
        }
    }

    @Override
    public void undo() {
        if (path != null && eraseFrame.paths.remove(path)) {
            eraseFrame.undonePaths.add(path);
        }
    }
}
