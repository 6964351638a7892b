/*
 * Wraps a ResourceTask as a list item whose long press is routed either to a press handler or to a
 * delete popup. bindHolder wires that long press onto the holder's root view, and subclasses call
 * it through super. selectCallback, pressListener and clickAction are public hooks that callers
 * set on the item.
 */
package app.goods.list

import callback.ActionCallback
import android.content.Context
import android.view.View
import android.widget.TextView
import app.goods.ui.ResourceTask
import callback.ActionHandler
import callback.ResultCallback
import com.elrirel.R
import layout.ae.goods.base.UserBaseResource
import ui.holder.ItemViewHolder
import ui.popup.PopupUtils

abstract class BaseResourceItem<T>(val context: Context, val item: ResourceTask<T>) where T : UserBaseResource {

    /**
     * Read from the wrapped task's item on every access, so it always follows the current
     * resource.
     */
    val resourceId: String
        get() {
            return item.item.resId
        }

    var selectCallback: ResultCallback<BaseResourceItem<T>>? = null

    private var deleteAction: ActionCallback? = null
    private var pressAction: ActionHandler<View, BaseResourceItem<T>>? = null
    var pressListener: ItemListener<BaseResourceItem<T>>? = null
    var clickAction: ActionCallback? = null

    open fun onDetached() {

    }

    open fun bindHolder(holder: ItemViewHolder) {
        holder.rootView.setOnLongClickListener { v -> onItemLongPress(v) }
    }

    /**
     * At most one of pressAction and deleteAction may be set; if both are, the handler path throws
     * before handling. Returning true tells Android the long press was consumed.
     */
    open fun onItemLongPress(v: View): Boolean {
        pressAction?.let {
            if (deleteAction != null) {
                throw IllegalStateException("show press view and action only can select one")
            }
            it.handle(v, this)
            return true
        } ?: run {
            deleteAction?.also {
                // The popup's button reads deleteAction again when tapped, runs it, and then
                // dismisses the window.
                PopupUtils.showPopup(v, R.layout.delete_popview) { popupWindow, popupView ->
                    popupView.findViewById<TextView>(R.id.textView147)!!
                        .setOnClickListener { v ->
                            deleteAction?.onAction()
                            popupWindow.dismiss()
                        }
                }
                return true
            }
        }
        // Reached only when neither action is set, so the long press is left unconsumed.
        return false
    }

}
