// Stand-in for the Qiniu upload SDK (com.qiniu:qiniu-android-sdk, not served by any registry).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Told when an upload ends, on the main thread. */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
