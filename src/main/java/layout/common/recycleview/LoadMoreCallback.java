/*
 * Receives the reply to one load-more request and applies it only if it is still the newest one,
 * judged by the nanoTime stamp it shares with RefreshListener.
 */
package layout.common.recycleview;

import android.widget.Toast;

import receive.VipRepository;

import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import java.util.List;

public class LoadMoreCallback implements VipRepository.ResponseCallback<MyHttpReturnValue<List>> {
    public final RefreshListener listener;
    public final long time;
    public final int offset;
    public LoadMoreCallback(RefreshListener listener, long time, int offset) {
        this.listener = listener;
        this.time = time;
        this.offset = offset;
    }

    @Override
    public void onError(TYJsonStatusRes statusres) {
        // A newer onLoadMore has replaced loadMoreTime, so this older reply is logged and dropped.
        if(time!=listener.loadMoreTime){
            AppLog.error("loadlist", "it is old loadmore ");
            return;
        }
        listener.outer.recyclerView .setPullLoadMoreCompleted();
        String strError = listener.outer.context.getString(R.string.loadingfailed)+statusres.toString();
        Toast.makeText(listener.outer.context, strError, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(final MyHttpReturnValue value) {

        if(time!=listener.loadMoreTime){
            AppLog.error("loadlist", "it is old loadmore ");
            return;
        }
        listener.outer.recyclerView .setPullLoadMoreCompleted();
        // A non-empty page keeps load-more enabled, and an empty or null page turns it off.
        if(value.value!=null&&((List)value.value).size()>0){
            listener.outer.recyclerView .setHasMore(true);

        }else{
            listener.outer.recyclerView .setHasMore(false);
        }


        if(value.value!=null&&((List)value.value).size()>0) {
            // The offset advances only for a non-empty page, and it is set here before the
            // UI-thread post, so the next onLoadMore already counts from it.
            listener.outer.offset = offset;
            ThreadUtils.runOnUiThread(new LoadMoreApplier(this, value));
        }

    }



}
