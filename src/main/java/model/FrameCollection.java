/*
 * The contract for a frame collection, the element type that owns frames, frame ranges
 * (FrameSelectRange) and the handles placed on them. Ranges are looked up by name, created from
 * frame bounds, and selected; changes are reported to the FrameListener and ClickListener set
 * through their setters. Edits that should be undoable take an ActionGroup or a LayerMoveAction.
 * The default methods build on the abstract ones: the frame count comes from getFrames, clearing
 * the selection from getHandles, copying a layer from addHandle and saveTo, and playing a subset
 * of frames from selectFrames.
 */
package model;

import android.view.MotionEvent;
import android.view.View;

import com.elrirel.data.MySize;

import java.util.List;

import app.gif.frame.FrameGroup;
import app.gif.frame.FrameTransform;
import app.gif.frame.FramesSnapshot;
import frame.range.FrameSelectRange;
import undo.ActionGroup;
import actions.LayerMoveAction;
import callback.ActionHandler;
import text.TextLayer;

/**
 * A collection of frames on the editor, with its frame ranges and the elements (handles) placed
 * on it.
 */
public interface FrameCollection extends CollectionElement {
    CollectionElement copy();

    FrameCollection render();

    FrameCollection getDelegate();

    void notifyChanged(int type);

    FrameTransform getFrameInfo();

    MySize resize(int width, int height);

    int getCurrentBackground();

    void setReadOnly(boolean readOnly);

    void setPlaying(boolean playing);

    void setReverse(boolean reverse);

    boolean setSpeed(float timeScale);

    void setClickListener(ClickListener listener);

    void setFrameListener(FrameListener listener);

    List<CollectionElement> getHandles();

    List<CollectionElement> getSortedHandles();

    int getHandleCount();

    void addHandle(CollectionElement item);

    void removeHandle(CollectionElement item);

    CollectionElement moveHandle(CollectionElement item, boolean pinned);

    void attachFrame(CollectionElement item, FrameSelectRange frame);

    FrameSelectRange getCurrentFrame();

    FrameSelectRange selectFrame(FrameSelectRange range);

    FrameSelectRange selectWholeRange();

    List<FrameSelectRange> getVisibleFrames();

    FrameSelectRange findFrameByName(String name);

    List<FrameSelectRange> findFramesByName(String name);

    FrameSelectRange getOrCreateFrame(String name, int startFrame, int endFrame);

    FrameSelectRange findOrCreateFrame(String name, int startFrame, int endFrame, boolean forwardOnly);

    FrameSelectRange addFrame(int from, int to);

    FrameSelectRange addSingleFrame(int frameIndex);

    FrameSelectRange addFrameRange(int startFrame, int endFrame);

    boolean addGroup(FrameGroup group);

    boolean insertGroup(FrameGroup group, int index);

    boolean removeGroup(FrameGroup group, ActionGroup actions);

    /** Takes this collection and its handles off the editor, recording it in the undo group. */
    void saveTo(ActionGroup group);

    Frame removeFrameAt(int location, ActionGroup group);

    boolean removeFrame(Frame frame, ActionGroup group);

    boolean deleteFrames(List<Frame> frames, ActionGroup group);

    void deleteFrame(FrameSelectRange range, ActionGroup group);

    /** The text layers placed on the current range. */
    List<TextLayer> getMarkers();

    /** Swaps the frames of two ranges, recorded in the move action; 0 when done. */
    int swapFrames(FrameSelectRange frame1, FrameSelectRange frame2, LayerMoveAction group, ActionHandler listener);

    boolean dispatchTouchEvent(View v, MotionEvent event);

    boolean dispatchTouch(View v, MotionEvent event);

    boolean onTouchChild(View v, MotionEvent event);

    boolean onTouchHandle(View v, MotionEvent event);

    boolean isLocked();

    /** How many times the made GIF plays; 0 plays it forever. */
    int getLoopCount();

    void setLoopCount(int loopCount);

    /** Remembers the nested collection that is being edited in place of this one. */
    void setChildItem(FrameCollection child);

    /** Shows count frames from start again (PageSet's). */
    void loadRange(int start, int count);

    /** Plays count frames from start. */
    void selectFrames(int start, int count);

    /** The frames or work items of a range changed: its timing and the view are brought up to date. */
    void notifyRangeChanged(FrameSelectRange range);

    /** The frames of the range taken out as a timed item of their own; null for negative bounds or a failure. */
    FramesSnapshot createRangeCollection(FrameSelectRange range);

    /** The number of frames the collection holds. */
    default int getFrameCount() {
        // Counts the list that getFrames(0) returns, so this relies on that call listing every
        // frame of the collection.
        return getFrames(0).size();
    }

    /** Takes the range off this collection (its frames stay). */
    void removeRange(FrameSelectRange range);

    /** Unselects every element placed on the collection. */
    default void clearSelection() {
        // Only each handle's selected flag changes; no handle is removed here.
        for (CollectionElement handle : getHandles()) {
            handle.setSelected(false);
        }
    }

    /** Places a copy of the source range's element on the current range; the group undoes and redoes it. */
    default void copyLayer(FrameSelectRange source, ActionGroup group) {
        // A null source, or a range with no selected element, leaves both the collection and the
        // group untouched.
        CollectionElement item = source == null ? null : source.getSelectedItem();
        if (item == null) {
            return;
        }
        // The copy goes onto the collection at once; the recorded action replays that addition
        // only when it is redone.
        final CollectionElement copy = item.copy();
        addHandle(copy);
        group.add(new com.elrirel.utils.UserAction() {
            @Override
            public void perform() {
                // Redo makes the copy visible again before adding it back.
                copy.setVisible(true);
                addHandle(copy);
            }

            @Override
            public void undo() {
                // Undo removes the copy using a fresh ActionGroup that is then dropped, so the
                // removal is not recorded into the caller's group.
                copy.saveTo(new ActionGroup());
            }
        });
    }

    /** Plays only the given frames, from the first of them to the last. */
    default void setPendingFrames(List<Frame> frames) {
        if (frames == null || frames.isEmpty()) {
            return;
        }
        // Example: frames with indices 7, 3 and 5 give first 3 and last 7, so selectFrames(3, 5)
        // plays indices 3 through 7, including 4 and 6, which were not passed.
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (Frame frame : frames) {
            first = Math.min(first, frame.getIndex());
            last = Math.max(last, frame.getIndex());
        }
        selectFrames(first, last - first + 1);
    }
}
