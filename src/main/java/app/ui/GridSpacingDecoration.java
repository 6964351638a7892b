/*
 * Sets the gaps between RecyclerView items from two spacing values. For linear lists it pads each
 * item on three sides and also pads the far side of the last item. For other layout managers it
 * computes the position, item count and span count, and uses getSpanCount and isLastRowOrColumn to
 * decide which items get a left or bottom gap.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Both spacings are public and mutable, and are read again on every getItemOffsets call. The
     * one-argument constructor sets verticalSpacing to 0.
     */
    public int horizontalSpacing;
    public int verticalSpacing;

    public GridSpacingDecoration(int horizontalSpacing) {
        this(horizontalSpacing, 0);
    }

    public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * Returns -1 for any layout manager that is neither a GridLayoutManager nor a
     * StaggeredGridLayoutManager.
     */
    public final int getSpanCount(RecyclerView parent) {
        // find how many columns there are
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * In vertical layouts the item count is rounded down to a whole number of rows, and any
     * position at or past that is in the last row. For example, with 10 items and 3 spans the
     * rounded count is 9, so only position 9 is flagged.
     */
    public final boolean isLastRowOrColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean isLastRow = false;

        if (layoutManager instanceof GridLayoutManager) {
            childCount = childCount - childCount % spanCount;
            if (pos >= childCount) isLastRow = true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) isLastRow = true;
            } else {
                // In horizontal staggered grids, the flagged items are those ending a group of
                // spanCount. With 3 spans these are positions 2, 5 and 8.
                if ((pos + 1) % spanCount == 0) isLastRow = true;
            }
        }
        return isLastRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // GridLayoutManager extends LinearLayoutManager, so grids also take this branch and get
        // the linear padding. Only other managers, such as StaggeredGridLayoutManager, reach the
        // span logic below.
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
            if (manager.getOrientation() == LinearLayoutManager.VERTICAL) {
                // Every item gets the leading gap, and only the last item also gets the trailing
                // one. As a result, adjacent items are separated by one gap each.
                if (parent.getChildAdapterPosition(view) == manager.getItemCount() - 1)
                    outRect.bottom = verticalSpacing;
                outRect.top = verticalSpacing;
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
            } else {
                if (parent.getChildAdapterPosition(view) == manager.getItemCount() - 1)
                    outRect.right = (horizontalSpacing);
                outRect.top = verticalSpacing;
                outRect.left = horizontalSpacing;
                outRect.bottom = verticalSpacing;
            }
        } else {
            // The position comes from the layout, and the item count comes from the adapter, not
            // from the children currently attached.
            int pos = parent.getChildLayoutPosition(view);
            int childCount = parent.getAdapter().getItemCount();
            int spanCount = getSpanCount(parent);

            // apply left margin except the first column
            if (pos % spanCount != 0) {
                outRect.left = horizontalSpacing;
            }

            // apply bottom margin except the last row
            if (!isLastRowOrColumn(parent, pos, spanCount, childCount)) {
                outRect.bottom = verticalSpacing;
            }
        }
    }

}
