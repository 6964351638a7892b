/*
 * Visitor that reports localPath as complete to a visited UploadCallback; null callbacks are
 * skipped.
 */
package com.elrirel.network

import com.elrirel.utils.ListenerList

internal class CompleteCallback(private val localPath:String): ListenerList.Visitor<UploadCallback> {
    override fun visit(callback: UploadCallback?, obj: Any?) {
        callback?.onComplete(this.localPath)
    }
}
