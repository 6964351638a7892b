/*
 * Holds one mask color whose alpha and blue channels both equal AlphaSource.getMaskAlpha().
 */
package app.matte

import android.graphics.Color

object DefaultColors {

    val defaultColor: Int = Color.argb(
        AlphaSource.getMaskAlpha(),
        0,
        0,
        AlphaSource.getMaskAlpha() * 255 / 255
    )


}
