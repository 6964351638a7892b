/*
 * Receives the reply to one refresh request and applies it only while its stamp still equals
 * refreshTime.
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

public class RefreshCallback implements VipRepository.ResponseCallback<MyHttpReturnValue<List>> {
    public final RefreshListener listener;
    public final long time;

    public RefreshCallback(RefreshListener listener, long time) {
        this.listener = listener;
        this.time = time;
    }

    @Override
    public void onError(TYJsonStatusRes statusres) {
        // A later onRefresh has replaced refreshTime, so this reply is stale and only the log line
        // runs.
        if(time!=listener.refreshTime){
            AppLog.error("loadlist", "it is old refresh ");
            return;
        }
        listener.outer.recyclerView .setPullLoadMoreCompleted();
        // The message is the loadingfailed string followed by the status's toString, shown as a
        // short toast.
        String strError = listener.outer.context.getString(R.string.loadingfailed)+statusres.toString();
        Toast.makeText(listener.outer.context, strError, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(final MyHttpReturnValue value) {

        if(time!=listener.refreshTime){
            AppLog.error("loadlist", "it is old refresh ");
            return;
        }
        listener.outer.recyclerView .setPullLoadMoreCompleted();
        if(value.value!=null&&((List)value.value).size()>0){
                listener.outer.recyclerView .setHasMore(true);

        }else{
            listener.outer.recyclerView .setHasMore(false);
        }
        // Unlike load-more, every current reply is posted, even an empty or null one, so a refresh
        // that returns no data empties the list.
        ThreadUtils.runOnUiThread(new RefreshApplier(this, value));

    }



}
