/*
 * Builds a bottom sheet of action buttons for a resource card; constructor flags decide which
 * buttons are visible, and each visible button runs its matching callback property. Flags are read
 * once in init, which inflates the binding, wires listeners and sets the content view, so they
 * cannot change afterwards. Callback properties are read only at click time, so callers may assign
 * them after construction but before a click. Delete goes through showDeleteConfirm instead of
 * running at once, and onCreate sizes the window and hands the created-time view to its binder.
 */
package app.goods.ui

import callback.ActionCallback
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.editor.EdgeToEdge
import callback.ResultCallback
import com.elrirel.R
import app.dialog.DialogHelper
import ui.binding.PublishResActionBinding

/**
 * 资源卡片的操作弹窗。
 * 支持多种按钮组合：使用、删除、编辑、上传、审核、分享等。
 */
class ItemActionDialog(
    context: Context,
    private var showUse: Boolean = false,
    private var showDelete: Boolean = false,
    private var showEdit: Boolean = false,
    private var showUpload: Boolean = false,
    showAudit: Boolean = false,
    showDetai: Boolean = false,
    showEditAndResubmit: Boolean = false,
    showEditGoodsInfo: Boolean = false,
    private val showCreatedTime: Boolean = false,
    showRejectReason: Boolean = false,
    showShare: Boolean = false,
    showEmojiSet: Boolean = false,
) : Dialog(context, R.style.EdgeToEdgeBottomDialog) {

    /** 使用按钮点击回调 */
    var onUse: Runnable? = null

    /** 删除按钮点击回调 */
    var onDelete: Runnable? = null

    /** 编辑按钮点击回调 */
    var onEdit: Runnable? = null

    /** 上传按钮点击回调 */
    var onUpload: Runnable? = null

    /** 上架/审核按钮点击回调 */
    var onAudit: Runnable? = null

    /** 退回按钮点击回调 */
    var onReject: Runnable? = null

    /** 收益明细按钮点击回调 */
    var onEditGoods: Runnable? = null

    /** 编辑并上传按钮点击回调 */
    var onDetail: Runnable? = null

    /** 编辑商品信息按钮点击回调 */
    var onEditResubmit: Runnable? = null

    /**
     * Gets the createdTime TextView in onCreate, only when showCreatedTime is true and this binder
     * is not null.
     */
    private var createdTimeBinder: ResultCallback<TextView>? = null

    /** 查看原因按钮点击回调 */
    var onRejectReason: Runnable? = null

    /** 分享按钮点击回调 */
    var onShare: Runnable? = null

    /** 打开表情集按钮点击回调 */
    var onEmojiSet: ActionCallback? = null

    /**
     * Assigned once in init; onCreate later reads createdTime from it.
     */
    private val binding: PublishResActionBinding

    init {
        //取消
        val cancelListener = View.OnClickListener {
            // Cancel only closes the sheet and runs no callback.
            this.dismiss()
        }

        binding = PublishResActionBinding.inflate(LayoutInflater.from(context), null, false)

        // The cancel button is wired whatever the flags are.
        binding.cancel.setOnClickListener(cancelListener)
        // Like most buttons below, use dismisses the sheet first and then runs its callback, so
        // the callback runs with the sheet already closing.
        if (showUse) {
            binding.use.visibility = View.VISIBLE
            val useListener = View.OnClickListener {
                this.dismiss()
                onUse?.run()
            }
            binding.use.setOnClickListener(useListener)
        } else {
            binding.use.visibility = View.GONE
        }

        if (showDelete) {
            binding.delete.visibility = View.VISIBLE
            // Delete does not dismiss here; showDeleteConfirm hides the sheet and dismisses it
            // once the user answers.
            val deleteListener = View.OnClickListener {
                //二次确定
                this.showDeleteConfirm()
            }
            binding.delete.setOnClickListener(deleteListener)
        } else {
            binding.delete.visibility = View.GONE
        }

        if (showEdit) {
            binding.edit.visibility = View.VISIBLE
            val editListener = View.OnClickListener {
                this.dismiss()
                onEdit?.run()
            }
            binding.edit.setOnClickListener(editListener)
        } else {
            binding.edit.visibility = View.GONE
        }

        if (showUpload) {
            binding.upload.visibility = View.VISIBLE
            val uploadListener = View.OnClickListener {
                this.dismiss()
                onUpload?.run()
            }
            binding.upload.setOnClickListener(uploadListener)
        } else {
            binding.upload.visibility = View.GONE
        }

        // One flag controls two buttons: liston runs onAudit and reject runs onReject.
        if (showAudit) {
            binding.liston.visibility = View.VISIBLE
            binding.reject.visibility = View.VISIBLE

            val auditListener = View.OnClickListener {
                this.dismiss()
                onAudit?.run()
            }
            val rejectListener = View.OnClickListener {
                this.dismiss()
                onReject?.run()
            }
            binding.liston.setOnClickListener(auditListener)
            binding.reject.setOnClickListener(rejectListener)
        } else {
            binding.liston.visibility = View.GONE
            binding.reject.visibility = View.GONE
        }

        // The listener is always created but only attached when showDetai is true; the tradeDetail
        // button runs onEditGoods.
        val tradeDetailListener = View.OnClickListener {
            this.dismiss()
            onEditGoods?.run()
        }
        if (showDetai) {
            binding.tradeDetail.setOnClickListener(tradeDetailListener)
        }
        binding.tradeDetail.visibility = if (showDetai) View.VISIBLE else View.GONE


        // The editAndUpload button runs onDetail.
        if (showEditAndResubmit) {
            binding.editAndUpload.visibility = View.VISIBLE
            val editAndUploadListener = View.OnClickListener {
                this.dismiss()
                onDetail?.run()
            }
            binding.editAndUpload.setOnClickListener(editAndUploadListener)
        } else {
            binding.editAndUpload.visibility = View.GONE
        }

        // The editGoodsInfo button runs onEditResubmit.
        if (showEditGoodsInfo) {
            binding.editGoodsInfo.visibility = View.VISIBLE
            val editGoodsInfoListener = View.OnClickListener {
                this.dismiss()
                onEditResubmit?.run()
            }
            binding.editGoodsInfo.setOnClickListener(editGoodsInfoListener)
        } else {
            binding.editGoodsInfo.visibility = View.GONE
        }

        // Only visibility is set here; the text comes later from createdTimeBinder in onCreate.
        if (showCreatedTime) {
            binding.createdTime.visibility = View.VISIBLE
            //需要附加时间的逻辑
        } else {
            binding.createdTime.visibility = View.GONE
        }

        if (showRejectReason) {
            binding.rejectReason.visibility = View.VISIBLE

            val rejectReasonListener = View.OnClickListener {
                this.dismiss()
                onRejectReason?.run()
            }
            binding.rejectReason.setOnClickListener(rejectReasonListener)
        } else {
            binding.rejectReason.visibility = View.GONE
        }

        if (showShare) {
            binding.share.visibility = View.VISIBLE
            val shareListener = View.OnClickListener {
                this.dismiss()
                onShare?.run()
            }
            binding.share.setOnClickListener(shareListener)
        } else {
            binding.share.visibility = View.GONE
        }

        // The liston2 button runs onEmojiSet through ActionCallback.onAction instead of a
        // Runnable.
        if (showEmojiSet) {
            binding.liston2.visibility = View.VISIBLE
            val emojiSetListener = View.OnClickListener {
                dismiss()
                onEmojiSet?.onAction()
            }
            binding.liston2.setOnClickListener(emojiSetListener)
        } else {
            binding.liston2.visibility = View.GONE
        }

        // Set after every visibility and listener is configured, so the sheet first appears in its
        // final layout.
        setContentView(binding.root)
    }

    /**
     * hide() keeps the sheet alive while the confirm dialog is open; both answers dismiss it, so
     * it never reappears after cancel. On confirm, onDelete runs before the dismiss.
     */
    fun showDeleteConfirm() {
        hide()
        DialogHelper.showConfirmDialog(
            context,
            true,
            context.getString(R.string.deletemedia),
            context.getString(R.string.deleteorkeep),
            context.getString(R.string.ok),
            context.getString(R.string.cancel),
            object : DialogHelper.ConfirmCallback {
                override fun onConfirm() {
                    onDelete?.run()
                    dismiss()
                }

                override fun onCancel() {
                    dismiss()
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window exists once Dialog.onCreate has run. The sheet sticks to the bottom, spans
        // the display width in pixels (a 1080-pixel-wide display gives width 1080) and wraps its
        // content height.
        window!!.apply {
            setGravity(Gravity.BOTTOM)
            val display = windowManager.defaultDisplay
            val layoutParams = attributes
            layoutParams.width = display.width
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = layoutParams
        }
        // Runs after the window attributes are set.
        EdgeToEdge.setupDialogEdgeToEdge(this)

        // Without showCreatedTime the view is gone, so the binder is not called.
        if (showCreatedTime) {
            createdTimeBinder?.onResult(binding.createdTime)
        }
    }

    /**
     * Adds nothing to Dialog.show().
     */
    override fun show() {
        super.show()
    }
}
