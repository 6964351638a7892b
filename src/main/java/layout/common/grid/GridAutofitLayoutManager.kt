/*
 * Grid layout manager that picks its span count from `columnWidth` and `spacing`, then lets the
 * standard grid layout place the children. It recomputes on a size change or when `needsRelayout`
 * is set.
 */
package layout.common.grid

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class GridAutofitLayoutManager protected constructor() : GridLayoutManager(null, 0) {
    var columnWidth: Int = 0

    var needsRelayout: Boolean = false

    var lastWidth: Int = 0
    var lastHeight: Int = 0
    var spacing: Int = 0

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val width = width
        val height = height
        // Skips the recount until `columnWidth` is set and the view has a size. For example,
        // 1000px of usable space with spacing 10 and `columnWidth` 200 gives (1000-10)/210 = 4
        // spans.
        if (columnWidth > 0 && width > 0 && height > 0
                && (needsRelayout || lastWidth != width || lastHeight != height)) {
            // Vertical grids divide the width and horizontal grids divide the height, minus
            // padding.
            val totalSpace = if (orientation == RecyclerView.VERTICAL) {
                width - paddingRight - paddingLeft
            } else {
                height - paddingTop - paddingBottom
            }
            // Fit as many columns as the available space allows, at least one
            spanCount = max(1, (totalSpace - spacing) / (columnWidth + spacing))
            needsRelayout = false
        }

        lastWidth = width
        lastHeight = height
        super.onLayoutChildren(recycler, state)
    }
}
