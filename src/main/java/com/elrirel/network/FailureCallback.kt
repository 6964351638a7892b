/*
 * Visitor that passes an already built UploadException to a visited callback as the failure of
 * localPath.
 */
package com.elrirel.network

import com.elrirel.utils.ListenerList

internal class FailureCallback(private val localPath:String,private val error:UploadException): ListenerList.Visitor<UploadCallback> {
    override fun visit(callback: UploadCallback?, obj: Any?) {
        callback?.onFailure(localPath,error)
    }
}
