/*
 * Models a span of frames in a frame collection that carries one current operation (speed,
 * background, reverse, exchange, effect, element action, sticker, fragment) and a set of work
 * items that are shown while the range is applied. Frame bounds are inclusive indices, and the
 * start and end times are derived from the collection's frame starts, optionally narrowed to an
 * explicit set of chosen frames. Ranges split from this one are tracked by id in childRangeIds and
 * resolved through the collection, and containsFrame walks them recursively. Operation changes go
 * through the operation's redo and undo, and a stashed operation waits in lastOperation until redo
 * restores it. Static helpers stretch or shrink element delays in steps of 10 so that every range
 * shares one total time.
 */
package frame.range;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;

import com.facebook.common.internal.Preconditions;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.Md5Utils;

import app.frame.EraseFrame;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.BaseFramesCollection2;
import app.gif.frame.FrameTransform;
import app.gif.frame.RenderListener;
import app.maker.ItemPredicate;
import model.CollectionElement;
import model.Frame;
import model.FrameAction;
import model.FrameCollection;
import model.FrameListener;
import text.TextLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 帧选择范围
 */
public class FrameSelectRange {
    private static final String TAG = "FrameActionSelectRange";
    /**
     * Elements shown alongside the operation's work item while applied; each gets workItemListener
     * as render gate only when attached, and all are detached and dropped when the range is
     * unapplied.
     */
    public List<CollectionElement> workItems = new ArrayList<>();
    /**
     * Set when a TextLayer is attached; syncRangeTimes skips pinned items when fitting delays, and
     * updateTiming returns before refitting the work item.
     */
    public boolean pinned;

    /**
     * Child ranges are referenced by this id and looked up with findFrameByName, so it must stay
     * unique; splitRange replaces the id that copyTo copied.
     */
    public String rangeId = Md5Utils.randomMd5();
    /**
     * Null means every frame between startFrame and endFrame counts; a set limits the range to
     * those frames, and the bounds are then recomputed from it.
     */
    public Set<Frame> selectedFrames;
    /**
     * Cached end frames whose indices refreshFrameBounds re-reads after frames move; getFrameCount
     * returns 0 while either is null.
     */
    public Frame firstFrame;
    public Frame lastFrame;
    /**
     * Only copyTo sets this, so it marks ranges created as copies.
     */
    public boolean split = false;
    /**
     * Starts as EmptyOperation through the chained assignment below and is replaced, never set to
     * null, by the shown methods.
     */
    public RangeOperation currentOperation;
    public boolean applied = false;
    public boolean visible = true;
    /**
     * Ids of ranges split from this one; containsFrame and containsChildRange follow them
     * recursively through the collection.
     */
    public List<String> childRangeIds = new ArrayList<>();
    /**
     * Render gates are installed on work items only once this is true, which startListening sets
     * before gating.
     */
    public boolean attached = false;
    /**
     * Inclusive last frame index; -1 when updateSelectedRange finds no selected frame.
     */
    public int endFrame;
    /**
     * After updateTiming this is the start of the frame after endFrame, or the total size;
     * setFrameRange alone leaves it at the start of endFrame.
     */
    public int endTime;
    public FrameListener listener;
    public FrameCollection frameCollection;
    public int startTime;
    public int startFrame;
    public Context context;
    /**
     * True only while setReversed runs, so rotation callbacks from the frames do not send a layout
     * change before setReversed sends its own.
     */
    public boolean reversing = false;
    /**
     * The chained assignment sets both currentOperation and lastOperation to
     * EmptyOperation.INSTANCE at construction.
     */
    public RangeOperation lastOperation = currentOperation = EmptyOperation.INSTANCE;//暂停删除动作后重做会用到
    /**
     * A locked range refuses splitRange.
     */
    public boolean locked = false;
    /**
     * Re-entry guard: a nested setApplied call made while one is running returns at once;
     * splitRange also holds it.
     */
    public boolean busy = false;
    /**
     * Installed as render gate on work items; it always returns false and is used only for its
     * side effect of cloning a work item into this range.
     */
    public ItemPredicate workItemListener = new ItemPredicate() {
        // Blocks recursion if performing the clone action calls the gate again.
        private boolean processing = false;

        @Override
        public boolean test(CollectionElement element) {
            // Acts only for elements owned by another range that spans this range's bounds without
            // being the same range.
            if (!processing && (element.getOwner() != null && !element.getOwner().isSameRange(FrameSelectRange.this)
                    && element.getOwner().containsRange(FrameSelectRange.this))) {
                processing = true;
                // The owner's containsAnyFrame looks at its child ranges, so the clone is made
                // only when no child range of the owner yet covers any frame of this range; the
                // action goes on the owner's undo manager so it can be undone.
                if (!element.getOwner().containsAnyFrame(getStartFrame(), getEndFrame())) {
                    CloneWorkitemUserAction action = new CloneWorkitemUserAction(element, FrameSelectRange.this);
                    action.perform();
                    getFrameCollection().getFrameOwner().getUndoManager().add(action);
                }
                processing = false;
            }
            return false;
        }
    };
    /**
     * Registered on every frame of the span by the constructor; it forwards content changes, and
     * rotation changes unless a reverse is running.
     */
    public RenderListener frameListener = new RenderListener() {
        @Override
        public void onContentChanged(Frame f) {
            if (listener != null) {
                listener.onFrameChanged(FrameSelectRange.this, f);
            }

        }

        @Override
        public void onBitmapRendered(Bitmap result, Frame f) {

        }


        @Override
        public void onRotationChanged(int width, int height) {
            if (!reversing && listener != null) {
                listener.onRangeLayoutChanged(FrameSelectRange.this);
            }
        }


        @Override
        public void onEffectsChanged(List<FrameAction> actions, Frame f) {

        }
    };

    /**
     * Gives every range the same time span 0..T, where T is the longest of the collection and the
     * non-pinned selected items, after stretching or shrinking those items to T. Items are
     * deduplicated by ancestry: a descendant replaces an ancestor already listed, and an element
     * whose descendant is listed is not added. Example: collection 1000, a non-pinned item 1500
     * and a pinned item 3000 give T 1500; the collection is fitted to 1500, the 1500 item is left
     * as is and the pinned item is skipped.
     */
    public static void syncRangeTimes(FrameCollection fc, List<FrameSelectRange> times) {
        List<CollectionElement> items = new ArrayList<>();
        List<CollectionElement> pinnedItems = new ArrayList<>();
        for (FrameSelectRange range : times) {
            CollectionElement element = range.getSelectedItem();
            if (element != null) {
                if (range.pinned) {
                    pinnedItems.add(element);
                }
                boolean add = true;
                for (CollectionElement item : items) {
                    if (element.hasAncestor(item)) {
                        items.remove(item);
                        add = true;
                        break;
                    } else if (item.hasAncestor(element)) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    items.add(element);
                }
            }
        }

        int fcDuration = fc.getTotalSize();
        int gclShowTime = fcDuration;
        for (CollectionElement item : items) {
            // Pinned items count toward T only when the collection itself has no duration.
            if (fcDuration > 0 && pinnedItems.contains(item)) {
                continue;
            }
            if (gclShowTime < item.getTotalSize()) {
                gclShowTime = item.getTotalSize();
            }
        }

        // T can only be zero or less here when the collection and all counted items have no
        // duration, so the ranges get an empty span and nothing is fitted.
        if (gclShowTime <= 0) {//防止元素时长和GIF时长一起为0
            for (FrameSelectRange range : times) {
                range.startTime = 0;
                range.endTime = gclShowTime;
            }
        } else {
            // The collection is fitted first, then each counted item; pinned and zero-length ones
            // keep their delays.
            List<CollectionElement> allItems = new ArrayList<>(items.size() + 1);
            allItems.add(fc);
            allItems.addAll(items);
            for (CollectionElement item : allItems) {
                if (pinnedItems.contains(item)) {
                    continue;
                }
                if (item.getTotalSize() <= 0) {
                    continue;
                }
                fitDelaysToTime(gclShowTime, item);
            }
            for (FrameSelectRange range : times) {
                range.startTime = 0;
                range.endTime = gclShowTime;
            }
        }
    }

    /**
     * Scales the item's delays so that a whole number of its loops fills the target time. With
     * ratio f = target / current, it returns at once when f is within 0.001 of 1; otherwise times
     * = floor(f), and if the leftover exceeds half a loop it aims for times + 1 loops. Example:
     * target 1600, current 1000 gives times 1 and leftover 600 > 500, so one loop becomes 1600 / 2
     * = 800 and 200 is removed; target 1500 gives leftover 500, not above 500, so the loop becomes
     * 1500 and 500 is added.
     */
    public static void fitDelaysToTime(int gifTotlTimeInMS, CollectionElement item) {
        int initDelaytimeInMs = item.getTotalSize();
        // Throws for a negative target; an item with no duration is left untouched.
        Preconditions.checkArgument(gifTotlTimeInMS >= 0, "the value of  newgifTotlTimeInMS -= initDelaytimeInMs < 0");
        if (initDelaytimeInMs > 0) {
            float f = (float) gifTotlTimeInMS / initDelaytimeInMs;
            if (Math.abs(f - 1) < 0.001) {
                return;
            }
            int times = (int) f;             //如果要延长时间，除数round 倒数,尽量不去切割动画的末尾帧，如果最后一帧的时间超过平均延迟的一半
            if (gifTotlTimeInMS - times * initDelaytimeInMs > initDelaytimeInMs / 2) {
                int target = gifTotlTimeInMS / (times + 1);
                int newgifTotlTimeInMS = initDelaytimeInMs - target;
                reduceDelays(newgifTotlTimeInMS, item);
            } else {
                int target = gifTotlTimeInMS / times;
                int newgifTotlTimeInMS = target - initDelaytimeInMs;
                increaseDelays(newgifTotlTimeInMS, item);
            }
        }
    }

    /**
     * Takes 10 from each frame's delay in order, wrapping to frame 0, until the budget is used;
     * the budget drops by 10 per step, so a budget of 25 removes 30. Example: 4 frames and budget
     * 200 give 20 steps, which is 50 off each frame.
     */
    public static void reduceDelays(int newDelaysInMs, CollectionElement item) {
        int count = item.getItemCount();
        do {
            for (int j = 0; j < count && newDelaysInMs > 0; j++) {
                int newdelay = item.getItemSize(j) - 10;
                newDelaysInMs -= 10;
                item.setDurationAt(j, newdelay);
            }
        } while (newDelaysInMs > 0);
    }

    /**
     * Mirror of reduceDelays: adds 10 to each frame in turn until the budget is used, so a budget
     * of 40 on 3 frames adds 20 to frame 0 and 10 to frames 1 and 2.
     */
    public static void increaseDelays(int newDelaysInMs, CollectionElement item) {
        int count = item.getItemCount();
        do {
            for (int j = 0; j < count && newDelaysInMs > 0; j++) {
                int newdelay = item.getItemSize(j) + 10;
                newDelaysInMs -= 10;
                item.setDurationAt(j, newdelay);
            }
        } while (newDelaysInMs > 0);
    }

    /**
     * Field initializers have already run, so the operation is Empty and the times are 0 until
     * setFrameRange or updateTiming sets them; frameListener is added to every existing frame from
     * from to end inclusive.
     */
    public FrameSelectRange(Context context, FrameCollection fc, int from, int end, boolean visible) {
        this.frameCollection = fc;
        this.context = context;
        this.visible = visible;
        startFrame = from;
        endFrame = end;
        firstFrame = fc.getFrame(from);
        lastFrame = fc.getFrame(end);
        for (int i = from; i <= end; i++) {
            Frame f = fc.getFrame(i);
            if (f != null) {
                f.addListener(frameListener);
            }
        }
    }

    /**
     * Resets bounds, cached end frames and times but does not move frame listeners; endTime is the
     * start of endFrame here, and updateTiming is what extends it past the last frame.
     */
    public void setFrameRange(int from, int end) {
        startFrame = from;
        endFrame = end;
        firstFrame = getFrameCollection().getFrame(startFrame);
        lastFrame = getFrameCollection().getFrame(endFrame);
        startTime = getFrameCollection().getFrameStart(startFrame);
        endTime = getFrameCollection().getFrameStart(endFrame);
    }

    public int getStartFrame() {
        return startFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }

    /**
     * Resolves through the collection at the current startFrame instead of returning the cached
     * firstFrame field.
     */
    public Frame getFirstFrame() {

        return getFrame(startFrame);
    }

    /**
     * Inclusive count, so bounds 2..5 give 4; negative bounds or unresolved end frames give 0.
     */
    public int getFrameCount() {
        if (endFrame < 0 || startFrame < 0 || firstFrame == null || lastFrame == null) {
            return 0;
        }
        return endFrame - startFrame + 1;
    }

    public Frame getFrame(int index) {
        CollectionElement item = getFrameCollection();
        if (item != null) {
            return item.getFrame(index);
        }
        return null;
    }

    /**
     * Both indices are inclusive; the collection is asked for endIndex - startIndex + 1 frames
     * from startIndex.
     */
    public List<Frame> getFrames(int startIndex, int endIndex) {
        CollectionElement item = getFrameCollection();
        if (item == null) {
            return ListUtils.emptyList();
        }
        return item.getFramesRange(startIndex, endIndex - startIndex + 1);
    }

    public FrameCollection getFrameCollection() {
        return frameCollection;
    }


    /**
     * Does nothing when the bounds are unchanged. The whole-range state is read before moving,
     * because a size-changing element action needs a relayout of the collection when the range was
     * or becomes the whole collection; the operation then gets both the new and the old bounds to
     * adapt.
     */
    public void updateRange(int from, int end) {
        if (from == startFrame && end == endFrame) {
            return;
        }
        boolean wasEntireRanage = isWholeRange();
        int oldFrom = startFrame;
        int oldEnd = endFrame;
        setFrameRange(from, end);
        updateTiming();
        if (isFrameAction() && (wasEntireRanage || isWholeRange())) {
            FrameAction action = ((ElementOperation) currentOperation).getElementData();
            if (action != null && action.changesSize()) {
                CollectionElement element = getFrameCollection();
                if (element != null) {
                    element.layout();
                }
            }
        }


        currentOperation.applyRange(this, from, end, oldFrom, oldEnd);

        if (listener != null) {
            listener.onRangeLayoutChanged(this);
        }

    }

    /**
     * Whole means index 0 through the last index and, when a frame set exists, every frame of the
     * collection in it.
     */
    public boolean isWholeRange() {
        return getStartFrame() == 0 && getEndFrame() == getFrameCollection().getItemCount() - 1 && (selectedFrames == null || getSelectedFrames().size() == getFrameCollection().getItemCount());
    }

    /**
     * Recomputes startTime and endTime from the collection, then fits the work item's frame delays
     * to the span. Empty or cleared ranges are left alone and a range without frames gets 0..0.
     * The work item is committed first so its frame count is current. A one-frame side trims the
     * item to its first frame; otherwise the item is fitted to the sum of computeDegrees() over
     * the range frames.
     */
    public void updateTiming() {
        if (isEmpty()) {
            return;
        }
        if (getFrameCount() < 1) {
            startTime = 0;
            endTime = 0;
            return;
        }
        CollectionElement fc = getFrameCollection();
        if (fc == null) {
            return;
        }
        startTime = fc.getFrameStart(startFrame);
        // endTime is the start of the frame after the range, or the total size when the range ends
        // on the last frame.
        if (endFrame + 1 < fc.getItemCount()) {
            endTime = fc.getFrameStart(endFrame + 1);
        } else {
            endTime = fc.getTotalSize();
        }
        if (pinned) {
            return;
        }
        if (isWholeRange()) {
            endTime = fc.getTotalSize();
            return;
        }
        CollectionElement item = getSelectedItem();
        if (item == null) {
            return;
        }
        item.commit();
        if (item.getItemCount() < 1) {
            return;
        }
        int count = item.getItemCount();
        // Only reached with a one-frame range when the item has several frames, which are then cut
        // down to frame 0.
        if (count <= 1 || getFrameCount() <= 1) {
            if (item.getItemCount() > 1) {
                item.removeFrames(item.getFramesRange(1, item.getItemCount() - 1));
            }
            return;
        }
        int totalInitDelays = 0;
        for (int i = startFrame; i <= endFrame; i++) {
            // The target is the sum of computeDegrees() over the range's own frames.
            totalInitDelays += fc.getFrame(i).computeDegrees();
        }
        if (totalInitDelays >= item.getTotalSize()) {
            fitDelaysToTime(totalInitDelays, item);
        } else {
            // Example: target 300 over 4 item frames gives 75 each; target 60 over 10 frames gives
            // 6, below the floor of 10, so frames are removed until 6 remain at 10 each.
            int average = totalInitDelays / count;
            if (average >= 10) {
                for (int i = 0; i < count; i++) {
                    item.setDurationAt(i, average);
                }
            } else {
                List<Frame> toDelete = pickFramesToDelete(item, totalInitDelays);
                item.removeFrames(toDelete);
                count = item.getItemCount();
                for (int i = 0; i < count; i++) {
                    item.setDurationAt(i, 10.0f);
                }
            }
        }
    }

    /**
     * Chooses interior frames to drop so that the rest fit the duration at 10 per frame: the first
     * and last frames are never picked, and picks are spread by step = (count - 2) / needed.
     * Example: 10 frames and duration 60 need 4 deletions with step 2, picking indices 1, 3, 5 and
     * 7. Too few interior frames is logged and the shorter list returned.
     */
    public List<Frame> pickFramesToDelete(CollectionElement item, long newTotalDuration) {
        int count = item.getItemCount();
        int needDeleteCount = count - (int) newTotalDuration / 10;
        List<Frame> delete = new ArrayList<>(needDeleteCount);
        int step = (count - 2) / needDeleteCount;
        for (int i = 1; i < count - 1 && needDeleteCount > 0; i += step, needDeleteCount--) {
            delete.add(item.getFrame(i));
        }
        if (needDeleteCount > 0) {
            AppLog.e(TAG, "needdeletecount:%d is not equal to deleteframes:%d", needDeleteCount, delete.size());
        }
        return delete;
    }

    /**
     * May be null when the current operation has no work item.
     */
    public CollectionElement getSelectedItem() {
        return currentOperation.getWorkitem();
    }

    /**
     * Requires an Empty or Clear operation; restores the stashed one, reruns it, reactivates it if
     * the range is applied, and leaves Empty as the stash.
     */
    public void redo() {
        Preconditions.checkState(isEmpty(), "mCurrentOperation must be empty on redo");
        currentOperation = lastOperation;
        currentOperation.redo(this);
        if (applied) {
            currentOperation.setActive(true);
        }
        lastOperation = EmptyOperation.INSTANCE;
    }

    /**
     * A range may take an item already owned by itself at any time, but an item from elsewhere
     * only when it is empty. Text layers pin the range; text layers and frame collections get a
     * sticker operation, whose redo runs at once. An applied range shows the item immediately.
     */
    public void attachWorkItem(CollectionElement item) {
        if (item.getOwner() != this) {
            Preconditions.checkState(isEmpty(), "range is not empty,Tag:" + currentOperation.getName());
        }
        boolean workItemIsText = item instanceof TextLayer;
        if (workItemIsText) {
            pinned = true;
        }
        item.setOwner(this);
        if (item instanceof FrameCollection) {
            setOperation(new StickerViewOperation((FrameCollection) item));
        }
        if (workItemIsText) {
            setOperation(new StickerViewOperation((TextLayer) item));
        }
        if (isApplied()) {
            item.show();
            notifyFrameCollection();
        }
    }

    public RangeOperation getCurrentOperation() {
        return currentOperation;
    }

    public String getOperationName() {
        return currentOperation.getName();
    }

    /**
     * Only meaningful after updateTiming or setFrameRange have set the times.
     */
    public int getDuration() {
        return endTime - startTime;
    }

    /**
     * Acts only on a real change and never re-enters. Unapplying detaches all work items before
     * deactivating the operation; applying refits timing first, gates work items if attached,
     * shows them, activates the operation and selects the span in the collection.
     */
    public void setApplied(boolean applied) {
        if (busy) {
            return;
        }
        busy = true;
        try {
            if (this.applied != applied) {
                this.applied = applied;
                if (!this.applied) {
                    clearWorkItems();
                    currentOperation.setActive(false);
                } else {
                    updateTiming();
                    for (CollectionElement item : workItems) {
                        if (isAttached()) {
                            item.setRenderGate(workItemListener);
                        }
                    }
                    for (CollectionElement item : workItems) {
                        item.show();
                    }
                    currentOperation.setActive(true);
                    FrameCollection fc = getFrameCollection();
                    // This early return skips the listener, but the finally block still clears
                    // busy and notifies the collection.
                    if (fc == null) {
                        AppLog.e(TAG, "FrameCollection is null of SelectRange");
                        return;
                    }
                    fc.selectFrames(startFrame, endFrame - startFrame + 1);
                }
                if (listener != null) {
                    listener.onSelectionChanged(this, this.applied);
                }
            }
        } finally {
            // Runs on every exit, including calls where nothing changed.
            busy = false;
            notifyFrameCollection();
        }
    }

    /**
     * Other collection types are not notified.
     */
    public final void notifyFrameCollection() {
        if (frameCollection instanceof BaseFramesCollection) {
            ((BaseFramesCollection) frameCollection).notifyOwnerChanged();
        }
    }

    /**
     * Returns a copy limited to from..end and records its fresh id as a child of this range, so
     * containsFrame then reports those frames as covered. Example: range 2..9 split at 4..6 yields
     * range 4..6, and containsFrame(5) becomes true here. Bounds outside this range throw through
     * Preconditions.checkState; a locked range or missing collection returns null.
     */
    public FrameSelectRange splitRange(int from, int end) {
        if (locked) {
            return null;
        }
        busy = true;
        try {
            if (from > this.endFrame || from < this.startFrame) {
                Preconditions.checkState(false, String.format("from > mEnd:%d or < mFrom:%d,from:%d", this.endFrame, this.startFrame, from));
                return null;
            }

            if (end > this.endFrame || end < this.startFrame) {
                Preconditions.checkState(false, String.format("end > mEnd:%d or < mFrom:%d,from:%d", this.endFrame, this.startFrame, end));
                return null;
            }

            FrameCollection fc = getFrameCollection();

            if (fc == null) {
                AppLog.e(TAG, "Fc is null for splitRange");
                return null;
            }
            FrameSelectRange range = copyTo(fc);
            range.rangeId = Md5Utils.randomMd5();
            range.setFrameRange(from, end);
            this.addChildRange(range.rangeId);

            return range;
        } finally {
            busy = false;
        }


    }

    /**
     * Builds a range over fc with the same bounds, which registers frameListener on fc's frames;
     * operations are copied bound to the copy, so the two do not share operation state. The frame
     * set is mapped by index: each selected frame here adds fc's frame at the same index. The id,
     * listener and child ids are copied as well.
     */
    public FrameSelectRange copyTo(FrameCollection fc) {
        FrameSelectRange copy = new FrameSelectRange(context, fc, startFrame, getEndFrame(), this.visible);
        copy.split = true;
        copy.currentOperation = this.currentOperation.copy(copy);
        copy.lastOperation = this.lastOperation.copy(copy);
        Preconditions.checkNotNull(copy.currentOperation, "mCurrentOperation is null");
        copy.startFrame = this.startFrame;
        copy.endFrame = this.getEndFrame();
        copy.rangeId = this.rangeId;
        copy.startTime = this.startTime;
        copy.endTime = this.endTime;
        copy.applied = this.applied;
        copy.attached = this.attached;
        copy.pinned = this.pinned;
        if (selectedFrames != null) {
            Set<Frame> frameSet = new HashSet<>();
            for (int i = startFrame; i >= 0 && i <= endFrame; i++) {
                if (isFrameSelected(getFrame(i))) {
                    if (fc.getFrame(i) != null) {
                        frameSet.add(fc.getFrame(i));
                    }
                }
            }
            copy.selectedFrames = frameSet;
        }
        copy.visible = this.visible;
        copy.listener = this.listener;
        copy.childRangeIds.addAll(this.childRangeIds);
        return copy;
    }

    /**
     * 两个范围是否完全相同
     */
    public boolean isSameRange(FrameSelectRange range1) {
        // Compares collection and bounds only; frame sets are not compared.
        return range1 == this || (range1.getFrameCollection() == this.frameCollection &&
                range1.getStartFrame() == this.getStartFrame() && range1.getEndFrame() == this.getEndFrame());
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * A frame set also requires the frame shown at that time to be selected. The span is
     * half-open: with times 100..300, 100 and 299 are active, 300 is not.
     */
    public boolean isActiveAt(int timeInMs) {
        CollectionElement fc = getFrameCollection();
        if (fc == null) {
            return false;
        }
        if (getSelectedItem() == null) {
            return false;
        }
        if (selectedFrames != null && !isFrameSelected(fc.getFrameAt(timeInMs))) {
            return false;
        }
        return timeInMs == startTime || (timeInMs > startTime && timeInMs < endTime);
    }


    /**
     * An Empty or Clear operation counts as no operation.
     */
    public boolean hasOperation() {
        return !isEmpty() && !isClear();
    }

    public boolean isClear() {
        return TextUtils.equals(currentOperation.getName(), "Clear");
    }

    /**
     * Works out to true only for an Empty operation on a visible range without a frame set, since
     * hasOperation is false only for Empty or Clear.
     */
    public boolean canBeRemoved() {
        return !hasSelectedFrames() && isVisible() && !hasOperation() && !TextUtils.equals(currentOperation.getName(), "Clear");
    }

    /**
     * Inclusive bounds, so 2..5 and 5..8 overlap; a range without a collection reports no overlap.
     */
    public boolean overlaps(FrameSelectRange range) {
        int start1 = getStartFrame();
        int end1 = getEndFrame();
        int start2 = range.getStartFrame();
        int end2 = range.getEndFrame();

        if (end1 < start2) {
            return false;
        }
        if (end2 < start1) {
            return false;
        }
        FrameCollection fc1 = getFrameCollection();
        if (fc1 == null) {
            AppLog.e(TAG, "FrameCollection is null of SelectRange");
            return false;
        }
        return true;
    }

    /**
     * 开始帧到结束帧是否都被子范围覆盖
     */
    public boolean isFullyCovered(int start, int end) {
        // Checks coverage by child ranges only, not by this range's own bounds; an empty interval
        // with start above end returns true.
        int start1 = start, end1 = end;
        for (int i = start1; i <= end1; i++) {
            if (!containsFrame(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean containsAnyFrame(int start, int end) {
        // Same child-range check as isFullyCovered; an empty interval returns false.
        int start1 = start, end1 = end;
        for (int i = start1; i <= end1; i++) {
            if (containsFrame(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks direct child ids first, then each resolvable child's own children, to any depth.
     */
    public boolean containsChildRange(FrameSelectRange range) {
        boolean result = childRangeIds.contains(range.getRangeId());
        if (result) {
            return result;
        }
        FrameCollection fc = getFrameCollection();
        if (fc == null) {
            return false;
        }
        for (String id : childRangeIds) {
            FrameSelectRange rang = fc.findFrameByName(id);
            if (rang != null) {
                result = rang.containsChildRange(range);
                if (result) {
                    return result;
                }
            }
        }
        return false;
    }

    public boolean isEmpty() {
        // Clear counts as empty, so an operation can be set again after removeOperation.
        return TextUtils.equals(currentOperation.getName(), "Empty") || isClear();
    }

    public boolean isFragment() {
        return currentOperation.getName().equals("Fragment");
    }

    public boolean isFrameAction() {
        return currentOperation instanceof ElementOperation;
    }

    public boolean isExchange() {
        return TextUtils.equals(currentOperation.getName(), "Exchange");
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Undoes the operation and leaves the Clear marker rather than Empty, which keeps isEmpty true
     * while isClear tells the two apart.
     */
    public void removeOperation() {
        currentOperation.undo(this);
        currentOperation = ClearOperation.INSTANCE;
        if (listener != null) {
            listener.onHighlight(this);
        }
    }

    /**
     * Same undo as removeOperation, ending on Empty instead of Clear.
     */
    public void resetOperation() {
        removeOperation();
        currentOperation = EmptyOperation.INSTANCE;
    }

    public boolean isAllFrames() {
        return TextUtils.equals(currentOperation.getName(), "AllFrames");
    }

    public void addChildRange(String id) {
        if (!childRangeIds.contains(id)) {
            childRangeIds.add(id);
        }
    }

    public void removeChildRange(String id) {
        childRangeIds.remove(id);
    }

    /**
     * Throws unless the operation is Empty or Exchange; an Empty range returns false without
     * asking.
     */
    public boolean canSwapWith(FrameSelectRange range) {
        Preconditions.checkState(isEmpty() || isExchange(), "not swap or empty range,tag:" + currentOperation.getName());
        if (isEmpty()) {
            return false;
        }
        ExchangeOperation operation = (ExchangeOperation) this.currentOperation;
        return operation.matches(range);
    }

    /**
     * An Empty range starts an exchange and records the partner; an existing exchange only
     * confirms the same partner, and any other operation throws.
     */
    public void swapWith(FrameSelectRange range) {
        if (isEmpty()) {
            currentOperation = new ExchangeOperation();
            currentOperation.redo(this);
            ((ExchangeOperation) currentOperation).capture(range);
        } else if (currentOperation instanceof ExchangeOperation) {
            Preconditions.checkState(canSwapWith(range), "current range was not swapped with range before ");
        } else {
            Preconditions.checkState(false, "mCurrentOperation is not swap range,tag:" + currentOperation.getName());
        }
    }

    /**
     * Answers only through child ranges, never this range's own bounds: a frame counts if a child
     * holds it directly or through its own children. Unknown ids are logged and skipped, and a
     * child resolving to this range throws.
     */
    public boolean containsFrame(final int index) {
        if (childRangeIds.size() < 1) {
            return false;
        }
        FrameCollection fc = getFrameCollection();
        if (fc == null) {
            return false;
        }
        for (String id : childRangeIds) {

            FrameSelectRange rang = fc.findFrameByName(id);
            if (rang == null) {
                AppLog.e(TAG, "Rang is null for rangeid:" + id);
            } else if (rang.containsFrameIndex(index)) {
                return true;
            } else {
                if (rang == this) {
                    Preconditions.checkState(false, "parent range is the same with child range");
                }
                boolean result = rang.containsFrame(index);
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否实际包含帧
     */
    public boolean containsFrameIndex(int index) {
        // Bounds are inclusive, and with a frame set the frame at that index must also be in it.
        return index >= startFrame && index <= endFrame && (selectedFrames == null || isFrameSelected(getFrame(index)));
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public void startListening() {
        // Set before the loop so every work item receives the gate.
        attached = true;
        for (CollectionElement item : workItems) {
            if (isAttached()) {
                item.setRenderGate(workItemListener);
            }
        }
    }


    /**
     * The item must belong to this range. Each child range's cloned work item is saved into the
     * undo group before the operation is removed, so the deletion can be undone with the clones.
     */
    public void onWorkItemDeleted(CollectionElement item, undo.ActionGroup group) {
        Preconditions.checkState(item.getOwner() == this, "Owner of workitem is not the same with this object");
        if (childRangeIds.size() > 0) {
            FrameCollection fc = getFrameCollection();
            if (fc == null) {
                AppLog.e(TAG, "Failed to find fc for onWorkItemDelete");
                return;
            }
            for (String id : childRangeIds) {
                FrameSelectRange frameSelectRange = fc.findFrameByName(id);
                if (frameSelectRange == null) {
                    continue;
                }
                CollectionElement clone = frameSelectRange.getSelectedItem();
                if (clone == null) {
                    AppLog.e(TAG, "failed to get cloned workitem");
                    continue;
                }
                clone.saveTo(group);
            }
        }
        removeOperation();

    }

    /**
     * A speed within 0.001 of 1 removes the operation. An Empty or Clear range gets a new
     * SpeedOperation; any other operation throws.
     */
    public void setSpeed(float speed) {
        if (Math.abs(speed - 1) < 0.001) {
            removeOperation();
            return;
        }
        if (isEmpty()) {
            currentOperation = new SpeedOperation();
        }
        if (currentOperation instanceof SpeedOperation) {
            ((SpeedOperation) currentOperation).setSpeed(this, speed);
        } else {
            Preconditions.checkState(false, "mCurrentOperation is speedrangeoperation,tag:" + currentOperation.getName());
        }
        if (listener != null) {
            listener.onHighlight(this);
        }
    }

    /**
     * 1 when no speed operation is set.
     */
    public float getSpeed() {
        if (currentOperation instanceof SpeedOperation) {
            return ((SpeedOperation) currentOperation).getSpeed();
        }
        return 1;
    }

    /**
     * Rebuilds the bounds from the selected frames plus the new ones: the smallest and largest
     * frame index become the range. Example: selected indices 3 and 4 plus frame 7 give
     * updateRange(3, 7). The frame set itself is not changed here.
     */
    public void addFrames(List<Frame> frames) {
        List<Frame> list = getSelectedFrames();
        for (Frame frame : frames) {
            if (!list.contains(frame)) {
                list.add(frame);
            }
        }
        int min = -1;
        int max = -1;
        for (Frame frame : list) {
            if (frame.getIndex() < min || min == -1) {
                min = frame.getIndex();
            }
            if (frame.getIndex() > max) {
                max = frame.getIndex();
            }
        }
        updateRange(min, max);
    }


    /**
     * Throws through Preconditions when the range already has a real operation.
     */
    public void setAllFrames() {
        if (isEmpty()) {
            currentOperation = AllFramesOperation.INSTANCE;
        } else {
            Preconditions.checkState(false, "mCurrentOperation is AllFrameRangeOperation,tag:" + currentOperation.getName());
        }
    }

    public String getRangeId() {
        return rangeId;
    }

    /**
     * Frames come in collection order; with a frame set, only members are kept.
     */
    public List<Frame> getSelectedFrames() {
        List<Frame> allFrames = getFrames(startFrame, endFrame);

        if (selectedFrames == null) {
            return allFrames;
        } else {
            List<Frame> result = new ArrayList<>();
            for (Frame f : allFrames) {
                if (selectedFrames.contains(f)) {
                    result.add(f);
                }
            }
            return result;
        }
    }

    /**
     * Effect and element operations are undone before and redone after the set changes, so they
     * apply to the new frames. The collection is copied into a new set, and the bounds are
     * recomputed from it.
     */
    public void setSelectedFrames(Collection<Frame> selectedFrames) {
        boolean reattach = currentOperation instanceof EffectOperation || currentOperation instanceof ElementOperation;
        if (reattach) {
            currentOperation.undo(this);
        }
        this.selectedFrames = new HashSet<>(selectedFrames);
        updateSelectedRange();
        if (reattach) {
            currentOperation.redo(this);
        }
    }

    /**
     * Inclusive bounds only; the collections and frame sets are not compared, and null gives
     * false.
     */
    public boolean containsRange(FrameSelectRange range) {
        int rangeStart = getStartFrame();
        int rangeEnd = getEndFrame();
        if (range != null) {
            int otherRangeStart = range.getStartFrame();
            int otherRangeEnd = range.getEndFrame();


            if (otherRangeStart >= rangeStart && otherRangeEnd <= rangeEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a frame set every frame counts, null included.
     */
    public boolean isFrameSelected(Frame frame) {
        return selectedFrames == null || selectedFrames.contains(frame);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Work item first, then the other work items, sorted by z-order, with ties broken by position
     * in the collection's sorted handles; items not found there go last.
     */
    public List<CollectionElement> getSortedWorkItems() {
        List<CollectionElement> list = new ArrayList<>();
        CollectionElement current = getSelectedItem();
        if (current != null) {
            list.add(current);
        }
        list.addAll(workItems);
        final List<CollectionElement> sortedItems = frameCollection == null ? new ArrayList<CollectionElement>() : frameCollection.getSortedHandles();

        Collections.sort(list, new Comparator<CollectionElement>() {
            @Override
            public int compare(CollectionElement o1, CollectionElement o2) {
                int result = BaseFramesCollection2.ZORDER_COMPARATOR.compare(o1, o2);
                if (result != 0) {
                    return result;
                }
                int o1Index = sortedItems.indexOf(o1);
                int o2Index = sortedItems.indexOf(o2);
                o1Index = o1Index < 0 ? Integer.MAX_VALUE : o1Index;
                o2Index = o2Index < 0 ? Integer.MAX_VALUE : o2Index;
                return Integer.compare(o1Index, o2Index);
            }
        });
        return list;
    }

    /**
     * Updates the work item list by difference: new items are added (skipping ones already held or
     * that are ancestors of the operation's work item) and, if applied, gated and shown; held
     * items missing from the new list lose their gate and are detached.
     */
    public void setWorkItems(List<CollectionElement> workItems) {
        CollectionElement workItem = currentOperation.getWorkitem();
        // Taken before any additions, so it ends up holding only items absent from the new list.
        List<CollectionElement> removed = new ArrayList<>(this.workItems);
        for (CollectionElement item : workItems) {
            removed.remove(item);
            if (this.workItems.contains(item) || (workItem != null && workItem.hasAncestor(item))) {
                continue;
            }
            this.workItems.add(item);
            if (applied) {
                if (isAttached()) {
                    item.setRenderGate(workItemListener);
                }
                item.show();
            }

        }
        if (removed.size() > 0) {
            for (CollectionElement item : removed) {
                item.setRenderGate(null);
                item.detach();
                this.workItems.remove(item);
            }
        }
        notifyFrameCollection();
    }


    /**
     * Colour 0 removes the operation; otherwise it follows the same Empty-or-same-type rule as
     * setSpeed.
     */
    public void setBackground(int color) {
        if (color == 0) {
            removeOperation();
            return;
        }
        if (isEmpty()) {
            currentOperation = new BackgroundOperation();
        }
        if (currentOperation instanceof BackgroundOperation) {
            ((BackgroundOperation) currentOperation).setColor(this, color);
        } else {
            Preconditions.checkState(false, "mCurrentOperation is BackgroundRangeOperation,tag:" + currentOperation.getName());
        }
        if (listener != null) {
            listener.onHighlight(this);
        }
    }

    /**
     * 0 when no background operation is set.
     */
    public int getBackground() {
        if (currentOperation instanceof BackgroundOperation) {
            return ((BackgroundOperation) currentOperation).getColor();
        }
        return 0;
    }

    /**
     * Without a frame set, the cached end frames give the new indices after frames were moved;
     * times are not recomputed here.
     */
    public void refreshFrameBounds() {
        if (selectedFrames != null) {
            updateSelectedRange();
        } else {
            if (firstFrame != null) {
                startFrame = firstFrame.getIndex();
            }
            if (lastFrame != null) {
                endFrame = lastFrame.getIndex();
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * reversing mutes rotation-driven layout callbacks from the frames, so the listener gets
     * exactly one highlight and one layout change once the operation is updated.
     */
    public void setReversed(boolean reversed) {
        reversing = true;
        if (currentOperation instanceof ReverseOperation) {
            ((ReverseOperation) currentOperation).setReversed(this, reversed);
        } else if (isEmpty()) {
            ReverseOperation operation = new ReverseOperation();
            currentOperation = operation;
            operation.setReversed(this, reversed);
        } else {
            Preconditions.checkState(false, "mCurrentOperation is not ReverseRangeOperation,Tag:" + currentOperation.getName());
        }
        if (listener != null) {
            listener.onHighlight(this);
            listener.onRangeLayoutChanged(this);
        }
        reversing = false;
    }

    /**
     * True only when a reverse operation exists and is currently reversed.
     */
    public boolean isReversing() {
        if (currentOperation instanceof ReverseOperation) {
            return ((ReverseOperation) currentOperation).isReversed();
        }
        return false;
    }

    /**
     * The undone operation waits in lastOperation behind a Clear marker, which satisfies the Empty
     * check in redo.
     */
    public void stashOperation() {
        currentOperation.undo(this);
        lastOperation = currentOperation;
        currentOperation = ClearOperation.INSTANCE;
    }

    /**
     * 工作元素是否是传入元素
     */
    public boolean isCurrentItem(CollectionElement element) {
        // Matches by identity or equal id.
        CollectionElement item = currentOperation.getWorkitem();
        return item != null && (item == element || TextUtils.equals(element.getId(), item.getId()));
    }


    public boolean isApplied() {
        return applied;
    }


    /**
     * Scans the whole collection for the first and last indices whose frames are in the set;
     * frames between them may be unselected. Example: selected indices 2, 5 and 6 give bounds
     * 2..6. No match gives -1..-1, so updateTiming then zeroes the times.
     */
    public void updateSelectedRange() {
        if (selectedFrames == null) {
            return;
        }
        List<Frame> list = frameCollection.getFramesRange(0, frameCollection.getItemCount());
        int start = -1;
        int end = -1;

        for (int i = 0; i < list.size(); i++) {
            Frame f = list.get(i);
            if (selectedFrames.contains(f)) {
                if (start < 0) {
                    start = i;
                }
                end = i;
            }
        }
        setFrameRange(start, end);
        updateTiming();
    }

    /**
     * Adds a renderer for the work item's frame at the time offset from startTime, for example
     * startTime 200 and time 350 giving item time 150. It is skipped when the span, frame set or
     * empty item rule it out, or when a child range covers the frame.
     */
    public void collectFrameDraw(int timeInMs, ActionGroup group, Rect minSize) {
        if (getFrameCount() >= 1 && !isEmpty() && (timeInMs == startTime || (
                timeInMs > startTime && timeInMs < endTime)) && (selectedFrames == null || isFrameSelected(frameCollection.getFrameAt(timeInMs)))) {
            CollectionElement myitem = getSelectedItem();
            if (myitem != null && myitem.getItemCount() >= 1 && !containsFrame(getFrameIndex(timeInMs))) {//保证要有至少1个有效帧
                Frame frame = myitem.getFrameAt(timeInMs - startTime);
                FrameTransform ft = myitem.computeLayoutState();
                group.addAction(new FrameRenderer(frame, myitem, minSize, ft));
            }
        }
    }

    public int getFrameIndex(int timeInMs) {
        CollectionElement item = getFrameCollection();
        if (item != null) {
            // Index of the collection frame shown at the time; -1 without a collection.
            return item.getFrameAt(timeInMs).getIndex();
        }
        return -1;
    }

    public boolean isWithinRange(Frame origin) {
        // Bounds check only; the frame set is ignored.
        return origin.getIndex() >= startFrame && origin.getIndex() <= endFrame;
    }

    /**
     * Mirror of addFrames: removes the frames and rebuilds bounds from what is left; removing all
     * gives updateRange(-1, -1).
     */
    public void removeFrames(Iterable<Frame> frames) {
        List<Frame> list = getSelectedFrames();
        for (Frame frame : frames) {
            list.remove(frame);
        }
        int min = -1;
        int max = -1;
        for (Frame frame : list) {
            if (frame.getIndex() < min || min == -1) {
                min = frame.getIndex();
            }
            if (frame.getIndex() > max) {
                max = frame.getIndex();
            }
        }
        updateRange(min, max);
    }

    public boolean hasSelectedFrames() {
        return selectedFrames != null;
    }

    /**
     * Intersection of the inclusive bounds, ignoring frame sets. Example: 2..6 and 4..9 give
     * frames 4, 5 and 6.
     */
    public List<Frame> getOverlappingFrames(FrameSelectRange range) {
        List<Frame> result = new ArrayList<>();
        if (range != null) {
            int current_from = getStartFrame();
            int current_to = getEndFrame();
            int others_from = range.getStartFrame();
            int others_to = range.getEndFrame();

            if (current_to < others_from) {
                return result;
            }
            if (others_to < current_from) {
                return result;
            }
            int from = Math.max(current_from, others_from);
            int to = Math.min(current_to, others_to);
            CollectionElement fc1 = getFrameCollection();
            if (fc1 == null) {
                AppLog.e(TAG, "FrameCollection is null of SelectRange");
                return result;
            }
            for (int i = from; i <= to; i++) {
                result.add(fc1.getFrame(i));
            }
        }
        return result;
    }

    /**
     * Stops at the first held item matching by identity or id, detaches the passed item and clears
     * the held item's gate, then refits timing; the held item stays in the list.
     */
    public boolean replaceWorkItem(CollectionElement workItem) {
        for (CollectionElement item : workItems) {
            if (item == workItem || TextUtils.equals(workItem.getId(), item.getId())) {
                workItem.detach();
                item.setRenderGate(null);
                updateTiming();
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by identity or equal id.
     */
    public boolean containsWorkItem(CollectionElement workItem) {
        for (CollectionElement item : workItems) {
            if (item == workItem || TextUtils.equals(workItem.getId(), item.getId())) {
                return true;
            }
        }
        return false;
    }

    public void clearWorkItems() {
        // All gates are removed before any item is detached.
        for (CollectionElement element : workItems) {
            element.setRenderGate(null);
        }
        for (CollectionElement element : workItems) {
            element.detach();
        }
        workItems.clear();
    }

    public void notifyWorkItemListener(CollectionElement target) {
        workItemListener.test(target);
    }

    /**
     * Draws the work item's frame at time - startTime onto the bitmap under the item's layout
     * transform. It skips times outside the half-open span, frames outside the bounds or set,
     * items without frames, items already held by the collection's current range, and frames
     * covered by a child range.
     */
    public void drawFrame(Bitmap paintRange, int time) {
        FrameCollection fc = getFrameCollection();
        if (fc == null) {
            return;
        }
        CollectionElement selectedItem = getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        FrameSelectRange activeRange = fc.getCurrentFrame();
        if (time != startTime && (time <= startTime || time >= endTime)) {
            return;
        }
        Canvas canvas = new Canvas(paintRange);
        Frame f = fc.getFrameAt(time);
        if (!isWithinRange(f) || !isFrameSelected(f)) {
            return;
        }
        if (selectedItem.getItemCount() < 1) {
            return;
        }
        if (activeRange.containsWorkItem(selectedItem) || containsFrame(f.getIndex())) {
            return;
        }
        Frame frame = selectedItem.getFrameAt(time - startTime);
        FrameTransform transform = selectedItem.computeLayoutState();
        // The rect is moved to centre on the origin and the translation is raised by the same half
        // size, so the item keeps its place while the matrix works about its centre. Example: size
        // 200x100 gives rect (-100, -50, 100, 50) and translation raised by 100 and 50.
        Rect myrect = new Rect(0, 0, transform.size.width, transform.size.height);
        MatrixData matdata = new MatrixData(transform.matrixData);
        int savedLayer = -1;
        int x = myrect.centerX();
        int y = myrect.centerY();
        matdata.translatex = matdata.translatex + x;
        matdata.translatey = matdata.translatey + y;
        myrect.offset(-x, -y);
        Matrix matrix = matdata.getMatrix(null);
        canvas.setMatrix(matrix);
        // Opaque by default; only BaseFramesCollection2 items carry their own alpha.
        int sl = 255;
        if (selectedItem instanceof BaseFramesCollection2) {
            BaseFramesCollection2 coll = (BaseFramesCollection2) selectedItem;
            sl = coll.getAlpha();
        }
        if (sl == 0) {
            return;
        }
        // A partial alpha draws through a layer that the finally block restores even if drawing
        // throws.
        if (sl != 255) {
            savedLayer = canvas.saveLayerAlpha(null, sl);
        }
        try {
            frame.drawFresh(canvas, paintRange, myrect, matrix);
        } finally {
            if (savedLayer >= 0) {
                canvas.restoreToCount(savedLayer);
            }
        }
    }

    public boolean isOperation(String name) {
        return TextUtils.equals(name, currentOperation.getName());
    }

    public void setFragment() {
        if (isEmpty()) {
            currentOperation = FragmentOperation.INSTANCE;
        } else {
            Preconditions.checkState(false, "mCurrentOperation is FragmentRangeOperation,tag:" + currentOperation.getName());
        }
    }

    /**
     * Requires an Empty or Clear range; the action is applied through redo, and a size-changing
     * action relays out the collection.
     */
    public void pushFrameAction(FrameAction action) {
        Preconditions.checkState(isEmpty(), "mCurrentOperation is not empty for pushFrameAction,tag:" + currentOperation.getName());
        currentOperation = new ElementOperation(this, action);
        currentOperation.redo(this);
        if (action.changesSize()) {
            CollectionElement fc = getFrameCollection();
            if (fc != null) {
                fc.layout();
            }
        }
        if (listener != null) {
            listener.onHighlight(this);
        }
    }

    /**
     * An Empty or Clear range ignores the call; otherwise the operation must be an element
     * operation, and a size-changing action relays out the collection before the operation is
     * undone.
     */
    public void removeFrameAction(FrameAction action) {
        if (isEmpty()) {
            return;
        }
        Preconditions.checkState(currentOperation instanceof ElementOperation, "mCurrentOperation is not FrameActionRangeOperation for removeFrameAction,tag:" + currentOperation.getName());
        if (action.changesSize()) {
            CollectionElement fc = getFrameCollection();
            if (fc != null) {
                fc.layout();
            }
        }
        removeOperation();
    }


    /**
     * Unlike pushFrameAction, this does not require an empty range: the current operation is
     * replaced without being undone.
     */
    public void pushTransformOperation(EraseFrame action) {
        currentOperation = new EffectOperation(this, action);
        currentOperation.redo(this);
        if (listener != null) {
            listener.onHighlight(this);
        }
    }

    /**
     * Assigns and reruns the operation; the previous one is not undone.
     */
    public final void setOperation(RangeOperation op) {
        currentOperation = op;
        op.redo(this);
    }

    public void removeTransformOperation() {
        if (isEmpty()) {
            return;
        }
        // An Empty or Clear range returned already; anything else must be an effect operation.
        Preconditions.checkState(currentOperation instanceof EffectOperation, "mCurrentOperation is not FrameActionRangeOperation for removeFrameAction,tag:" + currentOperation.getName());
        removeOperation();
    }

    /**
     * Renderers collected for one moment of playback; the first one added keeps its place and the
     * rest stay ordered by layer.
     */
    public static class ActionGroup {
        public int order;
        public List<FrameRenderer> actions = new ArrayList<>();

        /**
         * Ignores renderers that match an existing one. Only the first gets first set, and entries
         * after it are kept sorted by ascending layer. Example: layers 5, then 3, then 1 give
         * order 5, 1, 3.
         */
        public void addAction(FrameRenderer action) {
            for (FrameRenderer action1 : actions) {
                if (action1.isSame(action)) {
                    return;
                }
            }
            action.first = actions.isEmpty();
            actions.add(action);
            if (actions.size() > 2) {
                Collections.sort(actions.subList(1, actions.size()), new Comparator<FrameRenderer>() {
                    @Override
                    public int compare(FrameRenderer o1, FrameRenderer o2) {
                        return Integer.compare(o1.getLayer(), o2.getLayer());
                    }
                });
            }


        }

        /**
         * Copies the order and rebinds each renderer to the element through copyWith.
         */
        public ActionGroup cloneFor(CollectionElement element) {
            ActionGroup target = new ActionGroup();
            target.order = order;
            for (FrameRenderer action : actions) {
                target.actions.add(action.copyWith(element));
            }
            return target;
        }

        /**
         * Smallest positive computeDegrees() among the renderers' frames, or 0 when none is
         * positive. Example: values 40, 0 and 20 give 20.
         */
        public int getMinFrameDelay() {
            int minDelay = 0;
            for (FrameRenderer action : actions) {
                Frame frame = action.getWorkitem();
                if (frame != null) {
                    int delay = frame.computeDegrees();
                    if (delay > 0 && (delay < minDelay || minDelay == 0)) {
                        minDelay = delay;
                    }
                }
            }
            return minDelay;
        }

        /**
         * Equal size plus a match in the other group for each of our renderers; the matching is
         * one-way, so repeated renderers on one side are not counted.
         */
        public boolean sameActionsAs(ActionGroup otherItem) {
            if (otherItem == null) {
                return false;
            }
            if (actions.size() != otherItem.actions.size()) {
                return false;
            }
            for (FrameRenderer action : actions) {
                boolean hasOutbox = false;
                for (FrameRenderer action1 : otherItem.actions) {
                    if (action.isSame(action1)) {
                        hasOutbox = true;
                        break;
                    }
                }
                if (!hasOutbox) {
                    return false;
                }

            }
            return true;
        }
    }

    /**
     * True while the range has not started listening yet (no render gates on its work items): it
     * is being shown for the first time.
     */
    public boolean isFirstShow() {
        return !attached;
    }

    /**
     * True when the range is bound to an explicit set of frames, which it follows when frames move.
     */
    public boolean isBound() {
        return selectedFrames != null;
    }

    /**
     * Binds the range to its first frame alone.
     */
    public void setSingleFrame() {
        // Nothing changes when no frame is at startFrame; otherwise setSelectedFrames reapplies
        // effect or element operations to the new frame set.
        Frame frame = getFrame(startFrame);
        if (frame != null) {
            setSelectedFrames(Collections.singletonList(frame));
        }
    }

    /**
     * Publishes the staged frame edits of the work item and fits the range's timing again, then
     * tells the collection.
     */
    public void commit() {
        CollectionElement item = getSelectedItem();
        if (item != null) {
            item.commit();
        }
        updateTiming();
        notifyFrameCollection();
    }

    /** The frame delay set on the range's frames; null when none is set. */
    public speed.SpeedSetting speedSetting;

    /** Sets the delay of the speed setting on the range's frames and tells the collection. */
    public void setSpeedSetting(speed.SpeedSetting setting) {
        // A null setting only clears the field: frames keep whatever setting they were given
        // before. Only the selected frames receive a setting.
        speedSetting = setting;
        if (setting != null) {
            for (Frame frame : getSelectedFrames()) {
                frame.setSpeedSetting(setting);
            }
        }
        notifyFrameCollection();
    }

    /** Ends the speed edit of the range: the delays set stay on the frames, the setting is dropped. */
    public void clear() {
        speedSetting = null;
    }

    /** The content of the range's effect: its erase drawing, null without an effect. */
    public model.LayerContent getContent() {
        // The operation is captured now, so the returned content keeps reporting this effect even
        // if the range's operation later changes.
        final RangeOperation operation = currentOperation;
        return () -> operation instanceof EffectOperation ? ((EffectOperation) operation).effectData : null;
    }

    /** What holds the range: its collection, which takes the range back (and selects it) after it was taken off. */
    public range.RangeGroup getGroup() {
        // Captures the current collection; with none, the returned group does nothing when given a
        // range.
        final FrameCollection fc = frameCollection;
        return taken -> {
            if (fc != null) {
                fc.selectFrame(taken);
            }
        };
    }
}
