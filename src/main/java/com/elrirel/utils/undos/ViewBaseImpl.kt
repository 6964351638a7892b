/*
 * Base FrameLayout page for a view stack that returns itself as the page view, fills the parent's
 * height, always allows popping and ignores hide and activation. Callbacks added to onpopList run
 * in order when the page is popped.
 */
package com.elrirel.utils.undos

import callback.ActionCallback
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.ViewStack
import java.util.ArrayList

abstract class ViewBaseImpl(context: Context, attrs: AttributeSet?, defStyle: Int) :
    FrameLayout(context, attrs, defStyle), ViewStack.ViewPage {

    override fun getView(): View = this

    override fun getViewLayoutHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    val onpopList = ArrayList<ActionCallback>()
    open val identifier: Any? =
        null

    override fun onHide() {}

    override fun setActive(initAdd: Boolean) {}

    override fun onPop() {
        for (item in onpopList) {
            item.onAction()
        }
        // Clearing after running means each registered callback fires for one pop only.
        onpopList.clear()
    }

    override fun canPop(): Boolean {
        return true
    }
}
