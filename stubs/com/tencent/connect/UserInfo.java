// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry
// serves. It is a sign-in and share SDK: it never reaches QQ. Sign-in and share answer onError
// ("QQ is not installed"), as the SDK does on a device without QQ.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Reads the signed-in user's QQ profile; without QQ there is none to read. */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Fails with code -1 even for a valid token, where the SDK would fetch the profile.
     */
    public void getUserInfo(final IUiListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(
                new UiError(-1, "QQ is not installed", "QQ SDK stand-in: no session")));
    }
}
