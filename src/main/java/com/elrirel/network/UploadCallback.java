/*
 * Reports an upload's progress, then either success with the remote address or failure, then
 * completion. The local path tells apart several uploads that share one listener.
 */
package com.elrirel.network;

/** Listener of a file upload; each call names the upload by the local path of its file. */
public interface UploadCallback {
    void onProgress(String localPath, float progress);

    void onSuccess(String localPath, String remoteUrl);

    void onFailure(String localPath, UploadException error);

    /** Called last, after success or failure. */
    void onComplete(String localPath);
}
