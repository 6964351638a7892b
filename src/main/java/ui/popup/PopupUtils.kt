/*
 * Inflates a layout into a focusable, wrap-content PopupWindow placed under an anchor view. bind
 * runs before showing, so the caller wires up the content first.
 */
package ui.popup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Shows a small pop-up made from a layout next to a view; the caller binds the pop-up's views.
 */
object PopupUtils {

    @JvmStatic
    fun showPopup(anchor: View, layoutId: Int, bind: (PopupWindow, View) -> Unit): PopupWindow {
        // With a null root, the inflated layout's own root layout params are ignored, and the
        // window's wrap-content size applies instead.
        val content = LayoutInflater.from(anchor.context).inflate(layoutId, null)
        val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.isOutsideTouchable = true
        bind(window, content)
        window.showAsDropDown(anchor)
        return window
    }
}
