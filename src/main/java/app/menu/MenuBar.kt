/*
 * Shows a horizontal row of image-and-text menu items in a RecyclerView and keeps at most one of
 * them selected. The adapter binds each row against the bar's selected field. A row click calls
 * select, which refreshes the old and new rows, fires the old item's unselected callback and then
 * the new item's click callback. setMenus diffs into the same items list the adapter was built
 * over.
 */
package app.menu

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ListDiffUtil
import callback.ResultCallback
import callback.TripleResultCallback
import com.elrirel.R
import com.elrirel.utils.CancelFlag
import com.elrirel.utils.DeviceUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import ui.holder.ItemViewHolder

class MenuBar(menuRV: RecyclerView, context: Context, itemSpaceByDP: Int) {
    private val recyclerView: RecyclerView
    private val items: MutableList<MenuItem2> = ArrayList()
    val adapter: MenuAdapter
    var selected: MenuItem2? = null
        private set

    init {
        // Converts the spacing from dp to pixels, so 8 dp at density 2.0 gives 16 px.
        val itemSpace = (itemSpaceByDP * DeviceUtils.getDensity()).toInt()
        recyclerView = menuRV
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        menuRV.layoutManager = layoutManager

        // With no item animator, notifyItemChanged rebinds a row in place rather than cross-fading
        // its old and new look.
        menuRV.itemAnimator = null
        adapter = MenuAdapter(context, items)
        menuRV.adapter = adapter
        menuRV.addItemDecoration(SpaceItemDecoration(itemSpace, 0))
    }

    fun select(
        action: MenuItem2,
        pos: Int,
        textView: TextView,
        imageView: ImageView
    ) {
        // True when the already selected item is clicked again; then no row is refreshed and the
        // click callback gets true as its third argument.
        val sameAction = selected == action
        // The previous item is always refreshed; its unselected callback runs only when present.
        if (selected != action && selected != null) {
            /*
            先刷新之前选中的菜单项，若有取消选择回调再回调
             */
            val index = items.indexOf(selected!!)
            // The old item may have left the list through setMenus; indexOf then gives -1, so no
            // row is refreshed, though its unselected callback still runs.
            if (index in 0 until items.size) {
                adapter.notifyItemChanged(index)
            }
            selected!!.unselectedAction?.onResult(selected!!)
        }
        if (!sameAction) {
            // pos is the position captured when the row was bound; RecyclerView rebinds on its
            // next layout pass, after selected is set below, so the row draws as selected.
            adapter.notifyItemChanged(pos)
        }
        selected = action
        action.clickAction.onResult(textView, imageView, sameAction)
    }

    fun setMenus(menus: List<MenuItem2>) {
        // selected is not touched here, so it keeps pointing at the old item even if the new menus
        // no longer contain it.
        ListDiffUtil.submitDiff(adapter, items, CancelFlag.DEFAULT, menus, null)
    }

    class MenuItem2(
        val normImage: Int,
        val textId: Int,
        val clickAction: TripleResultCallback<TextView, ImageView, Boolean>,
        val unselectedAction: ResultCallback<MenuItem2>? = null,
        val selectedImage: Int = 0,
        val textSelectedId: Int = 0,
        val textColor: Int = -1,
        val textSelectedColor: Int = -1
    )

    inner class MenuAdapter(
        context: Context?,
        currentMeus: List<MenuItem2>
    ) : CommonAdapter<MenuItem2>(
        context,
        R.layout.image_text_menu,
        currentMeus) {
        override fun convert(
            holder: ItemViewHolder,
            action: MenuItem2,
            position: Int,
        ) {
            val textView =
                holder.findView<TextView>(R.id.textView53)
            val imageView =
                holder.findView<ImageView>(R.id.imageView31)
            val addMenuItem = mDatas[position]

            // MenuItem2 does not override equals, so this compares references, and an
            // equal-looking item built anew for setMenus does not count as selected.
            if (selected == addMenuItem) {
                if (addMenuItem.selectedImage != 0) {
                    imageView.setImageResource(addMenuItem.selectedImage)
                } else {
                    imageView.setImageResource(addMenuItem.normImage)
                }
                if (addMenuItem.textSelectedId == 0) {
                    textView.text = mContext.getString(action.textId)
                } else {
                    textView.text = mContext.getString(action.textSelectedId)
                }
                textView.setTextColor(addMenuItem.textSelectedColor)
            } else {
                textView.text = mContext.getString(action.textId)
                textView.setTextColor(addMenuItem.textColor)
                imageView.setImageResource(addMenuItem.normImage)
            }

            holder.rootView.setOnClickListener { v: View? ->
                select(
                    action,
                    position,
                    textView,
                    imageView
                )
            }
        }
    }
}
