/*
 * Deletes the current frame range of the editor's current item. It refuses with a toast when that
 * range covers everything or when fewer than two frames are visible. A delete that goes ahead
 * collects its changes in an ActionGroup, pushes the group for undo, and then refreshes the list,
 * the frame source and the frame count.
 */
package layout.maker;

import android.view.View;
import android.widget.Toast;

import com.elrirel.R;

import undo.ActionGroup;

import frame.range.FrameSelectRange;

public class DeleteFrameClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;

    public DeleteFrameClickListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onClick(View v) {
        FrameSelectRange f = MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().getCurrentFrame();
        if (f.isWholeRange()) {
            Toast.makeText(viewSetup.fragment.getContext(), viewSetup.fragment.getString(R.string.cantdeleteall), Toast.LENGTH_LONG).show();
        } else if (MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().getVisibleFrames().size() < 2) {
            Toast.makeText(viewSetup.fragment.getContext(), viewSetup.fragment.getString(R.string.cantdeleteall), Toast.LENGTH_LONG).show();
        } else {
            ActionGroup group = new ActionGroup();
            MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().deleteFrame(f, group);
            viewSetup.fragment.pushAction(group);
            viewSetup.fragment.editListener.notifyItemChanged(0);
            viewSetup.fragment.bindFrameSource(MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem(), true);
            if (viewSetup.fragment.isMuted) {
                viewSetup.fragment.setFrameRangeEnabled(false);
            }
            viewSetup.fragment.refreshFrameCount();
            // This is added after pushAction to the same group object, so the rebind-and-count
            // step belongs to the entry that was pushed.
            group.add(new DeleteFrameAction(this));
        }

    }
}
