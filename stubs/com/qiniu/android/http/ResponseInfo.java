// Stand-in for the Qiniu upload SDK (com.qiniu:qiniu-android-sdk, not served by any registry).
package com.qiniu.android.http;

/** How an upload ended: the HTTP status (-2 when cancelled, -1 on a network error) and the error text. */
public class ResponseInfo {
    public static final int Cancelled = -2;
    public static final int NetworkError = -1;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
