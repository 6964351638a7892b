/*
 * RecyclerView extensions that drop item animations or rebind the current adapter.
 */
package recyclerview

import androidx.recyclerview.widget.RecyclerView

/**
 * 禁用 item 默认动画
 */
fun RecyclerView.disableItemAnimator() {
    if (itemAnimator != null) {
        itemAnimator = null
    }
}

fun RecyclerView.refreshAdapter() {
    val oldAdapter = adapter
    // Clearing the adapter first makes the same adapter instance be detached and attached again.
    adapter = null
    adapter = oldAdapter
}
