/*
 * Decides whether a drag in the segment list may swap two frame ranges. It asks the editor's
 * current item to swap them, recording into a fresh LayerMoveAction. Result -2 and result -1 each
 * show their own toast and refuse the move. Result 0 pushes the move together with a
 * RestoreColumnAction for the project id as one undo group, and allows it. Any other code refuses
 * without a message.
 */
package layout.maker;

import android.widget.Toast;

import com.elrirel.R;

import undo.ActionGroup;
import actions.LayerMoveAction;
import frame.range.FrameSelectRange;
import app.segment.SegmentAdapter;

public class SegmentMoveListener implements SegmentAdapter.SegmentMoveChecker {
    public final ViewSetupCallback viewSetup;

    public SegmentMoveListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public boolean canMove(FrameSelectRange frameSelectRange, FrameSelectRange frameSelectRange2) {
        LayerMoveAction layerMoveAction = new LayerMoveAction(viewSetup.fragment.getProject());
        // The swap is attempted before its result is known. Only result 0 pushes the
        // LayerMoveAction; for every other code it is dropped.
        switch (MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().swapFrames(frameSelectRange, frameSelectRange2, layerMoveAction, null)) {
            case -2:
                Toast.makeText(viewSetup.fragment.getActivity(), R.string.selectrangeintercet, Toast.LENGTH_SHORT).show();
                return false;
            case -1:
                Toast.makeText(viewSetup.fragment.getActivity(), R.string.containselect, Toast.LENGTH_SHORT).show();
                return false;
            case 0:
                ActionGroup actionGroup = new ActionGroup();
                actionGroup.add(layerMoveAction);
                // The project id is taken at the moment of the move, and RestoreColumnAction later
                // uses it to find the collection again in the cache.
                actionGroup.add(new RestoreColumnAction(this, viewSetup.fragment.getProject().getId()));
                viewSetup.fragment.pushAction(actionGroup);
                return true;
            default:
                return false;
        }
    }
}
