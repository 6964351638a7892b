/*
 * List item for a resource the user already owns. It always reports as bought. Tapping it opens a
 * two-entry action menu: use opens the template fragment, and delete asks for confirmation. After
 * confirmation, DebugLogger.deleteResource removes the resource, and its result callback fires
 * clickAction so the owner of the item can react.
 */
package app.goods.list

import androidx.fragment.app.FragmentActivity
import app.dialog.ActionMenu
import app.dialog.DialogActionItem as ActionMenuItem
import app.dialog.DialogHelper
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.utils.ThreadUtils
import layout.ae.goods.data.AECommonResource
import manager.DebugLogger
import ui.holder.ItemViewHolder

open class OwnResourceItem(
    private val activity: FragmentActivity,
    val containerId: Int,
    item: CommonResourceItem,
    showStatus: Boolean = true,
    showPriceInfo: Boolean = true,
    showUserImage: Boolean = false,
    showSellInfo: Boolean = false
) :
    BaseGoodsItem<AECommonResource>(activity, item, showStatus, showPriceInfo, showUserImage, showSellInfo) {

    /**
     * Fixed true, so this item never reports itself as unbought.
     */
    override fun isBought(): Boolean {
        return true
    }

    override fun onBuy() {
        // Delegates to checkUserThenRun with this item's container, context, resource and the
        // activity's fragment manager.
        checkUserThenRun(containerId, context, item.item, activity.supportFragmentManager)
    }

    override fun onItemClick() {
        // Capacity 2 matches the two entries added below, use and delete.
        val items = ArrayList<ActionMenuItem>(2)
        items.add(ActionMenuItem(context.getString(R.string.use), Runnable {
            // Passes no completion callback, unlike SharedResourceItem, which passes one to
            // trigger selection.
            showTemplateFragment(containerId, activity, item.item, null)
        }))
        items.add(ActionMenuItem(context.getString(R.string.delete), Runnable {
            // The confirm dialog is posted through ThreadUtils rather than shown directly inside
            // the menu entry's runnable.
            ThreadUtils.post {
                showDeleteConfirm()
            }
        }))
        ActionMenu(context, items).show()
    }

    override fun bindHolder(holder: ItemViewHolder) {
        super.bindHolder(holder)
    }

    override fun updateStatus() {
        super.updateStatus()
    }

    fun showDeleteConfirm() {
        DialogHelper.showOkCancelDialog(context, "",
            context.getString(R.string.deleteask), object : DialogHelper.ConfirmCallback {
                override fun onConfirm() {
                    // The Boolean result is not inspected, so clickAction runs whenever the delete
                    // call reports back, whatever its value.
                    DebugLogger.getInstance().deleteResource(item.item, ResultCallback<Boolean> {
                        clickAction?.onAction()
                    })
                }

                // Cancelling leaves the resource in place and has no side effects.
                override fun onCancel() {

                }

            })
    }
}
