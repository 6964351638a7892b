/*
 * Builds an IWXAPI with the app id from MySetting and passes each launching intent, the first and
 * any later one, to handleIntent, which calls back onReq or onResp. Each callback goes on to the
 * newest activity in AppBootstrap.activityStack that implements IWXAPIEventHandler, and this
 * activity then finishes itself.
 */
package com.selvilio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.utils.AppLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.lorrelin.MySetting;

/**
 * The activity WeChat starts with its requests and answers (its SDK names it
 * &lt;package&gt;.wxapi.WXEntryActivity). IWXAPI.handleIntent reads the intent and calls onReq/onResp,
 * which go on to the newest open screen that handles WeChat events (the main screen).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MySetting.getInstance().getWechatId(), false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled when the activity is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            // An intent that is not from WeChat is not handled, and nothing is left open.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception ex) {
            // A failure while reading the intent is logged, and the activity closes instead of
            // staying open with nothing to do.
            AppLog.errorWithThrowable("WXEntryActivity", ex);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        IWXAPIEventHandler handler = findHandler();
        if (handler != null) {
            handler.onReq(req);
        }
        // Finishes whether or not a handler was found; with none, the event is dropped.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        IWXAPIEventHandler handler = findHandler();
        if (handler != null) {
            handler.onResp(resp);
        }
        finish();
    }

    private static IWXAPIEventHandler findHandler() {
        // From the end of the stack (newest) down to 0; an empty stack gives null.
        for (int i = AppBootstrap.activityStack.size() - 1; i >= 0; --i) {
            MyBaseActivity activity = AppBootstrap.activityStack.get(i);
            if (activity instanceof IWXAPIEventHandler) {
                return (IWXAPIEventHandler) activity;
            }
        }
        return null;
    }
}
