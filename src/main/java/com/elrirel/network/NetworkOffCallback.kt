/*
 * Visitor that reports localPath as failed; the message is read from the status_networkoff string
 * resource through manage's context each time visit runs.
 */
package com.elrirel.network

import com.elrirel.R
import com.elrirel.utils.ListenerList

internal class NetworkOffCallback(private val localPath:String,private val manage: UploadFileManage):ListenerList.Visitor<UploadCallback> {
    override fun visit(callback: UploadCallback?, obj: Any?) {
        callback?.onFailure(this.localPath,UploadException(false,false,manage.context.getString(R.string.status_networkoff)))
    }
}
