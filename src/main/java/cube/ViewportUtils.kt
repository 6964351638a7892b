package cube

import android.graphics.PointF

object ViewportUtils {
    val sizeA = 35
    val sizeB = 5
    val limit = 200
    val lock = Any()

    // Converts a point in view pixels to 0..1 viewport coordinates with the y axis pointing up.
    fun toNormalized(uisrc: PointF, viewportWidth: Float, viewportHeight: Float) =
        PointF(uisrc.x / viewportWidth, 1 - uisrc.y / viewportHeight)
}
