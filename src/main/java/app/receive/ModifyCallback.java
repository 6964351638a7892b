/*
 * Receives the reply to a gender update started by the edit fragment. A finished reply goes to
 * FinishRunnable through ThreadUtils.execute, and that runnable posts the success or failure step.
 * A network failure posts NetworkFailureRunnable directly.
 */
package app.receive;

import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;

import app.dialog.LoadingDialog;

public class ModifyCallback implements EmojiDataLayer.ResultListener<MyHttpReturnValue<Boolean>> {
    public final UserInfoEditFragment fragment;
    public final LoadingDialog dialog;
    /**
     * Gender code, "m" or "f", that the success path passes to finishEdit.
     */
    public final String value;

    public ModifyCallback(UserInfoEditFragment userInfoEditFragment, LoadingDialog loadingDialog, String genderValue) {
        this.fragment=userInfoEditFragment;
        this.dialog=loadingDialog;
        this.value=genderValue;
    }

    @Override
    public void onProgress(String key, long progress, long max, int index) {
    }

    @Override
    public void onFinish(MyHttpReturnValue<Boolean> result, int index) {
        ThreadUtils.execute(new FinishRunnable(this, result));
    }

    @Override
    public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int index) {
        ThreadUtils.post(new NetworkFailureRunnable(this));
    }

}
