/*
 * Gives an uploading common-resource item a way out: cancel runs on cache before reset clears the
 * item, and abortUpload takes the same path under a second name.
 */
package app.goods.list

import app.goods.ui.BaseResourceFragment
import layout.ae.goods.data.AECommonResource

/**
 * A common resource of the user's that is being uploaded to the store; cancelling stops the
 * pending upload through the task's cancel flag and returns the item to editing (idle).
 */
class CommonResUploadData(item: AECommonResource) : BaseResourceFragment<AECommonResource>(item) {

    fun cancelUpload() {
        cache.cancel()
        reset()
    }

    fun abortUpload() {
        cancelUpload()
    }
}
