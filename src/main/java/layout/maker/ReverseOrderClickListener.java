/*
 * Handles a tap on the reverse-order option and mirrors NormalOrderClickListener with the flag
 * true. It selects reverse and deselects normal order, stores a pending dragged range, and shows
 * the range bar thumb. It then sets reverse on the editor's current item, records the setting, and
 * applies a ReverseAction with true.
 */
package layout.maker;

import android.view.View;

import undo.ReverseAction;

public class ReverseOrderClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;

    public ReverseOrderClickListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onClick(View view) {
        // Returns early when reverse is already selected, or when a snapshot exists with fewer
        // than two selected items. When there is no snapshot, && stops at the null check, so
        // getSelectedItems is never called on null.
        if ((viewSetup.fragment.emojiContainer.isSelected() || MyGifMakerFragment.getTempSnapshot(viewSetup.fragment) != null && MyGifMakerFragment.getTempSnapshot(viewSetup.fragment).getSelectedItems().size() < 2)) {
            return;
        }
        viewSetup.fragment.normalPlayOption.setSelected(false);
        viewSetup.fragment.emojiContainer.setSelected(true);
        // Same condition as in the normal-order handler: no snapshot, thumb hidden, drag active,
        // and non-negative index and count.
        if (MyGifMakerFragment.getTempSnapshot(viewSetup.fragment) == null && !MyGifMakerFragment.accessGetFrameRangeBar(viewSetup.fragment).isShowThumb()
                && viewSetup.fragment.dragging && viewSetup.fragment.frameIndex >= 0 && viewSetup.fragment.frameCount >= 0) {
            viewSetup.fragment.getProject().findOrCreateFrame(viewSetup.fragment.lastPath, viewSetup.fragment.frameIndex, viewSetup.fragment.frameCount, false);
        }

        MyGifMakerFragment.accessGetFrameRangeBar(viewSetup.fragment).setShowThumb(true);
        MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().setReverse(true);
        MyGifMakerFragment.recordSetting(viewSetup.fragment, "frameReverse", viewSetup.fragment.getCurrentFrame());
        MyGifMakerFragment.applyOperation(viewSetup.fragment,MyGifMakerFragment.getTempSnapshot(viewSetup.fragment) == null ? null : MyGifMakerFragment.getTempSnapshot(viewSetup.fragment).timeline,new ReverseAction(viewSetup.fragment.getProjectRegistry(),MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem(),true),"reverse","frame");
    }
}
