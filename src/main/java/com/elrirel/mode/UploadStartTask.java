package com.elrirel.mode;

import p6.l_2;

/**
 * Uploads the file at the original path under the server-given key, using the token.
 */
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
        // A new upload manager is created for every upload.
        final l_2 uploadManager = new l_2();
        uploadManager.g(uploadTokenCallback.fileUploadTask.filePath, savedKey, uploadToken, new UploadResultListener(this), null);
    }
}
