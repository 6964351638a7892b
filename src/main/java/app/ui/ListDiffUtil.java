/*
 * Brings a RecyclerView's backing list up to date with a new list and sends the adapter
 * fine-grained change notifications. submitDiff handles the empty cases with a full refresh. Small
 * lists are diffed right away on the calling thread. Lists of 500 or more items are diffed on a
 * single background thread against a snapshot, and the result is applied on the main thread.
 * computeDiff compares items by index, writes changed items into the list it is given, and records
 * changed runs as half-open ranges. DiffResult.dispatchTo then sends range-changed events and
 * grows or shrinks the old list to the new length.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.model.MutablePair;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Applies list changes to a RecyclerView adapter by comparing items index by index.
 */
public class ListDiffUtil {

    /**
     * A single-thread executor, so large diffs run one at a time in the order they were submitted.
     */
    public static ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * oldList is the adapter's own backing list and is changed in place. newList is not copied; on
     * the large-list path it is still read later on the background and main threads.
     */
    public static <T> void submitDiff(
            final RecyclerView.Adapter adapter,
            final List<T> oldList,
            final CancelFlag cancelFlag,
            final List<T> newList,
            final Comparator<T> comparator) {
        // A null or empty new list empties the old one and forces a full refresh. The check for
        // the same instance keeps the clear from running on a list that is both old and new.
        if (newList == null || newList.size() < 1) {
            if (newList != oldList) {
                oldList.clear();
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // With no old items there is nothing to match, so the new items are copied over in one
        // step.
        if (oldList.size() < 1) {
            oldList.addAll(newList);
            adapter.notifyDataSetChanged();
        } else {
            // When both lists are under 500 items, computeDiff writes into oldList directly, and
            // dispatchTo then fixes its length, all on the calling thread.
            if (oldList.size() < 500 && newList.size() < 500) {
                final DiffResult<T> diffResult = computeDiff(oldList, newList, comparator);
                diffResult.dispatchTo(adapter);
            } else {
                // Large lists are compared off the main thread, then dispatched on it
                final List<T> snapshot = new ArrayList<T>(oldList);
                // The background task diffs the snapshot, so oldList is only changed later on the
                // main thread.
                backgroundExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        final DiffResult<T> diffResult = computeDiff(snapshot, newList, comparator);
                        // Cancellation is checked both before posting and again on the main
                        // thread, because it may arrive while the posted work is waiting.
                        if (cancelFlag.isCancelled()) {
                            return;
                        } else {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelFlag.isCancelled()) {
                                        return;
                                    } else {
                                        // The changed ranges were found against the snapshot, so
                                        // their items are copied into the real oldList here.
                                        for (MutablePair<Integer, Integer> pair : diffResult.changes) {
                                            for (int i = pair.first; i < pair.second; i++) {
                                                oldList.set(i, newList.get(i));
                                            }
                                        }
                                        // A fresh DiffResult is built around the real oldList so
                                        // that dispatchTo appends or trims that list, not the
                                        // snapshot.
                                        new DiffResult<T>(diffResult.changes, oldList, newList).dispatchTo(adapter);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Only indices below the shorter length are compared; differences in length are left to
     * dispatchTo. For example, old [a,b,c,d] and new [a,X,Y,d,Z] give min 4 and one range (1,3).
     * Dispatching that result notifies a change of 2 items at 1, then appends Z and notifies an
     * insert of 1 item at 4.
     */
    public static <T> DiffResult<T> computeDiff(List<T> oldList, List<T> newList, Comparator<T> comparator) {
        final int sourceLength = oldList.size();
        final int targetLength = newList.size();
        final int min = Math.min(sourceLength, targetLength);
        final List<MutablePair<Integer, Integer>> indices = new ArrayList<MutablePair<Integer, Integer>>();
        MutablePair<Integer, Integer> lastPair = null;
        for (int i = 0; i < min; i++) {
            final T oldObj = oldList.get(i);
            final T newObj = newList.get(i);
            // Items count as equal when they are the same reference or the comparator returns 0.
            // With a null comparator, only identity counts.
            if (oldObj == newObj || (comparator != null && comparator.compare(oldObj, newObj) == 0)) {
                continue;
            } else {
                // oldList takes the new item here, so after computeDiff the overlapping part
                // already matches newList.
                oldList.set(i, newObj);
                // Consecutive changed indices are merged into one range
                if (lastPair == null) {
                    lastPair = new MutablePair<Integer, Integer>();
                    lastPair.first = i;
                    lastPair.second = i + 1;
                    indices.add(lastPair);
                } else if (lastPair.second == i) {
                    lastPair.second++;
                } else {
                    lastPair = new MutablePair<Integer, Integer>(i, i + 1);
                    indices.add(lastPair);
                }
            }
        }
        // The ranges are half-open, so second is one past the last changed index.
        return new DiffResult<T>(indices, oldList, newList);
    }

    /**
     * Holds the changed ranges together with the two lists they were computed from. Dispatching
     * applies the length difference to oldList.
     */
    public static class DiffResult<T> {
        public final List<MutablePair<Integer, Integer>> changes;
        public final List<T> oldList;
        public final List<T> newList;

        public DiffResult(List<MutablePair<Integer, Integer>> changes, List<T> oldList, List<T> newList) {
            this.changes = changes;
            this.oldList = oldList;
            this.newList = newList;
        }


        /**
         * Change events go out first for the overlapping part, then one insert or remove for the
         * tail. For example, an old size of 6 and a new size of 4 remove 2 items starting at index
         * 4.
         */
        public void dispatchTo(RecyclerView.Adapter adapter) {
            int min = Math.min(oldList.size(), newList.size());
            for (MutablePair<Integer, Integer> pair : changes) {
                adapter.notifyItemRangeChanged(pair.first, pair.second - pair.first);
            }
            if (newList.size() > oldList.size()) {
                final List<T> newItems = newList.subList(min, newList.size());
                oldList.addAll(newItems);
                adapter.notifyItemRangeInserted(min, newItems.size());
            } else if (newList.size() < oldList.size()) {
                final int toRemove = oldList.size() - min;
                ListUtils.removeRange(oldList, min, toRemove);
                adapter.notifyItemRangeRemoved(min, toRemove);
            }
        }
    }
}
