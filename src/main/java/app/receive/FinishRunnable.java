/*
 * Routes a finished gender update to the next UI step: it reads the server's Boolean reply and
 * posts either the success runnable or the failure-toast runnable, each of which holds this
 * object.
 */
package app.receive;

import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.utils.ThreadUtils;

public class FinishRunnable implements Runnable {
    public final ModifyCallback callback;
    public final MyHttpReturnValue result;

    public FinishRunnable(ModifyCallback modifyCallback, MyHttpReturnValue booleanMyHttpReturnValue) {
        this.callback=modifyCallback;
        this.result=booleanMyHttpReturnValue;
    }

    @Override
    public void run() {
        // The value is cast and unboxed, so it must be a non-null Boolean; true selects the
        // success path.
        if ((Boolean) result.value) {
            ThreadUtils.post(new UpdateSuccessRunnable(this));
        } else {
            ThreadUtils.post(new UpdateFailureToastRunnable(this));
        }
    }
}
