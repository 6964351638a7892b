/*
 * Visitor that wraps the held Exception in a new UploadException and reports it as the failure of
 * localPath.
 */
package com.elrirel.network

import com.elrirel.utils.ListenerList

internal class ExceptionCallback(private val localPath:String,private val ex:Exception):ListenerList.Visitor<UploadCallback> {
    override fun visit(callback: UploadCallback?, obj: Any?) {
        callback?.onFailure(localPath,UploadException(ex))
    }
}
