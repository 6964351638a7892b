/*
 * Undo-stack entry with no state of its own. perform and undo both disable the frame range, rebind
 * the frame source to the whole project, and refresh the frame count.
 */
package layout.maker;

import com.elrirel.utils.UserAction;

public class RefreshPreviewAction extends UserAction {
    public final MyGifMakerFragment fragment;

    public RefreshPreviewAction(MyGifMakerFragment fragment) {
        this.fragment = fragment;
    }

    public final void refreshPreview() {
        fragment.setFrameRangeEnabled(false);
        fragment.bindFrameSource(fragment.getProject(), true);
        fragment.refreshFrameCount();
    }

    @Override
    public void perform() {
        refreshPreview();
    }

    @Override
    public void undo() {
        refreshPreview();
    }
}
