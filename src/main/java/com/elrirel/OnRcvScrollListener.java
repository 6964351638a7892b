/*
 * Asks for more items when a RecyclerView stops scrolling with its last visible item at or past
 * two thirds of the list. onScrolled fixes the layout manager kind on the first scroll and records
 * the last visible position, taking the largest across spans for staggered grids.
 * onScrollStateChanged stores the new state and, when idle, compares that recorded position with
 * the item count to call the load-more listener. The position checked is whatever the latest
 * onScrolled call recorded, and it is 0 before any scroll.
 */
package com.elrirel;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 加载更多条目监听
 * 该监听器实现了滚动监听的两个抽象监听方法，需要RecyclerView对象的布局管理器
 *
 */
public class OnRcvScrollListener
        extends RecyclerView.OnScrollListener {

    //布局管理器的类型
    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID;

        public static LAYOUT_MANAGER_TYPE[] getAllTypes() {
            return new LAYOUT_MANAGER_TYPE[]{LINEAR, GRID, STAGGERED_GRID};
        }
    }

    public String simpleName = getClass().getSimpleName();
    //当前所使用的布局管理器的类型
    public LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * 最后一个可视条目的位置
     */
    public int lastVisiblePosition;

    /**
     * 各列最后一个可视条目的位置
     */
    public int[] lastPositions;

    /**
     * 当前滚动的状态
     */
    public int scrollState = 0;

    /**
     * 上拉加载更多监听器
     */
    public OnLoadMoreListener loadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int visibleItemCount = manager.getChildCount();
        int totalItemCount = manager.getItemCount();

        // Integer arithmetic sets the threshold. For 30 items, 30 * 2 / 3 = 20, so an idle stop
        // with last visible index 20 or more loads more. For 10 items, 20 / 3 = 6. Each qualifying
        // idle state fires again.
        if (visibleItemCount > 0
                && scrollState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisiblePosition >= totalItemCount * 2 / 3  //2/3位置
                ) {
            triggerLoadMore();
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        // The kind is fixed on the first scroll, so the layout manager must not be replaced with a
        // different kind afterwards, or the cast below throws ClassCastException.
        if (layoutManagerType == null) {
            if (manager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (manager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (manager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastVisiblePosition = ((LinearLayoutManager) manager)
                        .findLastVisibleItemPosition();
                break;

            case GRID:
                lastVisiblePosition = ((GridLayoutManager) manager)
                        .findLastVisibleItemPosition();
                break;

            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager
                        = (StaggeredGridLayoutManager) manager;
                // The array is sized once from the span count, so the span count must not grow
                // after the first scroll.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                //取各列中最大的值，然后在外面判断要不要加载更多
                lastVisiblePosition = findMax(lastPositions);
                break;
        }
    }

    /**
     * 找出数组中最大的元素
     */
    public final int findMax(int[] lastPositions) {
        // Needs a non-empty array; a span count of at least one guarantees that here.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public void triggerLoadMore() {
        // With no listener set, reaching the threshold does nothing.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 加载更多回调接口
     * 需要在实例中实现该接口的加载更多的具体业务功能
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
