// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry
// serves. It is a sign-in and share SDK: it never reaches QQ. Sign-in and share answer onError
// ("QQ is not installed"), as the SDK does on a device without QQ.
package com.tencent.tauth;

/** Result of a sign-in, a request or a share. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
