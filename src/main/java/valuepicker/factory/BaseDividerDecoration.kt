/*
 * Abstract RecyclerView decoration that passes every draw pass to drawDividers; subclasses get the
 * visible-item count, the divider drawable and a provider of item layout config.
 */
package valuepicker.factory

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import provider.ConfigProvider
import valueitem.ValueItemConfig

/**
 * Base of the value picker's divider decorations: holds the divider and the item layout, and has the
 * subclass draw its dividers over the list each time it is drawn.
 */
abstract class BaseDividerDecoration(
    protected val maxVisibleItems: Int,
    protected val dividerDrawable: Drawable,
    protected val valueItemConfigProvider: ConfigProvider<ValueItemConfig>,
) : RecyclerView.ItemDecoration() {

    /**
     * onDrawOver runs after the items are drawn, so the dividers appear on top of them.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        drawDividers(c, parent)
    }

    /**
     * Subclasses decide where the dividers go; this class only routes the call.
     */
    abstract fun drawDividers(c: Canvas, parent: RecyclerView)
}
