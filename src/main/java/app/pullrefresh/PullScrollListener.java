/*
 * On each scroll, reads the first and last visible positions from whichever of the three layout
 * managers is attached. It then enables swipe refresh only at the top and may start a load-more on
 * the pull view. Load-more starts when the last item is reached while scrolling forward, more data
 * exists, and no refresh or load-more is running. The pull view's flags carry this state between
 * calls.
 */
package app.pullrefresh;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class PullScrollListener extends RecyclerView.OnScrollListener {
    public PullLoadMoreRecyclerView pullView;

    public PullScrollListener(PullLoadMoreRecyclerView pullLoadMoreRecyclerView) {
        pullView = pullLoadMoreRecyclerView;
    }

    /**
     * Returns the largest value of a non-empty array, which here is the furthest last fully
     * visible position across spans.
     */
    private int getInts(int[] ints) {
        int answer = ints[0];
        for (int i : ints) {
            if (i > answer) {
                answer = i;
            }
        }
        return answer;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Both stay 0 for other layout managers. That enables swipe refresh, and lastVisibleItem
        // matches the last item only when totalItemCount is 1.
        int lastVisibleItem = 0;
        int firstVisibleItem= 0;
        // 判断RecyclerView的LayoutManager
        // 获取最后一个完全显示的ItemPosition
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();

            // -1 means no item is fully visible, such as a single item taller than the view, so
            // the last partly visible position is used instead.
            if (lastVisibleItem == -1) {
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();

            if (lastVisibleItem == -1) {
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] into = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(into);
            lastVisibleItem = getInts(into);
            // findFirstVisibleItemPositions fills the same into array, overwriting values already
            // reduced, and span 0's first visible item is taken.
            int[] firstInto = staggeredGridLayoutManager.findFirstVisibleItemPositions(into);
            firstVisibleItem = firstInto[0];
        }
        //第一个子项目完全显示（或没有完全显示的子项目）时才允许下拉刷新
        if (firstVisibleItem == 0 || firstVisibleItem == -1) {
            if (pullView.getPullRefreshEnable())
                pullView.setSwipeRefreshEnable(true);
        } else {
            pullView.setSwipeRefreshEnable(false);
        }
        if (pullView.getPushRefreshEnable()) {
            if (!pullView.isRefresh()) {
                if (pullView.isHasMore()) {
                    // Example: with 20 items, last visible 19 and dy 5, isLoadMore is set and
                    // loadMore runs. A dx and dy of 0 or negative never trigger it.
                    if (lastVisibleItem == totalItemCount - 1
                            && !pullView.isLoadMore()  //最後一個子項目上移。
                            && (dx > 0 || dy > 0)) {
                        pullView.setIsLoadMore(true);
                        pullView.loadMore();
                    }
                }
            }
        }

    }

}
