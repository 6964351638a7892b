/*
 * Visitor that reports localPath as failed with a non-cancel, non-token UploadException whose
 * message is "out of maxretry".
 */
package com.elrirel.network

import com.elrirel.utils.ListenerList

internal class MaxRetryCallback(private val localPath:String): ListenerList.Visitor<UploadCallback> {
    override fun visit(callback: UploadCallback?, obj: Any?) {
        callback?.onFailure(this.localPath,UploadException(false,false,"out of maxretry"))
    }
}
