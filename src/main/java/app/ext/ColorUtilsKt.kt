/*
 * Small Int helpers that test parity on the lowest bit and wrap a color int as a single-color
 * ColorStateList.
 */
package app.ext

import android.content.res.ColorStateList
import androidx.annotation.ColorInt

internal val validAlphaRange: IntRange = 1..254

val Int.isEven: Boolean
    get() = (this and 1) == 0

val Int.isOdd: Boolean
    get() = !this.isEven

fun @receiver:ColorInt Int.toColorStateList(): ColorStateList {
    return ColorStateList.valueOf(this)
}
