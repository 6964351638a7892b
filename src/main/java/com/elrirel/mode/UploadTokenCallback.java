/*
 * Receives the upload info requested by FileUploadTask and carries on with the upload chain. A
 * result hands UploadStartTask the saved key, the token and the data store URL. A failed request
 * is logged with its exception and status name, then reported as false with a null URL to the file
 * task's handler when one is set.
 */
package com.elrirel.mode;

import android.util.Log;

import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

public class UploadTokenCallback implements EmojiDataLayer.ResultListener<EmojiDataLayer.UploadTokenInfo> {
    public final FileUploadTask fileUploadTask;

    public UploadTokenCallback(FileUploadTask fileUploadTask) {
        this.fileUploadTask = fileUploadTask;
    }

    @Override
    public void onProgress(String url, long downloadSize, long contentLength, int pageIndex) {
    }

    /**
     * 返回网络请求结果
     *
     * @param result 服务端反馈的请求结果
     */
    @Override
    public void onFinish(EmojiDataLayer.UploadTokenInfo result, int pageIndex) {
        // For a null result, the upload callback gets false with a null URL.
        if (result != null) {
            final String savedKey = result.savedKey;
            final String uploadToken = result.uploadToken;
            final String dataStoreUrl = result.dataStoreUrl;
            Log.d("qiniu", dataStoreUrl);
            // The upload is handed to ThreadUtils.execute rather than run on the thread that
            // delivers this result.
            ThreadUtils.execute(new UploadStartTask(this, savedKey, uploadToken, dataStoreUrl));
        } else if (fileUploadTask.callback != null) {
            fileUploadTask.callback.handle(false, null);
        }
    }

    /**
     * @param status    网络层错误码
     * @param throwable 原始的错误异常
     */
    @Override
    public void onFailed(HttpManage.eTYNetworkStatus status, Exception throwable, int pageIndex) {
        AppLog.errorWithThrowable("MyDataLayer", throwable);
        AppLog.error("MyDataLayer", "status:{0}", status.name());
        if(fileUploadTask.callback!=null){
            fileUploadTask.callback.handle(false,null);
        }
    }
}
