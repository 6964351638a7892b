/*
 * Connects the swipe layout's refresh gesture to the pull view's refresh, setting the view's
 * refreshing flag first.
 */
package app.pullrefresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public PullLoadMoreRecyclerView pullView;

    public PullRefreshListener(PullLoadMoreRecyclerView pullLoadMoreRecyclerView) {
        pullView = pullLoadMoreRecyclerView;
    }

    @Override
    public void onRefresh() {
        // A pull refresh is ignored while isRefresh() reports true.
        if (pullView.isRefresh()) {
            return;
        }
        // The flag is set before refresh() so that an onRefresh arriving during the refresh
        // returns early.
        pullView.setIsRefresh(true);
        pullView.refresh();
    }
}
