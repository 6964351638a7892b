/*
 * Each show call creates a fresh WeChat API object with the configured WeChat id, without
 * registering it, and asks it to open the WeChat app.
 */
package app.share;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.lorrelin.MySetting;

/**
 * Opens WeChat (through its open SDK), e.g. after the app's official account id was copied, so the
 * user can paste it there. Does nothing when WeChat is not installed.
 */
public class ShareHelper {
    private final Context context;

    private ShareHelper(Context context) {
        this.context = context;
    }

    public static ShareHelper from(Context context) {
        return new ShareHelper(context);
    }

    /** Returns whether WeChat was opened. */
    public boolean show() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, MySetting.getInstance().getWechatId(), false);
        // When WeChat is not installed, openWXApp is not called and false is returned.
        return api.isWXAppInstalled() && api.openWXApp();
    }
}
