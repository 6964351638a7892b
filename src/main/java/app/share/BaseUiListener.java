/*
 * Implements all four IUiListener callbacks by writing one log line each, with the response, error
 * or code where there is one.
 */
package app.share;

import com.elrirel.utils.AppLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Listener for QQ share results that only logs the outcome. */
public class BaseUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
        AppLog.info("BaseUiListener", "qq complete:%s", response);
    }

    @Override
    public void onError(UiError error) {
        AppLog.error("BaseUiListener", "qq error:%s", error);
    }

    @Override
    public void onCancel() {
        AppLog.info("BaseUiListener", "qq cancel");
    }

    @Override
    public void onWarning(int code) {
        AppLog.info("BaseUiListener", "qq warning:%d", code);
    }
}
