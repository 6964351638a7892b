/*
 * Concrete goods row for common resources, tied to a FragmentActivity and a fragment container id
 * so it can open login, template, menu and dialog screens. onItemClick picks one action from the
 * callbacks, compactMode, editMode and the task state, and most actions end in a menu or dialog
 * whose choice is forwarded through companion helpers to a private step. Results leave the row
 * through itemClickCallback, updateCallback, selectCallback, pressListener and the weakly held
 * actionListener. A resource counts as bought when it is a default effect or its file exists.
 */
package app.goods.list

import callback.ActionCallback
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import app.dialog.ActionMenu
import app.dialog.DialogActionItem as ActionMenuItem
import app.dialog.DialogHelper
import app.editor.ToastUtils
import app.goods.ui.AbstractRecordLoader
import app.goods.ui.BaseResourceFragment
import app.goods.ui.ItemActionDialog
import app.goods.ui.ResourceTask
import app.goods.ui.TemplateFragmentLauncher
import app.receive.UserInfoDialog
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.TYUserPublicInfo
import com.elrirel.utils.AppLog
import com.elrirel.utils.SerializationUtils
import manager.DebugLogger
import helper.ActivityHelper
import java.lang.ref.WeakReference
import layout.ae.goods.data.AECommonResource
import ui.holder.ItemViewHolder

/**
 * Defaults show status and prices but hide the seller picture and sales count.
 */
class CommonResItem constructor(private val activity: FragmentActivity, @IdRes private val fragmentContainerId: Int,
                                   item: BaseResourceFragment<AECommonResource>, showStatus: Boolean = true,
                                    showPriceInfo: Boolean = true,
                                    showUserImage: Boolean = false, showSellInfo: Boolean = false) :
    BaseGoodsItem<AECommonResource>(activity, item, showStatus, showPriceInfo, showUserImage,
        showSellInfo) {
    /**
     * When set, takes every item click ahead of all other handling.
     */
    var itemClickCallback: ResultCallback<CommonResItem>? = null
    /**
     * Called after each status update and at the end of each bind, so the owner can react to the
     * row's new state.
     */
    var updateCallback: ResultCallback<CommonResItem>? = null
    /**
     * Held weakly so the row does not keep the loader alive; each use checks that the reference
     * still resolves.
     */
    var actionListener: WeakReference<AbstractRecordLoader<CommonResItem>>? = null
    /**
     * Makes clicks open the upload dialog and makes refreshState report to actionListener.
     */
    var editMode = false
    /**
     * Compact rows show only the buy icon and submit directly when clicked.
     */
    var compactMode: Boolean = false

    /**
     * Default effects count as bought without any file check.
     */
    override fun isBought(): Boolean {
        return item.item.isDefaultEffect() || DebugLogger.getInstance().checkFileExist(item.item.resId)
    }

    /**
     * Submission starts only once login is ensured; the returned user info is not passed on.
     */
    override fun onBuy() {
        UserInfoDialog.ensureLogin(fragmentContainerId, activity.supportFragmentManager) { info: TYUserPublicInfo ->
            onUserInfoSelected(this, info)
        }
    }

    /**
     * Branches are tested in order and only the first match runs, e.g. a compact row in editMode
     * submits rather than opening the upload dialog; selectCallback applies only to the user's own
     * items or tasks in error.
     */
    override fun onItemClick() {
        if (itemClickCallback != null) {
            itemClickCallback!!.onResult(this)
        } else if (selectCallback != null && (item.item.isMyItem() || item.isError())) {
            if (selectCallback != null) {
                selectCallback!!.onResult(this)
            }
        } else if (compactMode) {
            submitItem()
        } else if (item.isIdle() || editMode) {
            showUploadDialog()
        } else if (item.isState7()) {
            showCancelUploadMenu()
        } else if (item.isLoading()) {
            showDeleteMenu()
        } else if (item.isReady()) {
            showOwnerMenu()
        } else if (item.isFinished()) {
            showRejectMenu()
        } else if (item.isState11()) {
            noOpAction()
        }
    }

    /**
     * In editMode, after the base refresh, a busy task reports the row as updated, an isState12
     * task reports completion, and any other state redraws status and forces the progress ring
     * visible.
     */
    override fun refreshState() {
        super.refreshState()
        if (editMode) {
            if (item.isBusy()) {
                if (actionListener != null && actionListener!!.get() != null) {
                    actionListener!!.get()!!.onItemUpdated(this)
                }
            } else if (item.isState12()) {
                if (actionListener != null && actionListener!!.get() != null) {
                    actionListener!!.get()!!.onCompleted()
                }
            } else {
                updateStatus()
                setProgressVisible(true)
            }
        }
    }

    /**
     * Compact rows skip the base state display and show only the buy icon; updateCallback fires
     * either way.
     */
    override fun updateStatus() {
        if (!compactMode) {
            super.updateStatus()
        } else {
            showBuyButtonOnly()
        }
        if (updateCallback != null) {
            updateCallback!!.onResult(this)
        }
    }

    /**
     * The base binding runs first because it assigns the preview used here.
     */
    override fun bindHolder(holder: ItemViewHolder) {
        super.bindHolder(holder)
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER)
        if (compactMode) {
            applyCompact(holder)
        }
        if (updateCallback != null) {
            updateCallback!!.onResult(this)
        }
    }

    fun applyCompact(holder: ItemViewHolder) {
        showBuyButtonOnly()
    }

    fun showBuyButtonOnly() {
        showBuyButton()
    }

    /**
     * With a selectCallback, finishing the template screen reports the selection to ActivityHelper
     * and then the callback; the null check is repeated inside because the callback is read again
     * when that screen finishes.
     */
    fun submitItem() {
        if (selectCallback == null) {
            showTemplateFragment(fragmentContainerId, activity, item.item, null)
        } else {
            showTemplateFragment(fragmentContainerId, activity, item.item) {
                if (selectCallback != null) {
                    ActivityHelper.onSelected(activity)
                    selectCallback!!.onResult(this)
                }
            }
        }
    }

    /**
     * Deletion from this menu runs without the confirmation dialog.
     */
    private fun showRejectMenu() {
        val menuList = arrayOf(
            ActionMenuItem(R.string.reject_reason, activity, Runnable { onRejectClick(this) }),
            ActionMenuItem(R.string.delete, context, Runnable { onDeleteClick(this) }))
        val actionMenu = ActionMenu(context, ArrayList(listOf(*menuList)))
        actionMenu.show()
    }

    private fun notifyItemSubmitted() {
        if (selectCallback != null) {
            selectCallback!!.onResult(this)
        }
    }

    /**
     * Reports through pressListener, not actionListener.
     */
    private fun notifyItemDeleted() {
        if (pressListener != null) {
            pressListener!!.onItemUpdated(this)
        }
    }

    /**
     * Delete here goes through confirmDelete, so it asks first.
     */
    private fun showOwnerMenu() {
        val menuList = arrayOf(
            ActionMenuItem(R.string.delete, context, Runnable { confirmDelete() }, true),
            ActionMenuItem(R.string.res_action_tradedetail, context, Runnable { openTradeDetail() }))
        val actionMenu = ActionMenu(context, ArrayList(listOf(*menuList)))
        actionMenu.show()
    }

    private fun noOpAction() {}

    private fun openTradeDetail() {
        TemplateFragmentLauncher.showTemplate(fragmentContainerId, activity, item.item)
    }

    /**
     * 显示审核失败的原因
     */
    private fun showRejectReason() {
        DialogHelper.showTitledInfoDialog(activity, activity.getString(R.string.reject_reason),
            item.item.reason)
    }

    /**
     * 单条资源删除
     */
    private fun deleteResource() {
        val resource = item.item
        // The Boolean result of the delete is not checked; the row is reported once the callback
        // fires.
        val notifyItemDeleted = ActionCallback {
            notifyItemDeleted()
        }
        DebugLogger.getInstance().deleteResource(resource, ResultCallback<Boolean> { notifyItemDeleted.onAction() })
    }

    private fun submitResource() {
        showTemplateFragment(fragmentContainerId, activity, item.item) { notifyItemSubmitted() }
    }

    fun showDeleteMenu() {
        val menuList = arrayOf(
            ActionMenuItem(R.string.delete, context, Runnable { onDeleteRequested(this) }, true))
        val actionMenu = ActionMenu(context, ArrayList(listOf(*menuList)))
        actionMenu.show()
    }

    /**
     * 单条资源取消上传
     */
    private fun cancelUpload() {
        (item as CommonResUploadData).cancelUpload()
        if (actionListener != null && actionListener!!.get() != null) {
            actionListener!!.get()!!.onItemLoaded(this)
        }
    }

    /**
     * 显示取消上传的菜单
     */
    private fun showCancelUploadMenu() {
        val menuList = arrayOf(
            ActionMenuItem(R.string.cancelupload, context, Runnable { onCancelUploadClick(this) }))
        val actionMenu = ActionMenu(context, ArrayList(listOf(*menuList)))
        actionMenu.show()
    }

    /**
     * 显示投稿上传的对话框
     */
    private fun showUploadDialog() {
        // The dialog's delete action runs publishResource and its upload action runs submitUpload.
        val dialog = ItemActionDialog(
            activity, false, true, false, true, false)
        dialog.onDelete = Runnable { onPublishClick(this) }
        dialog.onUpload = Runnable { onRetryClick(this) }
        dialog.setCancelable(true)
        dialog.show()
    }

    private fun publishResource() {
        val resItem = item.item
        DebugLogger.getInstance()
        resItem.resType
        resItem.resId
        throw NullPointerException()
    }

    private fun submitUpload() {
        // A task that is not upload data is logged as JSON and a failure toast is shown instead of
        // uploading.
        if (item !is CommonResUploadData) {
            AppLog.error(CommonResTag.resTag,
                "item is not commupaddata," + SerializationUtils.toJsonString(
                    item.item))
            ToastUtils.showShortRes(context, R.string.failtoupload)
            return
        }
        DebugLogger.getInstance()
        throw NullPointerException()
    }

    /**
     * 资源删除，需要弹出提示做为二级确认
     */
    private fun confirmDelete() {
        // Deletes only after the user confirms, and cancelling does nothing; on completion the row
        // is reported through actionListener's onItemUpdated if the loader is still reachable.
        DialogHelper.showConfirmDialog(context, true,
            context.getString(R.string.deleterestitle),
            context.getString(R.string.deleterescontent),
            context.getString(R.string.delete),
            context.getString(R.string.cancel),
            object : DialogHelper.ConfirmCallback {
                override fun onConfirm() {
                    val resource = item.item
                    val notifyItemChanged = ActionCallback {
                        if (actionListener != null) {
                            val reference = actionListener!!.get()
                            if (reference != null) {
                                reference.onItemUpdated(this@CommonResItem)
                            }
                        }
                    }
                    DebugLogger.getInstance().deleteResource(resource, ResultCallback<Boolean> { notifyItemChanged.onAction() })
                }

                override fun onCancel() {}
            })
    }

    /**
     * Static forwarders that menu and dialog actions use to reach the row's private steps.
     */
    companion object {
        private fun onRejectClick(resItem: CommonResItem) {
            resItem.showRejectReason()
        }

        private fun onDeleteClick(resItem: CommonResItem) {
            resItem.deleteResource()
        }

        private fun onDeleteRequested(resItem: CommonResItem) {
            resItem.confirmDelete()
        }

        private fun onCancelUploadClick(resItem: CommonResItem) {
            resItem.cancelUpload()
        }

        private fun onItemBound(resItem: CommonResItem, data: ResourceTask<AECommonResource>) {
            resItem.preview.invalidate()
        }

        private fun onUserInfoSelected(resItem: CommonResItem, info: TYUserPublicInfo) {
            resItem.submitResource()
        }

        private fun onPublishClick(resItem: CommonResItem) {
            resItem.publishResource()
        }

        private fun onRetryClick(resItem: CommonResItem) {
            resItem.submitUpload()
        }
    }

    /**
     * Registered during construction, so onItemBound runs for each load the fragment reports.
     */
    init {
        item.loadCallback = ResultCallback { data: ResourceTask<AECommonResource> -> onItemBound(this, data) }
    }
}
