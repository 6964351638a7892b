/*
 * Keeps the set of frames selected within one FrameCollection, and copies sets both on the way in
 * and on the way out. setSelection pushes each new set to every FrameSelectRange in listeners.
 * Static and instance helpers filter frame lists against a selection, and createSelectionAction
 * wraps undoable actions so this state is recorded in a shared list.
 */
package app.maker;

import com.elrirel.utils.UserAction;

import frame.range.FrameSelectRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.Frame;
import model.FrameCollection;

public final class SelectionState {
    public final FrameCollection owner;
    public final boolean multiSelect;
    public Set<Frame> selection;
    public int selectedIndex = -1;
    public final List<FrameSelectRange> listeners = new ArrayList<>();
    public final Map<String, FrameSelectRange> listenerMap = new HashMap<>();

    public SelectionState(FrameCollection owner, Collection<Frame> selection, boolean multiSelect) {
        this.owner = owner;
        this.multiSelect = multiSelect;
        this.selection = new HashSet<>(selection);
    }

    /**
     * Walks oldRange in order, keeping selected frames and, when forward, frames absent from
     * newRange whose latest preceding newRange frame is selected. For oldRange A,B,C,D, newRange
     * A,C and selected {A}: A stays, B follows A and stays, C is unselected, and D follows C and
     * is dropped, giving A,B.
     */
    public static List<Frame> filterRange(List<Frame> newRange,
                                          List<Frame> oldRange, Set<Frame> selected, boolean forward) {
        Set<Frame> selectedSet = new HashSet<>(newRange);
        List<Frame> list = new ArrayList<>();
        Frame lastSelected = null;
        for (Frame frame : oldRange) {
            if (selectedSet.contains(frame)) {
                lastSelected = frame;
            }
            if (selected.contains(frame)
                    || (forward && !selectedSet.contains(frame) && selected.contains(lastSelected))) {
                list.add(frame);
            }
        }
        return list;
    }

    public List<Frame> filterSelected(List<Frame> frameList) {
        List<Frame> list = new ArrayList<>();
        for (Frame frame : frameList) {
            if (selection.contains(frame)) {
                list.add(frame);
            }
        }
        return list;
    }

    public Set<Frame> getSelection() {
        return new HashSet<>(selection);
    }

    public void setSelection(Collection<Frame> selection) {
        this.selection = new HashSet<>(selection);
        for (FrameSelectRange listener : listeners) {
            listener.setSelectedFrames(this.selection);
        }
    }

    /**
     * Returns action unchanged when this state is already in states. Otherwise it adds the state
     * now and wraps action so that perform adds the state again and undo removes one occurrence.
     */
    public UserAction createSelectionAction(final List<SelectionState> states, final UserAction action) {
        if (states.contains(this)) {
            return action;
        }
        states.add(this);
        return new UserAction() {
            @Override
            public void perform() {
                action.perform();
                states.add(SelectionState.this);
            }

            @Override
            public void undo() {
                action.undo();
                states.remove(SelectionState.this);
            }
        };
    }

}
