/*
 * Pairs a common resource with the folder it unpacks into and a mode that only its own setters can
 * change; the mode starts as MODE_DEFAULT.
 */
package app.goods.list

import android.content.Context
import app.goods.ui.BaseResourceFragment
import layout.ae.goods.data.AECommonResource

/**
 * The task of one common resource in a store list: the folder its files unpack into, and the
 * display mode that the list's category sets on it.
 */
class ResourceItemUi(val context: Context, item: AECommonResource, val dir: String) :
    BaseResourceFragment<AECommonResource>(item) {

    var mode: Int = MODE_DEFAULT
        private set

    fun setDefaultMode() { mode = MODE_DEFAULT }
    fun setBoughtMode() { mode = MODE_BOUGHT }
    fun setReviewMode() { mode = MODE_REVIEW }
    fun setRejectMode() { mode = MODE_REJECT }
    fun setRecentMode() { mode = MODE_RECENT }

    /**
     * The five modes are plain, distinct ints, and each setter stores exactly one of them.
     */
    companion object {
        const val MODE_DEFAULT = 0
        const val MODE_BOUGHT = 1
        const val MODE_REVIEW = 2
        const val MODE_REJECT = 3
        const val MODE_RECENT = 4
    }
}
