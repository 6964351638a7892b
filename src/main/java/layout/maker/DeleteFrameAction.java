/*
 * Undo entry added to a frame-delete group. Both perform and undo rebind the project as the frame
 * source and refresh the frame count, so the views follow the project's current frames in either
 * direction.
 */
package layout.maker;

import com.elrirel.utils.UserAction;

public class DeleteFrameAction extends UserAction {
    public final DeleteFrameClickListener clickListener;

    public DeleteFrameAction(DeleteFrameClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void perform() {
        clickListener.viewSetup.fragment.bindFrameSource(clickListener.viewSetup.fragment.getProject(), true);
        clickListener.viewSetup.fragment.refreshFrameCount();
    }

    @Override
    public void undo() {
        clickListener.viewSetup.fragment.bindFrameSource(clickListener.viewSetup.fragment.getProject(), true);
        clickListener.viewSetup.fragment.refreshFrameCount();
    }
}
