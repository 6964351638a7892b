/*
 * Responds to a segment being removed from the segment list. It deletes that frame range from the
 * project, collecting the undoable steps into a new ActionGroup, then reloads the list, rebinds
 * the frame source and disables the frame range. Last, it adds a RefreshSegmentAction so that undo
 * and redo resync in the same way, and pushes the group as a single entry.
 */
package layout.maker;

import undo.ActionGroup;
import frame.range.FrameSelectRange;
import app.segment.SegmentAdapter;

public class SegmentInsertListener implements SegmentAdapter.SegmentRemoveListener {
    public final ViewSetupCallback viewSetup;
    public SegmentInsertListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onSegmentRemoved(FrameSelectRange frameSelectRange) {
        ActionGroup actionGroup = new ActionGroup();
        viewSetup.fragment.getProject().deleteFrame(frameSelectRange, actionGroup);
        viewSetup.fragment.editListener.reloadFromHost(viewSetup.fragment.getProject());
        viewSetup.fragment.bindFrameSource(MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem(), true);
        viewSetup.fragment.setFrameRangeEnabled(false);
        // The refresh is added only after deleteFrame has filled the group, so it comes after the
        // deletion steps in the group.
        actionGroup.add(new RefreshSegmentAction(this));
        viewSetup.fragment.pushAction(actionGroup);
    }
}
