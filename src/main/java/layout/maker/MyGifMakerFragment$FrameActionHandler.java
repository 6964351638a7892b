package layout.maker;

import android.widget.Toast;

import com.elrirel.R;
import com.elrirel.utils.UserAction;
import model.Frame;
import model.FrameCollection;
import app.gif.frame.BaseFramesCollection;
import layout.maker.GifFramePanel.FrameSnapshot;
import app.maker.SelectionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Passes frame panel events to the fragment and wraps frame operations so selections and focus
 * survive undo and redo.
 */
public class MyGifMakerFragment$FrameActionHandler implements GifFramePanel.PanelListener {

    public final layout.maker.MyGifMakerFragment fragment;

    public MyGifMakerFragment$FrameActionHandler(layout.maker.MyGifMakerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogCreated(androidx.appcompat.app.AlertDialog dialog) {
        MyGifMakerFragment.setDialog(fragment, dialog);
        MyGifMakerFragment.onDialogSet(fragment);
    }

    @Override
    public void onToolClicked(String toolName) {
        MyGifMakerFragment.handleToolClick(fragment, toolName);
    }

    @Override
    public BaseFramesCollection getProject() {
        return (BaseFramesCollection) fragment.getProject();
    }

    @Override
    public void onSelectionUpdated(SelectionState timeline, List<Frame> frames) {
        MyGifMakerFragment.updateSelection(fragment, timeline, frames);
    }

    @Override
    public List<SelectionState> getGroups() {
        // Only selections owned by the current project are returned; the rest are left out.
        List<SelectionState> result = new ArrayList<>();
        for (SelectionState state : MyGifMakerFragment.getItemList(fragment)) {
            if (state.owner == fragment.getProject()) {
                result.add(state);
            }
        }
        return result;
    }

    @Override
    public void onSelectionCreated(List<Frame> frames, boolean single) {
        MyGifMakerFragment.addSelection(fragment, new SelectionState(fragment.getProject(), frames, single));
    }

    @Override
    public void showFrame(int frameIndex) {
        MyGifMakerFragment.seekToFrame(fragment, MyGifMakerFragment.getEditorView(fragment), false, frameIndex);
        MyGifMakerFragment.getFrameSeeker(fragment).scrollToFrame(frameIndex);
    }

    @Override
    public void onToolSelected(String toolName) {
        MyGifMakerFragment.selectTool(fragment, toolName);
    }

    @Override
    public void onFrameToolOpened(String toolName, List<Frame> frames, boolean single, SelectionState timeline) {
        FrameCollection collection = fragment.getProject();
        // A new selection is built from the given frames when the caller passes none.
        SelectionState selectionState = timeline == null ? new SelectionState(collection, frames, single) : timeline;
        MyGifMakerFragment.openFrameTool(fragment, toolName, new MyGifMakerFragment.FrameSelection(collection, frames, selectionState));
    }

    @Override
    public void onFrameClicked(int frameIndex) {
        MyGifMakerFragment.selectTool(fragment, "frame_select");
        MyGifMakerFragment.setCropping(fragment, false);

        if (MyGifMakerFragment.getCurrentItemFrom(fragment) != null) {
            MyGifMakerFragment.releaseCurrentItem(fragment);
        }
        // Loads every frame of the project so the panel can show any index.
        fragment.getProject().loadRange(0, fragment.getProject().size());
        showFrame(frameIndex);
        MyGifMakerFragment.refreshFrameList(fragment);
    }

    @Override
    public void onFrameOperation(final UserAction operation, final int focusIndex, final String toolName) {
        // A null operation shows a toast and records nothing.
        if (operation == null) {
            Toast.makeText(fragment.getContext(), R.string.frame_operation_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        // The panel's focus before the operation is used by undo; without a toolbar controller it
        // falls back to the given index.
        final int panelFocus = MyGifMakerFragment.getToolbarController(fragment) == null ? focusIndex : MyGifMakerFragment.getToolbarController(fragment).getFocusIndex();
        final FrameSnapshot[] snapshotBox = new FrameSnapshot[1];

        snapshotBox[0] = MyGifMakerFragment.getToolbarController(fragment) == null ? null : MyGifMakerFragment.getToolbarController(fragment).captureSnapshot();
        // Frame list before the operation, used to tell whether anything changed and to map
        // selections onto the new list.
        List<Frame> before = getProject().getFrames(0);

        UserAction wrapped = new UserAction() {

            private Map<SelectionState, Set<Frame>> originalFrameSets;
            private Map<SelectionState, Set<Frame>> updatedFrameSets;
            private FrameSnapshot selection;

            @Override
            public void perform() {
                operation.perform();
                applyDuplicates();
                // Uses the snapshot taken after the previous perform; on the first perform it is
                // still null.
                selectFrame(focusIndex, selection);

                if (MyGifMakerFragment.getToolbarController(fragment) != null){
                    // Captured after the operation so a later redo restores the post-operation
                    // selection.
                    selection = MyGifMakerFragment.getToolbarController(fragment).captureSnapshot();
                }
            }

            // Duplicated frames join the selections that held their originals
            private void applyDuplicates() {
                if (!"frame_duplicate".equals(toolName)) {
                    return;
                }
                // The grown selections are worked out on the first perform only; redo reuses the
                // same maps so repeated redos do not add frames again.
                if (originalFrameSets == null) {
                    originalFrameSets = new HashMap<>();
                    updatedFrameSets = new HashMap<>();
                    List<Frame> frames = getProject().getFrames(0);
                    for (SelectionState group : getGroups()) {
                        Set<Frame> frameSet = group.getSelection();
                        Set<Frame> copy = new HashSet<>(frameSet);
                        copy.addAll(SelectionState.filterRange(before, frames, frameSet, true));
                        // Only selections that actually gained frames are stored, so undo leaves
                        // the others untouched.
                        if (!copy.equals(frameSet)) {
                            originalFrameSets.put(group, frameSet);
                            updatedFrameSets.put(group, copy);
                        }
                    }
                }
                updatedFrameSets.forEach(SelectionState::setSelection);
            }

            private void selectFrame(int i, FrameSnapshot selection) {
                fragment.setFrameRangeEnabled(false);
                fragment.bindFrameSource(getProject(), true);
                fragment.refreshFrameCount();
                MyGifMakerFragment.setCropping(fragment, false);

                if (MyGifMakerFragment.getToolbarController(fragment) != null) {
                    MyGifMakerFragment.getToolbarController(fragment).reloadFrames(i);
                    MyGifMakerFragment.getToolbarController(fragment).restoreSnapshot(selection);
                    i = MyGifMakerFragment.getToolbarController(fragment).getFocusIndex();
                }
                // The index is clamped to 0 through size minus 1; with 3 frames, 5 becomes 2 and
                // -1 becomes 0.
                MyGifMakerFragment.seekToFrame(fragment, MyGifMakerFragment.getEditorView(fragment), false, Math.max(0, Math.min(i, getProject().size() - 1)));
                MyGifMakerFragment.refreshFrameList(fragment);
            }

            @Override
            public void undo() {
                operation.undo();
                if (originalFrameSets != null) {
                    // Null when no duplicate happened, so selections are left as they are.
                    originalFrameSets.forEach(SelectionState::setSelection);
                }
                selectFrame(panelFocus, snapshotBox[0]);
            }
        };

        // Performed once here; the recorder is handed the already-performed action.
        wrapped.perform();

        List<Frame> after = getProject().getFrames(0);
        // An operation that leaves the frame list unchanged is not recorded, except duration
        // changes, which keep the same frames.
        if (!"frame_duration".equals(toolName) && before.equals(after)) {
            return;
        }

        SelectionState refreshed = snapshotBox[0] == null ? null : snapshotBox[0].group;
        if (snapshotBox[0] != null && !after.isEmpty()) {
            List<Frame> filtered = SelectionState.filterRange(before, after, snapshotBox[0].selection, "frame_duplicate".equals(toolName));
            // When none of the selected frames survive, the selection falls back to the single
            // frame at the clamped focus index.
            if (filtered.isEmpty()) {
                List<Frame> fallback = Collections.singletonList(after.get(Math.max(0, Math.min(focusIndex, after.size() - 1))));
                refreshed = new SelectionState(getProject(), fallback, false);
            } else if (refreshed == null) {
                // A new selection is built only when the snapshot had no group, keeping its
                // multi-select mode.
                refreshed = new SelectionState(getProject(), filtered, snapshotBox[0].multi);
            }
        }

        MyGifMakerFragment.recordFrameAction(fragment, refreshed, wrapped, toolName, "frame");
        MyGifMakerFragment.setActiveSelection(fragment, refreshed);
        fragment.refreshPreview();
        MyGifMakerFragment.selectTool(fragment, toolName);
    }

    @Override
    public void onSelectionClicked(SelectionState timeline) {
        MyGifMakerFragment.activateSelection(fragment, timeline);
    }
}
