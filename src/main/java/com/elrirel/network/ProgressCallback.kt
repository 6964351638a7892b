/*
 * Visitor that passes a fixed progress value for localPath to a visited callback's onProgress.
 */
package com.elrirel.network

import com.elrirel.utils.ListenerList

internal class ProgressCallback(private val localPath:String,private val progress:Float): ListenerList.Visitor<UploadCallback> {
    override fun visit(callback: UploadCallback?, obj: Any?) {
        callback?.onProgress(localPath,progress)
    }
}
