package layout.maker;

import com.elrirel.utils.UserAction;
import app.gif.frame.ItemFrameView;
import frame.range.FrameSelectRange;
import undo.ActionGroup;

/**
 * Applies a frame range change from the range view and records it as one undoable group.
 */
public class MyGifMakerFragment$FrameRangeListener implements ItemFrameView.FrameRangeListener {
    public final MyGifMakerFragment fragment;
    public final FrameSelectRange range;
    public final int frameStart;
    public final int frameEnd;
    public final ActionGroup group;

    public MyGifMakerFragment$FrameRangeListener(MyGifMakerFragment fragment, FrameSelectRange range, int frameStart, int frameEnd, ActionGroup group) {
        this.fragment = fragment;
        this.range = range;
        this.frameStart = frameStart;
        this.frameEnd = frameEnd;
        this.group = group;
    }

    @Override
    public void onRangeChanged(int start, int end) {
        // The chosen range is selected and bound before the old range is deleted, so the view
        // always has a current frame.
        FrameSelectRange current = fragment.getProject().findOrCreateFrame(null, start, end, false);
        fragment.getProject().selectFrame(current);
        fragment.bindFrameSource(MyGifMakerFragment.getEditorView(fragment).startRender(), true);

        if (!fragment.eraserEnabled) {
            // Outside eraser mode the range that was active before the change is removed in the
            // same group.
            FrameSelectRange frame = fragment.getProject().getOrCreateFrame(range.getRangeId(), frameStart, frameEnd);

            MyGifMakerFragment.getEditorView(fragment).startRender().deleteFrame(frame, group);
            current = fragment.getCurrentFrame();
            fragment.getProject().selectFrame(current);
        }
        // Bound again because the delete can change the render collection's frames.
        fragment.bindFrameSource(MyGifMakerFragment.getEditorView(fragment).startRender(), true);
        fragment.refreshFrameCount();

        FrameSelectRange current1 = fragment.getCurrentFrame();
        // Captured now so redo restores the range as it was right after this change, even if it
        // moves later.
        final int last1Start = current1.getStartFrame();
        final int last1End = current1.getEndFrame();
        group.add(new UserAction() {
            @Override
            public void perform() {
                fragment.bindFrameSource(fragment.getProject(), true);
                fragment.refreshFrameCount();

                FrameSelectRange sel = fragment.getProject().getOrCreateFrame(current1.getRangeId(), last1Start, last1End);
                fragment.getProject().selectFrame(sel);
            }

            @Override
            public void undo() {
                fragment.bindFrameSource(fragment.getProject(), true);
                fragment.refreshFrameCount();

                // Undo goes back to the range that was selected before the change
                FrameSelectRange sel = fragment.getProject().getOrCreateFrame(range.getRangeId(), frameStart, frameEnd);
                fragment.getProject().selectFrame(sel);
            }
        });
        // The group is pushed only once, after all of its actions have been added.
        fragment.pushAction(group);
    }
}
