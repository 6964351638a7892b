/*
 * Gives every item the same offsets: nothing on the left or top, horizontalSpace on the right and
 * verticalSpace below, the last item included.
 */
package app.menu;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space (pixels) to the right of and below every list item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With (16, 8), each item keeps 16 px free to its right and 8 px below it.
        outRect.set(0, 0, horizontalSpace, verticalSpace);
    }
}
