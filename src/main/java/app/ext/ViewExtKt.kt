/*
 * View helpers for padding and layout size. Each padding setter goes through setRelativePadding,
 * whose defaults keep the current values, so only the named sides change, and it sets start and
 * end rather than left and right.
 */
package app.ext

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.Px

fun View.setHorizontalPadding(@Px padding: Int) {
    setRelativePadding(startPadding = padding, endPadding = padding)
}

fun View.clearHorizontalPadding() {
    setHorizontalPadding(0)
}

fun View.setVerticalPadding(@Px padding: Int) {
    setRelativePadding(topPadding = padding, bottomPadding = padding)
}

fun View.clearVerticalPadding() {
    setVerticalPadding(0)
}

fun View.setRelativePadding(
    @Px startPadding: Int = paddingStart, @Px topPadding: Int = paddingTop,
    @Px endPadding: Int = paddingEnd, @Px bottomPadding: Int = paddingBottom
) {
    setPaddingRelative(startPadding, topPadding, endPadding, bottomPadding)
}

fun View.getViewDrawable(@DrawableRes drawableId: Int): Drawable? {
    val context = context
    return context.getDrawableById(drawableId)
}

fun View.hasLayoutParams(): Boolean {
    return layoutParams != null
}

fun View.setLayoutSize(width: Int, height: Int) {
    // Does nothing if the view has no layout params; reassigning the params makes the view lay out
    // again with the new size.
    if (!hasLayoutParams()) return
    val params = layoutParams as ViewGroup.LayoutParams
    params.width = width
    params.height = height
    layoutParams = params
}
