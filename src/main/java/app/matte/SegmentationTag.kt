/*
 * Holds the fixed tag string "ImageSegmentation", also returned by getTag().
 */
package app.matte

object SegmentationTag {
    val TAG = "ImageSegmentation"

    fun getTag(): String {
        return TAG
    }
}
