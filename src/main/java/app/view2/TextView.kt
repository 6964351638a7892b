/*
 * Sets a TextView's text size in raw pixels, with no density or font scaling applied.
 */
package app.view2

import android.util.TypedValue
import android.widget.TextView

/**
 * 设置控件的字体大小
 *
 * @param pixels 字体大小（像素）
 */
fun TextView.setTextSizePixels(pixels: Float) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels)
}
