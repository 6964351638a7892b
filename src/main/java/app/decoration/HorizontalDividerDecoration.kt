/*
 * Draws two horizontal lines across the full width of the RecyclerView that frame the middle
 * visible row of a value picker. Both positions come from maxVisibleItems and the item height
 * supplied by valueItemConfigProvider, which is read again on every draw. The top line lies just
 * below the middle item's top edge, and the bottom line lies just above its bottom edge. Each line
 * is as thick as the drawable's intrinsic height.
 */
package app.decoration

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import app.ext.withBounds
import valueitem.ValueItemConfig
import provider.ConfigProvider
import kotlin.math.ceil
import kotlin.math.floor
import valuepicker.factory.BaseDividerDecoration

/**
 * A simple RecyclerView.ItemDecoration that adds the specified divider
 * between items in the VALUE PICKER item set.
 */
internal class HorizontalDividerDecoration(
    maxVisibleItems: Int,
    dividerDrawable: Drawable,
    valueItemConfigProvider: ConfigProvider<ValueItemConfig>,
) : BaseDividerDecoration(maxVisibleItems, dividerDrawable, valueItemConfigProvider) {

    override fun drawDividers(c: Canvas, parent: RecyclerView) {
        drawTopDivider(c, parent)
        drawBottomDivider(c, parent)
    }

    /**
     * With 5 visible items of height 40, ceil(2.5) = 3 puts the bottom edge at 120. With a 2 px
     * drawable the line spans y 118 to 120, just inside the middle item.
     */
    private fun drawBottomDivider(c: Canvas, parent: RecyclerView) {
        val valueItemConfig = valueItemConfigProvider.invoke()
        // Bottom edge of the middle item
        val dividerBottom =
            ceil((maxVisibleItems / 2F).toDouble()).toInt() * valueItemConfig.size.height
        val dividerTop =
            dividerBottom - dividerDrawable.intrinsicHeight
        dividerDrawable.withBounds(
            0,
            dividerTop, parent.width,
            dividerBottom
        )
        // Draw the divider
        dividerDrawable.draw(c)
    }

    /**
     * With 5 visible items of height 40, floor(2.5) = 2 puts the top edge at 80, and the line
     * spans y 80 to 82. With an even count such as 4, floor and ceil both give 2, so the two lines
     * sit on either side of y 80.
     */
    private fun drawTopDivider(c: Canvas, parent: RecyclerView) {
        val valueItemConfig = valueItemConfigProvider.invoke()
        // Top edge of the middle item
        val dividerTop = floor((maxVisibleItems / 2F).toDouble()).toInt() * valueItemConfig.size.height
        val dividerBottom =
            dividerTop + dividerDrawable.intrinsicHeight
        dividerDrawable.withBounds(
            0,
            dividerTop, parent.width,
            dividerBottom
        )
        // Draw the divider
        dividerDrawable.draw(c)
    }
}
