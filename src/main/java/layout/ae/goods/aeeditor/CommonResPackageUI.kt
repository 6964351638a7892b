/*
 * Panel state for choosing an item from a resource package: title, directory, file list, loaded
 * items and a two-string selection handler. Most properties can be set only inside the class.
 */
package layout.ae.goods.aeeditor

import android.content.Context
import ui.binding.EmptyViewBinding
import callback.ActionHandler
import com.elrirel.utils.undos.ViewBaseImpl
import java.util.ArrayList
import layout.common.recycleview.MyLoadItemList
import app.ui.ViewStack

class CommonResPackageUI protected constructor(context: Context) : ViewBaseImpl(context,null, 0) {
    /**
     * Like the other lateinit fields, reading this before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var title:String
        private set
    lateinit var dir:String
        private set
    /**
     * selectItem and loadList have public setters, unlike the other fields.
     */
    lateinit var selectItem:String
    lateinit var viewStack: ViewStack
        private set
    lateinit var onSelect:ActionHandler<String,String>//选中后的回调
        private set
    lateinit var fileslists:ArrayList<String>
        private set
    lateinit var loadList:MyLoadItemList<Any>

    val ff:EmptyViewBinding get() = TODO()
    override fun setActive(initAdd: Boolean) {

    }
}
