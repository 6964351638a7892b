/*
 * Posted to the UI thread by LoadMoreCallback. It appends the page through addItems, then
 * smooth-scrolls to the request offset, for example position 20 for the second 20-item page.
 */
package layout.common.recycleview;

import com.elrirel.data.MyHttpReturnValue;

import java.util.List;

public class LoadMoreApplier implements Runnable {
    public final LoadMoreCallback callback;
    public final MyHttpReturnValue value;

    public LoadMoreApplier(LoadMoreCallback callback, MyHttpReturnValue value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.listener.outer.addItems(callback.offset, (List) value.value);
        callback.listener.outer.recyclerView .getRecyclerView().smoothScrollToPosition(callback.offset);
    }
}
