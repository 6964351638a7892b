/*
 * Builds undo and redo UserAction objects for three edits: copying an element, changing its frame
 * range, and replacing one element with another. Each factory does its setup straight away, such
 * as making the copy, creating its range, pinning the owner range or copying layout state. It then
 * returns perform and undo closures over that captured state. Every apply step ends by calling the
 * listener with the element now shown.
 */
package layout.maker;

import android.view.View;

import com.elrirel.utils.UserAction;

import model.CollectionElement;
import model.EditHost;
import model.FrameCollection;
import app.gif.frame.BaseFramesCollection2;
import app.gif.frame.FrameTransform;
import frame.range.FrameSelectRange;

public final class EditActions {
    public interface ItemUpdateListener { void onItemUpdated(CollectionElement item); }

    /** Offsets copied objects in the direction toward the canvas center. */
    public static UserAction createCopyAction(CollectionElement element, ItemUpdateListener listener) {
        // The element's parent must be a FrameCollection, otherwise the cast throws.
        FrameCollection frameCollection = (FrameCollection) element.getParent();
        CollectionElement copy = element.copy();
        if (copy instanceof BaseFramesCollection2) ((BaseFramesCollection2) copy).reset();
        FrameTransform ft = new FrameTransform(element.computeLayoutState());
        // The offset is at least 16 on each axis. For FrameCollection elements it grows to a third
        // of the scaled size; for example, width 300 at scale 0.5 gives 50.
        float ox = 16f, oy = 16f;
        if (element instanceof FrameCollection) {
            ox = Math.max(ox, Math.abs(ft.getWidth() * ft.matrixData.scalex) / 3f);
            oy = Math.max(oy, Math.abs(ft.getHeight() * ft.matrixData.scaley) / 3f);
            EditHost editHost = element.getFrameOwner();
            View host = editHost == null ? null : editHost.getView();
            if (host != null && host.getWidth() > 0 && host.getHeight() > 0) {
                // If the element's centre, taken as translation plus half the unscaled size, lies
                // past the host's centre, the offset is negated so the copy moves toward the
                // middle; this is skipped when the host has no size yet.
                if (ft.getTranslateX() + ft.getWidth() / 2f > host.getWidth() / 2f) ox = -ox;
                if (ft.getTranslateY() + ft.getHeight() / 2f > host.getHeight() / 2f) oy = -oy;
            }
        }
        ft.matrixData.translatex += ox;
        ft.matrixData.translatey += oy;
        copy.applyLayoutState(ft);
        FrameSelectRange sr = element.getOwner();
        // The range is created once, when the action is built, and reused on every perform; it
        // copies the source's bounds and any selected frames.
        FrameSelectRange range = frameCollection.addFrame(sr.getStartFrame(), sr.getEndFrame());
        range.setPinned(true);
        if (sr.hasSelectedFrames()) range.setSelectedFrames(sr.getSelectedFrames());
        // Put the copy above every other frame collection.
        int highest = 0;
        for (CollectionElement item : frameCollection.getHandles()) {
            if (item instanceof BaseFramesCollection2) {
                highest = Math.max(highest, ((BaseFramesCollection2) item).getZIndex());
            }
        }
        if (copy instanceof BaseFramesCollection2) ((BaseFramesCollection2) copy).setZIndex(highest + 1);
        return new UserAction() {
            @Override public void perform() {
                frameCollection.attachFrame(copy, range); frameCollection.selectFrame(range);
                copy.layout(); listener.onItemUpdated(copy);
            }

            @Override public void undo() {
                // Undo removes and detaches the copy, then reselects the original's range and
                // reports the original element.
                frameCollection.removeHandle(copy);
                copy.detach();
                frameCollection.selectFrame(element.getOwner());
                listener.onItemUpdated(element);
            }
        };
    }

    public static UserAction createFrameRangeAction(CollectionElement element, int start, int end,
            ItemUpdateListener listener) {
        // Pins the range and captures the old bounds when the action is built, not at perform, so
        // undo restores the range as it was at that moment.
        FrameSelectRange sr = element.getOwner(); sr.setPinned(true);
        int oldStart = sr.getStartFrame(), oldEnd = sr.getEndFrame();
        return new UserAction() {
            public final void apply(int a, int b) {
                sr.updateRange(a, b);
                sr.getFrameCollection().selectFrame(sr);
                // The second argument is a frame count: range 3..7 loads 5 frames starting at 3.
                sr.getFrameCollection().loadRange(a, b - a + 1);
                listener.onItemUpdated(element);
            }

            @Override public void perform() { apply(start, end); }
            @Override public void undo() { apply(oldStart, oldEnd); }
        };
    }

    /**
     * Replaces one element with another under the first element's frame range.
     */
    public static UserAction createSwapAction(CollectionElement first, CollectionElement second,
            ItemUpdateListener listener) {
        // The first element's layout, plus its alpha and z-index when both are
        // BaseFramesCollection2, is copied onto the second once, at construction.
        FrameCollection collection = (FrameCollection) first.getParent();
        FrameSelectRange owner = first.getOwner(); owner.setPinned(true);
        second.applyLayoutState(new FrameTransform(first.computeLayoutState()));
        if (first instanceof BaseFramesCollection2 && second instanceof BaseFramesCollection2) {
            BaseFramesCollection2 oldFrame = (BaseFramesCollection2) first;
            BaseFramesCollection2 newFrame = (BaseFramesCollection2) second;
            newFrame.setAlpha(oldFrame.getAlpha()); newFrame.setZIndex(oldFrame.getZIndex());
        }
        return new UserAction() {
            // The same apply method serves both directions, so undo just swaps the arguments. The
            // outgoing element is deselected and detached, and the incoming one is attached under
            // the shared owner range and made visible.
            public final void apply(CollectionElement from, CollectionElement to) {
                from.setSelected(false); collection.removeHandle(from); from.detach();
                collection.attachFrame(to, owner); collection.selectFrame(owner); to.setVisible(true);
                to.layout(); listener.onItemUpdated(to);
            }

            @Override public void perform() { apply(first, second); }
            @Override public void undo() { apply(second, first); }
        };
    }
}
