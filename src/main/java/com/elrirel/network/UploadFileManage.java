/*
 * Holds the context for uploads, fixed at construction, and defines UploadItemInfo, the result
 * object whose remoteUrl is the uploaded file's address.
 */
package com.elrirel.network;

import android.content.Context;

/** Keeps the context that file uploads report their messages in. */
public class UploadFileManage {
    public final Context context;

    public UploadFileManage(Context context) {
        this.context = context;
    }

    /** What an upload produced: the address of the uploaded file on the server. */
    public static class UploadItemInfo {
        public String remoteUrl;
    }
}
