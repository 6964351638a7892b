/*
 * Draws two vertical lines over the full height of the RecyclerView that frame the middle visible
 * column of a horizontally laid out value picker. Their x positions come from maxVisibleItems and
 * the item width supplied by valueItemConfigProvider, which is read again on every draw. The left
 * line lies just right of the middle item's left edge, and the right line lies just left of its
 * right edge. Each line is as wide as the drawable's intrinsic width.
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
internal class VerticalDividerDecoration(
    maxVisibleItems: Int,
    dividerDrawable: Drawable,
    valueItemConfigProvider: ConfigProvider<ValueItemConfig>,
) : BaseDividerDecoration(maxVisibleItems, dividerDrawable, valueItemConfigProvider) {
    override fun drawDividers(c: Canvas, parent: RecyclerView) {
        drawLeftDivider(c, parent)
        drawRightDivider(c, parent)
    }

    /**
     * Here dividerTop and dividerBottom hold x positions. With 5 visible items of width 60,
     * floor(2.5) = 2 gives x 120, and a 3 px drawable spans x 120 to 123.
     */
    private fun drawLeftDivider(c: Canvas, parent: RecyclerView) {
        val valueItemConfig = valueItemConfigProvider.invoke()
        // Left edge of the middle item
        val dividerTop = floor((maxVisibleItems / 2F).toDouble()).toInt() * valueItemConfig.size.width
        val dividerBottom =
            dividerTop + dividerDrawable.intrinsicWidth
        dividerDrawable.withBounds(
            dividerTop,
            0, dividerBottom,
            parent.height
        )
        // Draw the divider
        dividerDrawable.draw(c)
    }

    /**
     * With 5 visible items of width 60, ceil(2.5) = 3 gives x 180, and a 3 px drawable spans x 177
     * to 180. With an even count, both lines sit on either side of the same boundary.
     */
    private fun drawRightDivider(c: Canvas, parent: RecyclerView) {
        val valueItemConfig = valueItemConfigProvider.invoke()
        // Right edge of the middle item
        val dividerBottom =
            ceil((maxVisibleItems / 2F).toDouble()).toInt() * valueItemConfig.size.width
        val dividerTop =
            dividerBottom - dividerDrawable.intrinsicWidth
        dividerDrawable.withBounds(
            dividerTop,
            0, dividerBottom,
            parent.height
        )
        // Draw the divider
        dividerDrawable.draw(c)
    }
}
