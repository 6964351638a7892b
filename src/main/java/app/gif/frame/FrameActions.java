/*
 * Builds undoable UserAction objects that edit a BaseFramesCollection: removing, duplicating,
 * retiming and reordering frames. Each builder checks its input and snapshots the state it needs
 * up front. When the edit cannot apply, it returns null, so callers must check for null before
 * running the action. Every returned action is wrapped by withVisibilityRestore, which pins all
 * FrameSelectRange objects before the edit runs and restores their earlier pinned flags on undo.
 * remove and duplicate share removeOrDuplicate, and swapAdjacent is a one-frame case of moveRange.
 */
package app.gif.frame;

import com.elrirel.utils.UserAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import model.Frame;
import frame.range.FrameSelectRange;
import frame.range.SpeedOperation;
import actions.LayerMoveAction;

public final class FrameActions {
    public static UserAction remove(final BaseFramesCollection collection, final List<Frame> selected) {
        return removeOrDuplicate(collection, selected, false);
    }

    public static UserAction duplicate(final BaseFramesCollection collection, final List<Frame> selected) {
        return removeOrDuplicate(collection, selected, true);
    }

    /**
     * Snapshots every selected item, in collection order, before anything changes. Undo writes
     * these saved values back, so the action stays valid only while the same PageItem objects
     * remain in the collection.
     */
    public static UserAction setDelay(final BaseFramesCollection collection, final List<Frame> selected, final int delay) {
        // Example: 100 passes, 15 fails the multiple-of-10 test and 60010 exceeds the upper bound;
        // both failures return null.
        if (delay < 10 || delay > 60000 || delay % 10 != 0) {
            return null;
        }
        final List<PageSet.PageItem> oldItems = new ArrayList<>();
        final List<Float> oldDuration = new ArrayList<>();
        final List<Float> oldRatio = new ArrayList<>();
        List<Integer> selectedIndex = new ArrayList<>();
        final Set<Frame> selectedSet = new HashSet<>(selected);
        for (PageSet.PageItem item : collection.items) {
            if (!selectedSet.contains(item.page)) {
                continue;
            }
            // One selected page that is not a RenderItem aborts the whole edit with null, since
            // undo casts every saved page to RenderItem.
            if (!(item.page instanceof RenderItem)) {
                return null;
            }
            oldItems.add(item);
            // Saves the item's current size so undo can restore it together with targetSize and
            // scale.
            selectedIndex.add(item.size);
            RenderItem ri = (RenderItem) item.page;
            oldDuration.add(ri.targetSize);
            oldRatio.add(ri.scale);
        }
        // Returns null when none of the selected frames belong to the collection, including an
        // empty selection.
        if (oldItems.isEmpty()) {
            return null;
        }
        return withVisibilityRestore(collection, new UserAction() {
            // Change code 3 is the one VideoGifFrameCollection answers by refreshing its drawable.
            private void refreshView() {
                collection.invalidate();
                collection.refreshOverlays();
                collection.notifyListeners();
                collection.notifyChanged(3);
            }

            @Override
            public void perform() {
                // Sets both the page's scaled size and the item's size to the new delay.
                for (int i = 0; i < oldItems.size(); i++) {
                    oldItems.get(i).page.scaleSize(delay);
                    oldItems.get(i).size = delay;
                }
                refreshView();
            }

            @Override
            public void undo() {
                // Restores targetSize and scale directly instead of calling scaleSize, putting
                // back the exact saved values.
                for (int i = 0; i < oldDuration.size(); i++) {
                    ((RenderItem) oldItems.get(i).page).targetSize = oldDuration.get(i);
                    ((RenderItem) oldItems.get(i).page).scale = oldRatio.get(i);
                    oldItems.get(i).size = selectedIndex.get(i);
                }
                refreshView();
            }
        });
    }

    /**
     * Only indexes one apart are accepted, e.g. 3 and 4 become moveRange(3, 3, 4, 4); any other
     * gap returns null.
     */
    public static UserAction swapAdjacent(BaseFramesCollection collection, int fromIndex, int toIndex) {
        if (Math.abs(fromIndex - toIndex) != 1) {
            return null;
        }
        return moveRange(collection, fromIndex, fromIndex, toIndex, toIndex);
    }

    /**
     * The pinned flags are captured when the wrapper is built, not at perform time, so undo
     * restores the state seen at construction. Ranges added to the collection afterwards are
     * pinned by perform and undo but not restored.
     */
    public static UserAction withVisibilityRestore(final BaseFramesCollection collection, final UserAction action) {
        // Copies the list so later changes to collection.frames do not break the pairing by
        // position with wasVisible.
        final List<FrameSelectRange> frameRefs = new ArrayList<>(collection.frames);
        final List<Boolean> wasVisible = new ArrayList<>();
        for (FrameSelectRange range : frameRefs) {
            wasVisible.add(range.isPinned());
        }
        return new UserAction() {
            public final void showAllLayers() {
                for (FrameSelectRange range : collection.frames) {
                    range.setPinned(true);
                }
            }

            @Override
            public void perform() {
                showAllLayers();
                action.perform();
            }

            @Override
            public void undo() {
                // Pins every range again before undoing the inner edit, then puts back each
                // snapshotted range's flag by position.
                showAllLayers();
                action.undo();
                for (int i = 0; i < frameRefs.size(); ++i) {
                    frameRefs.get(i).setPinned(wasVisible.get(i));
                }
            }
        };
    }

    /**
     * When duplicate is false, selected items are dropped; when true, each selected item is kept
     * and a copy is inserted right after it. Example with items A, B, C and B selected: removal
     * gives A, C and oldToNewIndex [0, -1, 1]; duplication gives A, B, B', C with oldToNewIndex
     * [0, 1, 3] and oldToLastNewIndex [0, 2, 3].
     */
    public static UserAction removeOrDuplicate(final BaseFramesCollection collection,
                                               final List<Frame> selected,
                                               final boolean duplicate) {
        final Set<Frame> removeSet = new HashSet<>(selected);
        final List<PageSet.PageItem> oldItems = new ArrayList<>(collection.items);
        final List<PageSet.PageItem> newItems = new ArrayList<>();
        // oldToNewIndex holds each old item's first new position, or -1 if it is dropped.
        // oldToLastNewIndex holds the last new position it occupies, which is the copy's slot when
        // duplicating.
        final int[] oldToNewIndex = new int[oldItems.size()];
        final int[] oldToLastNewIndex = new int[oldItems.size()];
        boolean anyDeleted = false;
        for (int i = 0; i < oldItems.size(); ++i) {
            PageSet.PageItem item = oldItems.get(i);
            int oldIndex = i;
            oldToLastNewIndex[i] = -1;
            if (removeSet.contains(item.page)) {
                anyDeleted = true;
                oldToNewIndex[oldIndex] = -1;
                if (!duplicate) {
                    continue;
                }
            }
            // In duplicate mode this overwrites the -1 set above, so the original keeps a valid
            // position.
            oldToNewIndex[oldIndex] = newItems.size();
            newItems.add(item);
            if (duplicate && removeSet.contains(item.page)) {
                Frame newF = item.page.copy(collection);
                // The copy must be a distinct RenderItem; otherwise the whole action is abandoned
                // with null before any collection state changes.
                if (!(newF instanceof RenderItem) || newF == item.page) {
                    return null;
                }
                RenderItem renderItemNew = (RenderItem) newF;
                // Gives the copy its own id and clears its cache path so it does not share the
                // source page's cached data.
                renderItemNew.itemId = UUID.randomUUID().toString();
                renderItemNew.cachePath = null;
                for (FrameSelectRange range : collection.frames) {
                    if (range.getCurrentOperation() instanceof SpeedOperation) {
                        ((SpeedOperation) range.getCurrentOperation()).transferSpeed(item.page, newF);
                    }
                }
                // The copy keeps the source item's size.
                newItems.add(new PageSet.PageItem(newF, item.size));
            }
            oldToLastNewIndex[oldIndex] = newItems.size() - 1;
        }
        // anyDeleted is set for every selected item found in either mode, so null here means the
        // selection matched nothing.
        if (!anyDeleted) {
            return null;
        }
        // Removing every frame yields null, so this action never empties a collection.
        if (newItems.isEmpty()) {
            return null;
        }
        final List<FrameSelectRange> frameSelect = new ArrayList<>(collection.frames);
        final List<int[]> oldRanges = new ArrayList<>();
        final List<int[]> newRanges = new ArrayList<>();
        for (FrameSelectRange range : frameSelect) {
            int oldStart = range.getStartFrame();
            int oldEnd = range.getEndFrame();
            oldRanges.add(new int[]{oldStart, oldEnd});
            int newStart = -1;
            int newEnd = -1;
            int startIndex = Math.max(0, oldStart);
            // Ranges with a negative start keep -1, -1. Otherwise the new start is the first
            // surviving item's position and the new end is the last new slot of the last surviving
            // item. With the example above, range 1..2 becomes 1..1 after removing B, range 1..1
            // becomes 1..2 after duplicating B, and a range covering only removed items becomes
            // -1, -1.
            for (int i = startIndex; oldStart >= 0 && i <= oldEnd && i < oldItems.size(); ++i) {
                int mapped = oldToNewIndex[i];
                if (mapped < 0) {
                    continue;
                }
                if (newStart < 0) {
                    newStart = mapped;
                }
                newEnd = oldToLastNewIndex[i];
            }
            newRanges.add(new int[]{newStart, newEnd});
        }
        return withVisibilityRestore(collection, new UserAction() {
            // Replaces the collection's items with the given list and renumbers each page by its
            // position, so undo can pass the saved original list to restore the earlier order.
            // Ranges that have selected frames recompute via updateSelectedRange; the others take
            // the precomputed bounds.
            public final void applyFrames(List<PageSet.PageItem> items, List<int[]> ranges) {
                collection.items.clear();
                collection.items.addAll(items);
                for (int i = 0; i < items.size(); ++i) {
                    items.get(i).page.setIndex(i);
                }
                for (int i = 0; i < frameSelect.size(); ++i) {
                    int[] range = ranges.get(i);
                    FrameSelectRange frameRange = frameSelect.get(i);
                    if (frameRange.hasSelectedFrames()) {
                        frameRange.updateSelectedRange();
                    } else {
                        frameRange.setFrameRange(range[0], range[1]);
                    }
                }
                collection.loadRange(0, items.size());
                collection.refreshOverlays();
                collection.notifyListeners();
                collection.layout();
                collection.notifyChanged(5);
            }

            @Override
            public void perform() {
                applyFrames(newItems, newRanges);
            }

            @Override
            public void undo() {
                // Uses the same PageItem objects as before perform, so duplicated copies simply
                // drop out of the list.
                applyFrames(oldItems, oldRanges);
            }
        });
    }

    /**
     * Both ranges must be non-empty, lie within 0 to getItemCount() - 1, and be disjoint; e.g.
     * 2..4 and 4..6 overlap at 4 and return null.
     */
    public static UserAction moveRange(final BaseFramesCollection collection,
                                       final int fromStart,
                                       final int fromEnd,
                                       final int toStart,
                                       final int toEnd) {
        int frameCount = collection.getItemCount();
        // both ranges must lie inside the collection and must not overlap
        if (fromStart < 0 || fromEnd < fromStart || fromEnd >= frameCount
                || toStart < 0 || toEnd < toStart || toEnd >= frameCount
                || (fromStart <= toEnd && toStart <= fromEnd)) {
            return null;
        }
        return withVisibilityRestore(collection, new UserAction() {
            public LayerMoveAction layerMove;

            @Override
            public void perform() {
                // On redo, the LayerMoveAction recorded by the first perform is replayed instead
                // of creating new ranges.
                if (layerMove != null) {
                    layerMove.perform();
                    return;
                }
                // The first perform adds a FrameSelectRange for each span and lets swapFrames
                // record its steps into layerMove.
                FrameSelectRange rangeA = collection.addFrame(fromStart, fromEnd);
                FrameSelectRange rangeB = collection.addFrame(toStart, toEnd);
                layerMove = new LayerMoveAction(collection);
                collection.swapFrames(rangeA, rangeB, layerMove, null);
            }

            @Override
            public void undo() {
                // Relies on layerMove having been set by a prior perform.
                layerMove.undo();
            }
        });
    }
}
