/*
 * Builds one UserAction that inserts copies of the current range's frames and takes them back out
 * on undo; insert runs it once, adds it to the group and reports the positions. Nothing happens
 * unless the collection is a BaseFramesCollection with a current range of at least one frame.
 */
package layers;

import com.elrirel.utils.UserAction;

import java.util.ArrayList;
import java.util.List;

import app.gif.frame.BaseFramesCollection;
import frame.range.FrameSelectRange;
import model.Frame;
import model.FrameCollection;
import undo.ActionGroup;

/**
 * Inserts copies of the frames of a collection's current range into that collection, as one
 * undoable step added to the caller's action group.
 */
public final class FrameInserter {
    private FrameInserter() {
    }

    /** Told the positions, first and last, that the inserted copies took. */
    public interface Listener {
        void onFramesInserted(int from, int to);
    }

    /**
     * Copies the frames of the collection's current range and inserts the copies at position,
     * kept within 0..frameCount. The step is performed here, then added to actions; the listener
     * is told once, and not when nothing could be inserted.
     */
    public static void insert(final FrameCollection collection, int frameCount, int position,
                              Listener listener, ActionGroup actions) {
        FrameSelectRange range = collection.getCurrentFrame();
        if (range == null || range.getFrameCount() < 1 || !(collection instanceof BaseFramesCollection)) {
            return;
        }
        // Position 12 with frameCount 10 gives 10, which appends; -3 gives 0.
        final int at = Math.max(0, Math.min(position, frameCount));
        final List<Frame> copies = new ArrayList<>();
        // The range ends are inclusive: start 2 and end 4 ask for 3 frames.
        for (Frame frame : collection.getFramesRange(range.getStartFrame(), range.getEndFrame() - range.getStartFrame() + 1)) {
            Frame copy = frame.copy(collection);
            // A copy that is null or the same object is left out, so undo removes only new frames.
            if (copy != null && copy != frame) {
                copies.add(copy);
            }
        }
        if (copies.isEmpty()) {
            return;
        }
        UserAction step = new UserAction() {
            @Override
            public void perform() {
                // insertFrames drops from the list it is given the frames already present, so it
                // gets a fresh list each time.
                ((BaseFramesCollection) collection).insertFramesAndRefresh(new ArrayList<>(copies), at);
            }

            @Override
            public void undo() {
                // Removes the same copy objects, so redo inserts the very frames undo took out.
                collection.removeFrames(copies);
            }
        };
        step.perform();
        actions.add(step);
        if (listener != null) {
            // Three copies inserted at 10 report 10 to 12.
            listener.onFramesInserted(at, at + copies.size() - 1);
        }
    }
}
