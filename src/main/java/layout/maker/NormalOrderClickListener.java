/*
 * Handles a tap on the normal-order option and mirrors ReverseOrderClickListener with the reverse
 * flag false. It selects normal order and deselects reverse, stores a pending dragged range, and
 * shows the range bar thumb. It then clears reverse on the editor's current item, records the
 * setting, and applies a ReverseAction through the fragment.
 */
package layout.maker;

import android.view.View;

import undo.ReverseAction;

public class NormalOrderClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;

    public NormalOrderClickListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onClick(View view) {
        // A tap on the option that is already active returns here, so no second ReverseAction is
        // recorded.
        if (viewSetup.fragment.normalPlayOption.isSelected()) {
            return;
        }

        viewSetup.fragment.normalPlayOption.setSelected(true);
        viewSetup.fragment.emojiContainer.setSelected(false);
        // This runs only when there is no selection snapshot, the range bar thumb is hidden, a
        // drag is active, and both index and count are non-negative. In that case the dragged
        // range is first stored on the project through findOrCreateFrame, before the thumb is
        // shown again below.
        if (MyGifMakerFragment.getTempSnapshot(viewSetup.fragment) == null && !MyGifMakerFragment.accessGetFrameRangeBar(viewSetup.fragment).isShowThumb()
                && viewSetup.fragment.dragging && viewSetup.fragment.frameIndex >= 0 && viewSetup.fragment.frameCount >= 0) {
            viewSetup.fragment.getProject().findOrCreateFrame(viewSetup.fragment.lastPath, viewSetup.fragment.frameIndex, viewSetup.fragment.frameCount, false);
        }

        MyGifMakerFragment.accessGetFrameRangeBar(viewSetup.fragment).setShowThumb(true);
        MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().setReverse(false);
        MyGifMakerFragment.recordSetting(viewSetup.fragment, "frameReverse", viewSetup.fragment.getCurrentFrame());
        // The snapshot's timeline is passed when a snapshot exists, and null when it does not.
        MyGifMakerFragment.applyOperation(viewSetup.fragment,MyGifMakerFragment.getTempSnapshot(viewSetup.fragment) == null ? null : MyGifMakerFragment.getTempSnapshot(viewSetup.fragment).timeline, new ReverseAction(viewSetup.fragment.getProjectRegistry(),MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem(), false),"reverse","frame");
    }
}
