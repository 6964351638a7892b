/*
 * Visitor that reports localPath as failed to a visited UploadCallback, using a cancelled,
 * non-token UploadException; null callbacks are skipped.
 */
package com.elrirel.network

import com.elrirel.utils.ListenerList

internal class CancelCallback(private val localPath:String):ListenerList.Visitor<UploadCallback> {
    override fun visit(callback: UploadCallback?, obj: Any?) {
        callback?.onFailure(this.localPath,UploadException(true,false,"user cancel"))
    }
}
