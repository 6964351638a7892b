/*
 * Reads optional drawable and font attributes, returning the given default when none resolves.
 */
package app.ext

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.StyleableRes
import androidx.core.content.res.ResourcesCompat
import app.sdk.SdkFlags

fun TypedArray.getDrawableOrDefault(@StyleableRes index: Int, drawable: Drawable?): Drawable? {
    return getDrawable(index) ?: drawable
}

@SuppressLint("NewApi")
fun TypedArray.getFontOrDefault(context: Context, @StyleableRes index: Int, default: Typeface): Typeface {
    // When SdkFlags.isAndroidO holds, the array reads the font itself; otherwise the resource id,
    // -1 if unset, is loaded through ResourcesCompat.
    val font: Typeface? = if (SdkFlags.isAndroidO) {
        getFont(index)
    } else {
        getResourceId(index, -1)
            .takeIf { it != -1 }?.let {
                ResourcesCompat.getFont(context, it)
            }
    }
    return font ?: default
}
