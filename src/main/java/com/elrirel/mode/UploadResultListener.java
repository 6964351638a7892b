package com.elrirel.mode;

import android.util.Log;

import o6.h_2;

import org.json.JSONObject;

import p6.i_2;

/**
 * Reports upload completion to the original file upload callback.
 */
public class UploadResultListener implements i_2 {
    public final UploadStartTask uploadStartTask;

    public UploadResultListener(UploadStartTask uploadStartTask) {
        this.uploadStartTask = uploadStartTask;
    }

    @Override
    public void a(String key, h_2 info, JSONObject res) {
        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
        if(uploadStartTask.uploadTokenCallback.fileUploadTask.callback!=null){
            // It reports true with dataStoreUrl without checking the completion info.
            uploadStartTask.uploadTokenCallback.fileUploadTask.callback.handle(true,uploadStartTask.dataStoreUrl);
        }
    }

}
