/*
 * Builds a CutoutFragment from a FrameDecoder and a frame index, then adds it with fade animations
 * onto the activity's back stack, either for cutout or for watermarking. Both paths run the same
 * add sequence; the watermark path passes no mask and sets its mode flag before the transaction is
 * committed.
 */
package app.matte

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import pl.droidsonroids.gif.FrameDecoder

object VideoCutoutFactory {
    const val TAG = "VideoCutout"

    /**
     * 创建抠图Fragment
     * @param mask 可以为null
     */
    fun createCutoutFragment(
        fragmentId: Int,
        drawable: FrameDecoder,
        mask: Bitmap?,
        activity: FragmentActivity,
        curFrameIdx: Long
    ): CutoutFragment? {
        // The container id, frame index, decoder and mask are handed straight to the fragment,
        // with a null mask passed through as is.
        var targetFragment = CutoutFragment(
            fragmentId,
            curFrameIdx,
            true,
            drawable,
            mask
        )
        var fragmentManager = activity.supportFragmentManager

        val tag = "cutout${System.currentTimeMillis()}"
        targetFragment?.let {
            fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(fragmentId, targetFragment!!, tag)
                .addToBackStack(tag)
                .commit()
        }
        return targetFragment
    }

    /**
     * 创建水印添加Fragment
     */
    fun createWatermarkFragment(
        fragmentId: Int,
        drawable: FrameDecoder,
        activity: FragmentActivity,
        curFrameIdx: Long
    ): CutoutFragment {
        var targetFragment = CutoutFragment(
            fragmentId,
            curFrameIdx,
            true,
            drawable,
            null
        )
        // Set before commit, so the flag is already in place when the fragment is attached.
        targetFragment.watermarkMode = true
        var fragmentManager = activity.supportFragmentManager

        // The prefix differs from the cutout path, and the timestamp keeps tags from repeated
        // calls apart.
        val tag = "watermark${System.currentTimeMillis()}"
        targetFragment?.let {
            fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(fragmentId, targetFragment!!, tag)
                .addToBackStack(tag)
                .commit()
        }

        return targetFragment
    }
}
