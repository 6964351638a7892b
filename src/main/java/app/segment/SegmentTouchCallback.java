/*
 * Sets up ItemTouchHelper for the segment list. A long press starts a drag in any of four
 * directions, the dragged item is dimmed to half opacity, and each move is passed to a
 * SegmentActionListener as adapter positions. When the interaction ends, clearView restores the
 * opacity and the background captured at its start, then calls the optional ClearListener, which
 * SegmentAdapter uses to reload from its host. The swipe callbacks are present, but the movement
 * flags set no swipe directions.
 */
package app.segment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SegmentTouchCallback extends ItemTouchHelper.Callback {
    public SegmentActionListener listener;
    public Drawable originalBackground = null;
    /**
     * -1 means no color is captured. Color.TRANSPARENT is 0, so a stored color never equals -1.
     */
    public int originalBackgroundColor = -1;
    public ClearListener clearListener;

    public SegmentTouchCallback(SegmentActionListener l) {
        listener = l;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be NO_POSITION (-1) if the data changed before layout; the value
        // is passed on as it is.
        int pos = viewHolder.getAdapterPosition();
        listener.onSwiped(pos);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // The background is captured once per drag and cleared again in clearView, so each
            // item gets its own background back.
            if (originalBackground == null && originalBackgroundColor == -1) {
                Drawable drawable = viewHolder.itemView.getBackground();
                if(drawable != null) {
                    originalBackground = drawable;
                }else {
                    // With no drawable, transparent is stored instead, so the capture test sees a
                    // value and does not run again until the item is cleared.
                    originalBackgroundColor = Color.TRANSPARENT;
                }
            }
            // Alpha 0.5 marks the item while it is held; clearView sets it back to 1.
            viewHolder.itemView.setAlpha(0.5f);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public SegmentTouchCallback setClearListener(ClearListener listener) {
        clearListener = listener;
        return this;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);
        // Only one of the two captures is set at a time, so at most one of these restores runs.
        if(originalBackground != null) {
            viewHolder.itemView.setBackgroundDrawable(originalBackground);
        }
        if(originalBackgroundColor != -1) {
            viewHolder.itemView.setBackgroundColor(originalBackgroundColor);
        }
        originalBackground = null;
        originalBackgroundColor = -1;
        if(clearListener != null) {
            clearListener.onClear();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed up, down, left and right, which covers grid as well as linear layouts.
        // The swipe flags are 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Returns true, but because getMovementFlags gives zero swipe flags, ItemTouchHelper never
        // starts a swipe.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls linearly with horizontal distance. For example, dX of -150 on a 300 px
            // wide item gives 0.5, and a full width gives 0.
            float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        }else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int pos1 = viewHolder.getAdapterPosition();
        int pos2 = target.getAdapterPosition();
        // Returning true tells ItemTouchHelper the move took place, even when the adapter's onMove
        // declines it.
        listener.onMove(pos1, pos2);
        return true;
    }

    public interface SegmentActionListener {
        /**
         * Receives adapter positions from onSwiped and onMove; SegmentAdapter implements it.
         */
        void onSwiped(int viewHolderPosition);
        void onMove(int fromPos, int toPos);
    }

    public interface ClearListener {
        void onClear();
    }
}
