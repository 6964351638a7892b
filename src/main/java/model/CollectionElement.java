/*
 * The contract for an editor element. It joins frame access and durations from TimedItem and an id
 * from IdentifiedItem with hooks for the view, layout and touch. An element sits in a tree through
 * getParent and hasAncestor, belongs to an EditHost, and may be tied to a FrameSelectRange owner.
 * Frame edits are staged and then published by commit, while beginRendering and endRendering
 * bracket a render and do nothing by default. Removal goes through saveTo with an ActionGroup so
 * that it can be undone; detach and show only take the view off and put it back.
 */
package model;

import android.view.View;

import com.elrirel.data.MySize;

import java.util.List;

import app.gif.frame.FrameTransform;
import app.maker.ItemPredicate;
import frame.range.FrameSelectRange;
import undo.ActionGroup;

/**
 * An element of the editor (a frame collection, a text item ...): timed frames plus a view, a
 * layout state and a place in the element tree.
 */
public interface CollectionElement extends TimedItem, IdentifiedItem {
    /**
     * setId changes the key that getId, inherited from IdentifiedItem, reports.
     */
    void setId(String id);

    FrameSelectRange getOwner();

    void setOwner(FrameSelectRange owner);

    void setSelected(boolean selected);

    CollectionElement getParent();

    boolean hasAncestor(CollectionElement element);

    EditHost getFrameOwner();

    boolean isAttached();

    void onAttach();

    void release();

    void onRecycle();

    View getView();

    boolean isVisible();

    void setVisible(boolean visible);

    void show();

    void hide();

    boolean hitTest(int x, int y);

    void layout();

    MySize measure();

    MySize setOffset(int offsetX, int offsetY);

    void setPadding(int padding);

    void setBackgroundColor(int color);

    /**
     * computeLayoutState and applyLayoutState use the same FrameTransform type, so a state read
     * from an element can be handed back to applyLayoutState.
     */
    FrameTransform computeLayoutState();

    void applyLayoutState(FrameTransform state);

    void setRenderGate(ItemPredicate renderGate);

    void addListener(ElementListener listener);

    void removeListener(ElementListener listener);

    /** Publishes the staged frame edits. */
    void commit();

    Frame findFrame(String rawUri, long index);

    Frame findFrameById(String id);

    List<Frame> findFrames(String rawUri, long index);

    Frame getFrameAt(int delta);

    Frame getPage(int index);

    List<Frame> getFrames(int delta);

    List<Frame> getFramesRange(int start, int end);

    int getFrameStart(int index);

    TimedItem getFrameIndex();

    void setDurationAt(int index, float duration);

    void removeFrames(Iterable<Frame> frames);

    /** Called before the element is drawn into the frames of a render of its collection. */
    default void beginRendering() {
    }

    /** Called after the render of its collection, paired with beginRendering. */
    default void endRendering() {
    }

    /** Takes the element off the editor and out of its parent, recording it in the undo group. */
    void saveTo(ActionGroup group);

    /** Touch handling of a selected element: the event goes to whichever handle it hit last. */
    boolean onTouchChild(android.view.View v, android.view.MotionEvent event);

    boolean onTouchHandle(android.view.View v, android.view.MotionEvent event);

    boolean dispatchTouchEvent(android.view.View v, android.view.MotionEvent event);

    boolean dispatchTouch(android.view.View v, android.view.MotionEvent event);

    /** A copy of this element (not yet on the editor). */
    CollectionElement copy();

    /** Takes the element's view off the editor; show puts it back. */
    void detach();

    /** True while the element is on the editor and shown, so the user can edit it. */
    default boolean isEditable() {
        // Both checks must hold: an element that is visible but not attached, or attached but
        // hidden, reports false.
        return isAttached() && isVisible();
    }
}
