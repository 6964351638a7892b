/*
 * Fluent drawable helpers for setting bounds and tinting by color.
 */
package app.ext

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import androidx.annotation.ColorInt

fun Drawable.withBounds(left: Int, top: Int, right: Int, bottom: Int): Drawable {
    setBounds(left, top, right, bottom)
    return this
}

fun Drawable.tintWithColor(@ColorInt color: Int): Drawable {
    // mutate() stops the tint from spreading to other drawables that share this one's state.
    val wrappedDrawable = mutate()
    // Ripples get a new ripple color and gradients a new fill; other types are painted with the
    // color through an SRC_IN filter, which keeps their alpha shape.
    when (wrappedDrawable) {
        is RippleDrawable -> {
            wrappedDrawable.setColor(color.toColorStateList())
        }
        is GradientDrawable -> {
            wrappedDrawable.setColor(color)
        }
        else -> {
            wrappedDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
    return wrappedDrawable
}
