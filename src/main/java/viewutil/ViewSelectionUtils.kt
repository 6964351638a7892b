/*
 * Sets the selected state on a whole view tree, depth first, so nested children show the same
 * state as the group.
 */
package viewutil

import android.view.View
import android.view.ViewGroup

/**
 * Marks a view and every view inside it selected or not, so a button group shows its highlight.
 */
object ViewSelectionUtils {

    @JvmStatic
    fun setSelected(view: View?, selected: Boolean) {
        // A null view, or a null child, ends that branch without error.
        if (view == null) return
        view.isSelected = selected
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setSelected(view.getChildAt(i), selected)
            }
        }
    }
}
