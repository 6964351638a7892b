/*
 * List item for a shared resource. It counts as bought when the resource is the default effect or
 * its file already exists under its resource id. A tap opens the template fragment directly.
 * Buying first ensures the user is logged in, then opens the same fragment with a completion
 * callback that hands this item to selectCallback.
 */
package app.goods.list

import callback.ActionCallback
import androidx.fragment.app.FragmentActivity
import app.receive.UserInfoDialog
import helper.ActivityHelper
import layout.ae.goods.data.AECommonResource
import manager.DebugLogger
import ui.holder.ItemViewHolder

open class SharedResourceItem(
    private val activity: FragmentActivity,
    val containerId: Int,
    item: CommonResourceItem,
    showStatus: Boolean = true,
    showPriceInfo: Boolean = true,
    showUserImage: Boolean = false,
    showSellInfo: Boolean = false
) :
    BaseGoodsItem<AECommonResource>(activity, item, showStatus, showPriceInfo, showUserImage, showSellInfo) {

    override fun isBought(): Boolean {
        // Short-circuits, so the file check is skipped for the default effect.
        return item.item.isDefaultEffect() || DebugLogger.getInstance().checkFileExist(item.item.resId)
    }

    override fun onBuy() {
        // The fragment is launched only from inside the login-ensured callback.
        UserInfoDialog.ensureLogin(containerId, activity.supportFragmentManager) { userInfo ->
            launchWithCallback()
        }
    }

    override fun onItemClick() {
        showTemplateFragment(containerId, activity, item.item, null)
    }

    override fun updateStatus() {
        super.updateStatus()
    }

    fun launchWithCallback() {
        showTemplateFragment(containerId, activity, item.item, ActionCallback {
            confirmResource()
        })
    }

    /**
     * Does nothing when selectCallback is unset. Otherwise the activity is prepared before the
     * item is delivered.
     */
    private fun confirmResource() {
        selectCallback?.also {
            ActivityHelper.prepare(activity)
            it.onResult(this)
        }
    }

    override fun bindHolder(holder: ItemViewHolder) {
        super.bindHolder(holder)
    }
}
