// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry
// serves. It is a sign-in and share SDK: it never reaches QQ. Sign-in and share answer onError
// ("QQ is not installed"), as the SDK does on a device without QQ.
package com.tencent.tauth;

/** An error the SDK reports to an IUiListener. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
    }
}
