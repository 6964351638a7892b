/*
 * A FrameLayout page in a ViewStack for choosing a resource of one type. It holds the fragment
 * host, tab setup and a selection callback. For the sticker type, setActive on the initial add
 * registers imageCallback with ListenerRegistry under a fixed key. onPop then removes that key
 * before running the optional pop callback, so both places must use the same key and the same type
 * test. canPop always allows popping, and getView returns the panel itself.
 */
package layout.ae.goods.aeeditor

import callback.ActionCallback
import callback.ImageCallback
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import editor.AlbumLoader
import app.lorrelin.ListenerRegistry
import app.ui.ViewStack
import callback.ResultCallback
import com.google.android.material.tabs.TabLayout
import restype.ResTypes
import java.lang.ref.WeakReference
import java.util.ArrayList
import layout.ae.goods.data.AECommonResource
import ui.binding.PlaceholderBinding

/**使用资源面板*/
class UseResourceUI protected constructor(context: Context) : FrameLayout(context), ViewStack.ViewPage {
    lateinit var resType:String//资源类型
        private set
    lateinit var curSelected:String
    lateinit var fragmentManager: FragmentManager
        private set
    lateinit var viewStack: ViewStack
        private set
    var fragmentContainerId : Int = 0
        private set
    lateinit var activity : FragmentActivity
        private set
    lateinit var onSelect: ResultCallback<AECommonResource>
        private set
    var onPop: ActionCallback?=null
        private set
    var includeLocal : Boolean = false//是不是要查找整个本地库
        private set
    lateinit var firstSelectTab : String//默认使用什么类目的
        private set
    lateinit var onTabSelectedListener: TabLayout.OnTabSelectedListener
        private set
    /**
     * The weak references let tab fragments be collected, so get() on an entry can return null.
     */
    lateinit var resFragments : Array<WeakReference<Fragment>> //用于保存tab fragment
    /**
     * Starts at 0, the first tab position.
     */
    var currSelectTabPos:Int = 0
    lateinit var catas:ArrayList<Int>
        private set
    private lateinit var imageCallback: ImageCallback<String>
    val ff:PlaceholderBinding get() = TODO()

    override fun onHide() {

    }

    override fun onPop() {
        // Mirrors the test in setActive so that only the listener registered there is removed.
        if (resType == ResTypes.stickerType()) {
            ListenerRegistry.removeListener("choose sticker message")
        }
        // Skipped when no pop callback has been set.
        onPop?.onAction()
    }

    override fun setActive(initAdd: Boolean) {
        // Registration happens only when the page is first added, not on later activations that
        // pass false.
        if (!initAdd) return
        if (resType == ResTypes.stickerType()) {
            ListenerRegistry.addListener("choose sticker message",  false,imageCallback)
        }
    }

    override fun canPop(): Boolean = true
    fun getCurrentFragment(): Fragment? {
        throw NullPointerException()
    }
    fun getIdentifier(): Any? {
        return null
    }

    fun getSelectedObj(): AlbumLoader<String> {
        TODO()
    }

    override fun getView(): View {
        return this
    }

    override fun getViewLayoutHeight(): Int {
        return -1
    }
}
