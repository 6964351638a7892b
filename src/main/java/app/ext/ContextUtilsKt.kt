/*
 * Thin Context wrappers that fetch colors, drawables and dimensions by resource id, going through
 * ContextCompat and AppCompatResources for colors and drawables.
 */
package app.ext

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

/**
 * Functions which encapsulates [Context] related components' fetching from [Resources].
 */
fun Context.getColorById(@ColorRes colorId: Int): Int {
    return ContextCompat.getColor(this, colorId)
}

fun Context.getDrawableById(@DrawableRes drawableId: Int): Drawable? {
    return AppCompatResources.getDrawable(this, drawableId)
}

fun Context.getDimensionFloat(@DimenRes dimenId: Int): Float {
    return resources.getDimension(dimenId)
}

/**
 * Unlike getDimensionFloat, the value is rounded to whole pixels, and any nonzero size is kept at
 * least one pixel.
 */
fun Context.getDimensionPixelSize2(@DimenRes dimenId: Int): Int {
    return resources.getDimensionPixelSize(dimenId)
}
