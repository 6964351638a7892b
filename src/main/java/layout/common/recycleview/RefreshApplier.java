/*
 * Posted to the UI thread by RefreshCallback. It calls addItems with offset 0, so the reply
 * replaces the whole list, and a null or empty reply clears it.
 */
package layout.common.recycleview;

import com.elrirel.data.MyHttpReturnValue;

import java.util.List;

public class RefreshApplier implements Runnable {
    public final RefreshCallback callback;
    public final MyHttpReturnValue value;

    public RefreshApplier(RefreshCallback callback, MyHttpReturnValue value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.listener.outer.addItems(0, (List) value.value);
    }
};
