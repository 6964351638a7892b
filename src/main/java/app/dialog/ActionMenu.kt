/*
 * Shows a bottom-anchored dialog holding up to nine tappable rows, one per DialogActionItem, plus
 * a cancel row. The constructor fills the rows from items in order and hides the unused ones;
 * onCreate then pins the window to the bottom, widens it to the display width and applies
 * edge-to-edge setup. Tapping a row dismisses the dialog before running that item's action.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.editor.EdgeToEdge
import com.elrirel.R
import ui.binding.ActionMenuBinding

class ActionMenu(
    context: Context,
    val items: List<DialogActionItem>,
) : Dialog(context, R.style.EdgeToEdgeBottomDialog) {
    init {
        val binding = ActionMenuBinding.inflate(LayoutInflater.from(context), null, false)
        binding.cancel.setOnClickListener { dismiss() }

        val views = arrayOf(binding.item0, binding.item1, binding.item2,
            binding.item3, binding.item4, binding.item5, binding.item6,
            binding.item7, binding.item8)
        // Only the first nine items get a row, so with twelve items, items 9 to 11 are never
        // shown; with an empty list every row is hidden.
        for (i in views.indices) {
            val item = views[i]
            if (items.size > i) {
                val action = items[i]
                item.visibility = View.VISIBLE
                item.text = action.text
                if (action.isRedText) {
                    item.setTextColor(Color.RED)
                } else {
                    item.setTextColor(this.context.resources.getColor(R.color.text))
                }
                item.setOnClickListener{
                    this.dismiss()
                    action.action.run()
                }
            } else {
                item.visibility = View.GONE
            }
        }
        setCancelable(true)
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = checkNotNull(window)
        window.setGravity(Gravity.BOTTOM)
        @Suppress("DEPRECATION") val display = window.windowManager.defaultDisplay
        val params = window.attributes
        params.width = display.width
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        EdgeToEdge.setupDialogEdgeToEdge(this)
    }

}
