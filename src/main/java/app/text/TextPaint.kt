package app.text

import android.graphics.Paint
import android.graphics.Rect

/**
 * Measures the bounding box of the whole [text] and fills [rect].
 */
fun Paint.measureTextBounds(text: String, rect: Rect) =
        getTextBounds(text, 0, text.length, rect)
