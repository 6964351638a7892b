/*
 * Receives the completion of the file upload started by UploadStartTask and reports it to the
 * ActionHandler of the FileUploadTask that began the chain. The upload counts as a success only
 * when the response info is non-null and OK.
 */
package com.elrirel.mode;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import com.qiniu.android.storage.UpCompletionHandler;

public class UploadResultListener implements UpCompletionHandler {
    public final UploadStartTask uploadStartTask;

    public UploadResultListener(UploadStartTask uploadStartTask) {
        this.uploadStartTask = uploadStartTask;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject res) {
        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
        // With no handler set, the result is only logged.
        if(uploadStartTask.uploadTokenCallback.fileUploadTask.callback!=null){
            // It reports the completion status, with dataStoreUrl only when the upload succeeded.
            boolean ok = info != null && info.isOK();
            uploadStartTask.uploadTokenCallback.fileUploadTask.callback.handle(ok, ok ? uploadStartTask.dataStoreUrl : null);
        }
    }

}
