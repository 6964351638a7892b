/*
 * Every swap, including undo's, runs through BaseFramesCollection.swapFramesInternal, so the
 * collection must be that type or the cast fails. Both perform and undo do nothing until
 * recordSwap has set both ranges.
 */
package actions;

import com.elrirel.utils.UserAction;

import java.util.ArrayList;
import java.util.List;

import app.gif.frame.BaseFramesCollection;
import frame.range.FrameSelectRange;
import model.FrameCollection;

/**
 * A swap of two frame ranges of a collection. The collection records into it while it swaps: the
 * two ranges, the ranges it had to split (with their bounds before the split) and the pieces split
 * off them. Undo swaps the two ranges back, drops the split-off pieces and gives the split ranges
 * their old bounds; perform swaps them again and records the swap afresh.
 */
public class LayerMoveAction extends UserAction {
    private final FrameCollection collection;
    private FrameSelectRange first;
    private FrameSelectRange second;
    /**
     * blocked and blockedBounds stay in step: entry i of blockedBounds holds the start and end
     * frames that blocked entry i had when it was first added.
     */
    private final List<FrameSelectRange> blocked = new ArrayList<>();
    private final List<int[]> blockedBounds = new ArrayList<>();
    private final List<FrameSelectRange> moved = new ArrayList<>();

    public LayerMoveAction(FrameCollection collection) {
        this.collection = collection;
    }

    /** The two ranges being swapped. */
    public void recordSwap(FrameSelectRange first, FrameSelectRange second) {
        this.first = first;
        this.second = second;
    }

    /** A range that straddles a swapped range and will be split; its bounds now are kept. */
    public void addBlocked(FrameSelectRange range) {
        // A range added again keeps its first bounds, from before any split, so undo restores its
        // original extent.
        if (!blocked.contains(range)) {
            blocked.add(range);
            blockedBounds.add(new int[]{range.getStartFrame(), range.getEndFrame()});
        }
    }

    /** A piece split off a blocked range. */
    public void addMoved(FrameSelectRange range) {
        if (!moved.contains(range)) {
            moved.add(range);
        }
    }

    @Override
    public void perform() {
        if (first == null || second == null) {
            return;
        }
        // The swap is recorded afresh, as it splits new pieces off the straddling ranges.
        blocked.clear();
        blockedBounds.clear();
        moved.clear();
        ((BaseFramesCollection) collection).swapFramesInternal(first, second, this);
    }

    @Override
    public void undo() {
        // Otherwise swapping the same two ranges again puts them back; a throwaway action takes
        // that swap's records, so the lists this undo still reads are left as they were.
        if (first == null || second == null) {
            return;
        }
        ((BaseFramesCollection) collection).swapFramesInternal(first, second, new LayerMoveAction(collection));
        BaseFramesCollection frames = (BaseFramesCollection) collection;
        // The split-off pieces leave the frame list before the split ranges get their old bounds
        // back.
        frames.frames.removeAll(moved);
        for (int i = 0; i < blocked.size(); i++) {
            int[] bounds = blockedBounds.get(i);
            blocked.get(i).setFrameRange(bounds[0], bounds[1]);
        }
        // One change notice, with code 10, is sent once the list and all bounds are final.
        collection.notifyChanged(10);
    }
}
