/*
 * Visitor that reports success for localPath, reading the remoteUrl from info only when visit
 * runs.
 */
package com.elrirel.network

import com.elrirel.utils.ListenerList

internal class SuccessCallback(private val localPath:String,private val info:UploadFileManage.UploadItemInfo):ListenerList.Visitor<UploadCallback> {
    override fun visit(callback: UploadCallback?, obj: Any?) {
        callback?.onSuccess(this.localPath,info.remoteUrl)
    }
}
