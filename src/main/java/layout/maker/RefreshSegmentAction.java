/*
 * Undo-stack entry that SegmentInsertListener appends after a segment deletion. perform and undo
 * run the same resync: reload the segment list from the project, rebind the frame source to the
 * editor's current item, and disable the frame range. It has no state of its own, so it only
 * re-reads whatever the rest of its group changed.
 */
package layout.maker;

import com.elrirel.utils.UserAction;

public class RefreshSegmentAction extends UserAction {
    public final SegmentInsertListener insertListener;

    public RefreshSegmentAction(SegmentInsertListener segmentInsertListener) {
        this.insertListener = segmentInsertListener;
    }

    @Override
    public void perform() {
        MyGifMakerFragment myGifMakerFragment = this.insertListener.viewSetup.fragment;
        myGifMakerFragment.editListener.reloadFromHost(this.insertListener.viewSetup.fragment.getProject());
        MyGifMakerFragment myGifMakerFragment2 = this.insertListener.viewSetup.fragment;

        // The frame source is bound to the editor's current item here, whereas
        // RefreshPreviewAction binds the whole project.
        myGifMakerFragment2.bindFrameSource(MyGifMakerFragment.getEditorView(myGifMakerFragment2).getCurrentItem(), true);
        this.insertListener.viewSetup.fragment.setFrameRangeEnabled(false);
    }

    @Override
    public void undo() {
        MyGifMakerFragment myGifMakerFragment = this.insertListener.viewSetup.fragment;
        myGifMakerFragment.editListener.reloadFromHost(this.insertListener.viewSetup.fragment.getProject());
        MyGifMakerFragment myGifMakerFragment2 = this.insertListener.viewSetup.fragment;
        myGifMakerFragment2.bindFrameSource(MyGifMakerFragment.getEditorView(myGifMakerFragment2).getCurrentItem(), true);
        this.insertListener.viewSetup.fragment.setFrameRangeEnabled(false);
    }
}
