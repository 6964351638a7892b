/*
 * Turns the view's pull gestures into ItemHandler.loadData calls and stamps each call with
 * System.nanoTime, so the callbacks can spot stale replies.
 */
package layout.common.recycleview;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class RefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
    public final MyLoadItemList outer;
    // 用时间戳丢弃过期请求的回调
    public long refreshTime;
    public long loadMoreTime;

    public RefreshListener(MyLoadItemList outer) {
        this.outer = outer;
        refreshTime = 0;
        loadMoreTime = 0;
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last applied one: offset 0 and pageSize 20 give 20, and
        // outer.offset itself moves only when that page arrives non-empty.
        int currentOffset = outer.offset+outer.pageSize;
        long now = System.nanoTime();
        loadMoreTime = now;
        outer.callback.loadData(false, currentOffset, outer.pageSize, new LoadMoreCallback(RefreshListener.this, now, currentOffset));
    }

    @Override
    public void onRefresh() {
        outer.offset = 0;
        long now = System.nanoTime();
        refreshTime = now;
        outer.callback.loadData(true, outer.offset, outer.pageSize,
                new RefreshCallback(RefreshListener.this, now));
    }
};
