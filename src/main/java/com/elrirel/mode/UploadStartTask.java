/*
 * Starts the upload of the file named by FileUploadTask, using the key and upload token from
 * UploadTokenCallback. It keeps the data store URL so UploadResultListener can give it to the
 * caller on success. A new UploadManager is created for each upload.
 */
package com.elrirel.mode;

import com.qiniu.android.storage.UploadManager;

public class UploadStartTask implements Runnable {

    public final UploadTokenCallback uploadTokenCallback;
    public final String savedKey;
    public final String uploadToken;
    public final String dataStoreUrl;

    public UploadStartTask(UploadTokenCallback uploadTokenCallback, String savedKey, String uploadToken, String dataStoreUrl) {
        this.uploadTokenCallback = uploadTokenCallback;
        this.savedKey = savedKey;
        this.uploadToken = uploadToken;
        this.dataStoreUrl = dataStoreUrl;
    }

    @Override
    public void run() {
        final UploadManager uploadManager = new UploadManager();
        uploadManager.put(uploadTokenCallback.fileUploadTask.filePath, savedKey, uploadToken, new UploadResultListener(this), null);
    }
}
