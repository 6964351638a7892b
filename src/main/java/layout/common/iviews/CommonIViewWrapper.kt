/*
 * Frame layout that inflates a layout into itself and acts as a page of a `ViewStack`. Tapping the
 * hide button pops the stack, and being popped runs the optional `callOnQuit` callback.
 */
package layout.common.iviews

import callback.ActionCallback
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.ViewStack
import com.elrirel.R

class CommonIViewWrapper(context: Context, layoutId: Int, val viewStack: ViewStack,
                         val hideId: Int) : FrameLayout(context), ViewStack.ViewPage {

    var callOnQuit: ActionCallback? = null

    /**
     * With this wrapper passed as root, the inflated layout is attached as its child.
     */
    private val contentView: View = inflate(context, layoutId, this)

    init {
        bindHideButton(contentView)
    }

    /**
     * Sets `callOnQuit` after the primary constructor; `hideId` defaults to the `hide_bt` id.
     */
    constructor(context: Context, layoutId: Int, viewStack: ViewStack, callOnQuit: ActionCallback,
                hideId: Int = R.id.hide_bt) : this(context, layoutId, viewStack, hideId) {
        this.callOnQuit = callOnQuit
    }

    private fun onHideClick(view: View) {
        viewStack.pop()
    }

    fun getContentView():View{
        return contentView
    }

    fun bindHideButton(view:View){
        if(hideId != 0){
            // A `hideId` of 0 means no hide button. Any other id must exist inside this wrapper,
            // or `!!` throws during construction.
            findViewById<ImageView>(hideId)!!.setOnClickListener { onHideClick(it) }
        }
    }

    override fun onHide() {
    }

    override fun onPop() {
        callOnQuit?.onAction()
    }

    override fun canPop(): Boolean {
         return true
    }

    override fun getView(): View {
        return this
    }

    fun getIdentifier(): Any? {
         return null
    }

    override fun setActive(initAdd: Boolean) {
    }

    /**
     * The page asks to fill its parent's height.
     */
    override fun getViewLayoutHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
