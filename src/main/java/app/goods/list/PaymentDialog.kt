/*
 * Drives one row of an audio resource list. bindHolder attaches a StatusProgressBinding to the row
 * and fills in the title, duration, favourite icon, play icon and a status button. The status
 * button is set from the task's state, and the row's tap action is chosen by the list category
 * passed in. The listener installed in init posts refreshBinding to the main thread whenever the
 * task reports a result. refreshBinding, setProgressVisible and bindHolder each rerun
 * bindStatusText and then pass the binding to the bind listener. The binding field is null until
 * bindHolder runs, and the methods that read that field check it first.
 */
package app.goods.list

import callback.ActionCallback
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.editor.ClipboardUtils
import app.editor.ToastUtils
import app.goods.ui.ItemActionDialog
import app.goods.ui.ResourceTask
import app.goods.ui.TemplateFragmentLauncher
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.SerializationUtils
import com.elrirel.utils.ThreadUtils
import com.elrirel.utils.TimeFormatUtils
import layout.ae.goods.base.UserBaseResource
import layout.ae.goods.data.AECommonResource
import layout.ae.ui.cutmp3.MusicCutItem
import app.gifdrawable.FrameSource
import manager.DebugLogger
import app.dialog.ActionMenu
import app.dialog.DialogActionItem as ActionMenuItem
import app.dialog.DialogHelper
import app.dialog.LoadingDialog
import ui.binding.StatusProgressBinding
import ui.holder.ItemViewHolder

/**
 * fragmentContainerId is only used by openTradeDetail, which opens the template fragment in it.
 */
class PaymentDialog(private val activity: FragmentActivity, private val fragmentContainerId: Int, item: ResourceTask<AECommonResource>, listCata: String) :
    BaseResourceItem<AECommonResource>(activity, item) {
    /**
     * Compared against AudioCategory values to choose the status text, what a tap does and how the
     * favourite icon behaves.
     */
    private val listCategory: String = listCata

    /**
     * When set, handleClick hands every row tap to this callback and skips all category-specific
     * menus.
     */
    private var clickListener: ResultCallback<PaymentDialog>? = null
    /**
     * Receives the binding after each status rebind, so the owner can adjust the row after this
     * class has set it up.
     */
    private var bindListener: ResultCallback<StatusProgressBinding>? = null

    /**
     * Assigned only in bindHolder, so calls made before the row is bound find it null and change
     * nothing.
     */
    private var binding: StatusProgressBinding? = null
    fun getBinding(): StatusProgressBinding? = binding

    init {
        item.loader = object : FrameSource<UserBaseResource> {}
        // Any thread may report the result, so the refresh goes through runOnMainThread before it
        // touches views.
        item.listener = callback.ResultCallback {
            ThreadUtils.runOnMainThread(Runnable {
                refreshBinding()
            })
        }
    }

    /**
     * Does nothing until bindHolder has stored a binding; after that it recomputes the status view
     * and then notifies the bind listener.
     */
    fun refreshBinding() {
        var binding = binding
        if (binding == null) {
            return
        }

        bindStatusText(binding)

        if (bindListener != null) {
            bindListener!!.onResult(binding)
        }
    }

    /**
     * Installed as the status click handler by showActionButton, so a tap on such a button does
     * nothing.
     */
    fun ignoreClick(v: View) {
        return
    }

    /**
     * bindStatusText installs this first, which replaces any earlier onUseClicked handler when the
     * new state no longer shows the Use button.
     */
    fun noOpClick(v: View) {
        return
    }

    fun onItemClick(v: View) {
        handleClick()
    }

    /**
     * bindHolder sets the selected flag from AudioPlayer.isCurrentItem, so a selected view means
     * this row is playing and the tap stops it; otherwise the tap downloads and plays this row.
     */
    fun onPlayToggle(v: View) {
        val playing: Boolean = v.isSelected
        if ( playing ) {
            AudioPlayer.stopPlayback(this)
        } else {
            AudioPlayer.downloadAndPlay(this)
        }
    }

    fun onPreviewClick(v: View) {
        // The selection is flipped before anything else, so the view already shows the new state
        // while the server removes the favourite.
        val selected: Boolean = !v.isSelected
        v.setSelected(selected)
        val item: AECommonResource = item.item
        repository.DebugLogger.getInstance().delFromFavorite(item, this, null)
    }

    fun onActionClick(v: View) {
        val selected: Boolean = !v.isSelected
        v.setSelected(selected)
        DebugLogger.getInstance()
        val item: AECommonResource = item.item
        throw NullPointerException()
    }

    /**
     * Called from a background thread in bindHolder; it reads the ids there and posts the
     * favourite check, together with the icon it updates, back to the main thread.
     */
    fun bindResource(ff: StatusProgressBinding) {
        val item: AECommonResource = item.item

        val resId: String = item.resId
        val type: String = item.resType
        ThreadUtils.runOnMainThread { repository.DebugLogger.getInstance().checkFavorite(resId, ff.imageView62) }
    }

    fun setClickListener(listener: ResultCallback<PaymentDialog>?) {
        clickListener = listener;
    }

    fun setBindListener(listener: ResultCallback<StatusProgressBinding>?) {
        bindListener = listener;
    }

    /**
     * colorId defaults to R.color.text; the button shows the given string resource and its tap is
     * swallowed by ignoreClick.
     */
    fun showActionButton(id: Int, colorId: Int = R.color.text) {
        if (binding != null) {
            binding!!.status.setTextColor(context.resources.getColor(colorId))
            binding!!.status.setVisibility(View.VISIBLE)
            binding!!.status.setText(id)
            binding!!.status.setOnClickListener(View.OnClickListener({ v: View -> ignoreClick(v) }))
        }
    }

    /**
     * Shows the red Use button, whose tap ends up in notifySelected through onUseClicked.
     */
    fun showUseButton() {
        if ( binding != null ) {
            binding!!.status.setText(R.string.use)
        }

        if (binding != null) {
            binding!!.status.setVisibility(View.VISIBLE)
            binding!!.status.setTextColor(context.getResources().getColor(R.color.red))
            binding!!.status.setOnClickListener(View.OnClickListener({ v: View -> onUseClicked(v) }))
        }
    }

    fun onUseClicked( v:View ) {
        notifySelected()
    }

    /**
     * When shown, the status becomes INVISIBLE so it keeps its layout space under the progress
     * bar. When hidden, the bar is GONE and the status is recomputed from the current state, then
     * the bind listener is notified.
     */
    fun setProgressVisible(visible: Boolean) {
        if (visible) {
            if (this.binding != null) {
                if (this.binding!!.progressBar.getVisibility() != View.VISIBLE) {
                    this.binding!!.progressBar.setVisibility(View.VISIBLE)
                }

                this.binding!!.status.setVisibility(View.INVISIBLE)
            }
        } else {
            if (this.binding != null) {
                this.binding!!.progressBar.setVisibility(View.GONE)
                bindStatusText(this.binding!!)

                if (this.bindListener != null) {
                    this.bindListener!!.onResult(this.binding!!)
                }
            }
        }
    }

    /**
     * The click handler is reset first so that a stale Use handler cannot survive a state change.
     * Tasks in state 7 or 13 only hide the status, leaving the progress bar as it was. Import and
     * recent lists always end with the status invisible and the bar gone.
     */
    fun bindStatusText(ff: StatusProgressBinding) {
        ff.status.setOnClickListener(View.OnClickListener({ v: View -> noOpClick(v) }))

        // 根据状态设置相关操作
        if (this.item.isState7() || this.item.hasState(13)) {
            ff.status.setVisibility(View.INVISIBLE)
        } else {
            // In the local list, a task that is still busy triggers pressListener.onCompleted each
            // time the status is rebound.
            if( listCategory == AudioCategory.getLocalCata() && this.item.isBusy() && pressListener != null ) {
                pressListener!!.onCompleted()
            }
            ff.progressBar.setVisibility(View.GONE)
            ff.status.setVisibility(View.INVISIBLE)
            if (listCategory != AudioCategory.getImportCata()
                && listCategory != AudioCategory.getRecentCata()
            ) {
                ff.progressBar.setVisibility(View.GONE)
                ff.status.setVisibility(View.INVISIBLE)
                if (this.item.isError()) {
                    this.showUseButton()
                } else if (this.item.isReady()) {
                    // Free items and own items can be used directly
                    if (this.item.item.price > 0) {
                        if (!this.item.item.isMyItem()) {
                            val resId: String = this.item.item.resId
                            if (DebugLogger.getInstance().checkFileExist(resId)) {
                                this.showUseButton()
                            }
                        } else {
                            this.showUseButton()
                        }
                    } else {
                        this.showUseButton()
                    }
                } else {
                    // Every task that is neither in error nor ready gets a visible text status
                    // chosen from its state, and unmatched states fall back to the unknown-status
                    // string.
                    val text: String?
                    if (this.item.isIdle()) {
                        text = context.getString(R.string.goods_duringEdit)
                    } else if (this.item.isState7()) {
                        text = context.getString(R.string.goods_status_upload)
                    } else if (this.item.isLoading()) {
                        text = context.getString(R.string.goods_status_duringReview)
                    } else if (this.item.isFinished()) {
                        text = context.getString(R.string.goods_status_reject)
                    } else if (this.item.isState12()) {
                        // A server message of at least one character is shown as it stands; a null
                        // or empty message falls back to the generic error string.
                        if (this.item.resultMessage != null && this.item.resultMessage!!.length >= 1) {
                            text = this.item.resultMessage
                        } else {
                            text = context.getString(R.string.goods_status_error)
                        }
                    } else if (this.item.isPaused()) {
                        text = context.getString(R.string.goods_delete)
                    } else {
                        text = context.getString(R.string.goods_unknownstatus)
                    }

                    ff.status.setVisibility(View.VISIBLE)
                    ff.status.setText(text)
                }
            }
        }
    }

    /**
     * Returns the same value as getBinding.
     */
    val value: StatusProgressBinding?
        get() = binding

    fun submitUpload() {
        DebugLogger.getInstance()

        val item = item as CommonResUploadData
        throw NullPointerException()
    }

    fun notifySelected() {
        // selectCallback comes from the base class, and when it is null the selection is dropped
        // without effect.
        val cb = selectCallback
        if (cb != null) {
            cb.onResult(this)
        }
    }

    /**
     * Reports the removal of this row through pressListener.onItemUpdated; nothing happens without
     * a listener.
     */
    fun notifyRemoved() {
        if (pressListener != null) {
            pressListener!!.onItemUpdated(this)
        }
    }


    fun cancelUpload() {
        // Requires the task to be a CommonResUploadData, because the cast fails for any other task
        // type; after aborting, pressListener.onItemLoaded is told.
        val item = item as CommonResUploadData
        item.abortUpload()
        if (pressListener != null) {
            pressListener!!.onItemLoaded(this)
        }
    }

     /**
      * Offers two entries: showing the reject reason, and deleting the item, which goes through
      * showPreviewError without a confirmation step.
      */
     fun showRejectMenu() {
        val menu = ActionMenu(
            context, arrayListOf(
                ActionMenuItem(R.string.reject_reason, activity, {
                    showRejectReason()
                }),

                ActionMenuItem(R.string.delete, context, {
                    showPreviewError()
                })
            )
        )

        menu.show()
    }

    fun showRejectReason() {
        DialogHelper.showTitledInfoDialog(activity, activity.getString(R.string.reject_reason), item.item.reason)
    }


    /**
     * Dispatch per category: reject opens the reject menu and review does nothing. The
     * under-review list opens the delete menu, and the local list opens the cancel-upload menu for
     * state 7 and the upload dialog otherwise. Sell opens the item menu, the remaining matched
     * category opens the report menu, and unmatched categories do nothing.
     */
    public fun handleClick() {
        if (this.clickListener != null) {
            this.clickListener!!.onResult(this)
        } else {
            if (this.listCategory == AudioCategory.getRejectCata()) {
                showRejectMenu()
            } else if (this.listCategory == AudioCategory.getReviewCata()) {
                this.noOpAction()
            } else if (this.listCategory == AudioCategory.getUnderViewCata()) {
                showDeleteMenu()
            } else if (this.listCategory == AudioCategory.getLocalCata()) {
                if (!this.item.isState7()) {
                    this.showCancelUploadDialog()
                } else {
                     this.showCancelUploadMenu()
                }
            } else if (this.listCategory == AudioCategory.getSellCata()) {
                this.showItemMenu()
            } else if (this.listCategory == AudioCategory.getCataStr()) {
                this.showReportMenu()
            }
        }
    }

    fun noOpAction() {
    }


    fun showCancelUploadMenu() {
        val menu = ActionMenu(
            context, arrayListOf(
                ActionMenuItem(R.string.cancelupload, context, { cancelUpload() })
            )
        )
        menu.show()
    }

    fun showDeleteMenu() {
        val menu = ActionMenu(
            context, arrayListOf(
                ActionMenuItem(R.string.delete, context, { showDeleteDialog() }, true)
            )
        )
        menu.show()
    }

    /**
     * The user's own items get delete and trade detail entries, while other people's items can
     * only be reported.
     */
    fun showItemMenu() {
        if (item.item.isMyItem()) {
            val menu = ActionMenu(
                context, arrayListOf(
                    ActionMenuItem(R.string.delete, context, { showDeleteDialog() }, true),
                    ActionMenuItem(R.string.res_action_tradedetail, context, { openTradeDetail() })
                )
            )
            menu.show()
        } else {
            val menu = ActionMenu(
                context, arrayListOf(
                    ActionMenuItem(R.string.ui_report, context, { startReport() })
                )
            )
            menu.show()
        }
    }

    private fun showReportMenu() {
        val menu = ActionMenu(
            context, arrayListOf(
                ActionMenuItem(R.string.ui_report, context, { startReport() })
            )
        )

        menu.show()
    }

    /**
     * The binding is stored before bindStatusText runs because showUseButton reads the field, not
     * the parameter. States 7 and 13 start with the progress bar visible, and bindStatusText
     * leaves it that way for those states.
     */
    override fun bindHolder(viewHolder: ItemViewHolder) {
        super.bindHolder(viewHolder)
        val ff = StatusProgressBinding.bind(viewHolder.rootView)
        this.binding = ff
        if (this.item.isState7() || this.item.hasState(13)) {
            ff.progressBar.setVisibility(View.VISIBLE)
        } else {
            ff.progressBar.setVisibility(View.GONE)
        }

        viewHolder.rootView.setOnClickListener(View.OnClickListener({ v: View -> onItemClick(v) }))


        this.bindStatusText(ff)

        // play / pause toggle
        ff.svgview2.setOnClickListener(View.OnClickListener({ v: View -> onPlayToggle(v) }))

        ff.maintitle2.setText(item.item.title)

        // A null duration clears the subtitle, so a reused view does not keep the previous row's
        // text.
        val dur = item.item.getDuration()
        if (dur != null) {
            ff.subtitle2.setText(TimeFormatUtils.formatElapsed(dur.toLong(), context))
        } else {
            ff.subtitle2.setText("")
        }

        // Recent lists append the cut range from the MusicCutItem stored under "musicitem" to the
        // duration, giving text like duration[start-end], and they hide the favourite icon.
        if ( listCategory == AudioCategory.getRecentCata() ) {
            // show recent priview time ( start - end )
            val editItem = item.item.getOtherObject("musicitem", MusicCutItem::class.java)
            if ( editItem != null ) {
                val prefix = ff.subtitle2.text.toString()
                val suffix = prefix + "[" + TimeFormatUtils.formatSecondsMillis(editItem.start.toLong()) + "-" +
                        TimeFormatUtils.formatSecondsMillis(editItem.end.toLong()) + "]"
                ff.subtitle2.setText(suffix)
            }

            ff.imageView62.visibility = View.GONE
        } else if ( listCategory === AudioCategory.getFavCata() ) {
            ff.imageView62.setSelected(true)
            ff.imageView62.visibility = View.VISIBLE
            ff.imageView62.setOnClickListener(View.OnClickListener({ v: View -> onPreviewClick(v) }))
        } else if ( listCategory != AudioCategory.getImportCata() ) {
            ff.imageView62.visibility = View.VISIBLE
            ff.imageView62.setOnClickListener(View.OnClickListener({ v: View -> onActionClick(v) }))

            ThreadUtils.runInBackground(Runnable({
                bindResource(ff)
            }) )

        }

        // The icon and the selected flag follow whether AudioPlayer currently holds this row, and
        // onPlayToggle reads that flag.
        if( AudioPlayer.isCurrentItem( this ) ) {
            ff.svgview2.isSelected = true
            ff.svgview2.setImageResource(R.drawable.jc_click_pause_selector)
        } else {
            ff.svgview2.isSelected = false
            ff.svgview2.setImageResource(R.drawable.jc_click_play_selector)
        }

        if (this.bindListener != null) {
            this.bindListener!!.onResult(ff)
        }
    }

    /**
     * Stops any playback keyed to this row once the row is detached.
     */
    override fun onDetached() {
        super.onDetached()
        AudioPlayer.stopPlayback(this)
    }

    /**
     * Delete in this dialog runs showUnavailable and upload runs submitUpload; the dialog can be
     * dismissed by cancelling.
     */
    fun showCancelUploadDialog() {
        val dialog = ItemActionDialog(activity, false, true, false,
            true)
        dialog.onDelete = Runnable {
            showUnavailable()
        }
        dialog.onUpload = Runnable {
            submitUpload()
        }
        dialog.setCancelable(true)
        dialog.show()
    }

    fun showPreviewError() {
        val resource: AECommonResource = item.item
        val onDeleted = ActionCallback { notifyRemoved() }
        // The Boolean result is ignored, so notifyRemoved runs whatever value the delete callback
        // delivers.
        DebugLogger.getInstance().deleteResource(resource, ResultCallback<Boolean> { onDeleted.onAction() })
    }

    fun showUnavailable() {
        DebugLogger.getInstance()
        val type: String = item.item.resType
        val resId: String = item.item.resId
        throw NullPointerException()
    }


    /**
     * Only the confirm button deletes; cancelling leaves the item and the list unchanged.
     */
    fun showDeleteDialog() {
        val hint: String = context.getString(R.string.deleterescontent)
        DialogHelper.showConfirmDialog(
            context, true, context.getString(R.string.deleterestitle), hint, context.getString(R.string.delete), context
                .getString(R.string.cancel), object : DialogHelper.ConfirmCallback {
                override fun onConfirm() {
                    val resource: AECommonResource = item.item
                    val onDeleted = ActionCallback { notifyRemoved() }
                    DebugLogger.getInstance().deleteResource(resource, ResultCallback<Boolean> { onDeleted.onAction() })
                }

                override fun onCancel() {
                }
            }
        )
    }

    /**
     * Serialization runs on a background thread behind a loading dialog. The main thread then
     * copies the JSON to the clipboard, shows a toast and opens a feedback message containing the
     * same JSON. If serialization throws, the dialog is only dismissed.
     */
    fun startReport() {
        val loadingDialog = LoadingDialog(context)
        loadingDialog.setStyle(LoadingDialog.DEFAULT_STYLE)
        loadingDialog.show()

        ThreadUtils.runInBackground {
            try {
                val jsonString: String? = SerializationUtils.toJsonString(item.item)
                ThreadUtils.postToMainThread {
                    loadingDialog.dismiss()
                    ClipboardUtils.copyText(context, jsonString!!)
                    ToastUtils.showShortRes(context, R.string.copytoclipboard)
                    DeviceUtils.sendFeedback("Report infringement",
                        jsonString, context, null)
                }
            } catch (e: Exception) {
                ThreadUtils.postToMainThread { loadingDialog.dismiss() }
            }
        }
    }

    fun openTradeDetail() {
        TemplateFragmentLauncher.showTemplate(fragmentContainerId, activity, item.item)
    }
}
