/*
 * Opens a BaseContent fragment over a container in the given activity and returns it, alongside
 * size constants.
 */
package app.matte

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import callback.ResultCallback
import layout.matte.BaseContent

object MatteCutout {

    const val defaultSize = 30
    const val minSize = 5
    const val maxSize = 50
    const val stepSize = 31

    fun showMatteCutout(
        fragmentId: Int,
        outputbitmap: Bitmap,
        activity: FragmentActivity,
        onResult: ResultCallback<CutoutResult>
    ): BaseContent {
        val fragmentManager = activity.supportFragmentManager
        val targetFragment = BaseContent(fragmentId, outputbitmap, onResult)
        // The millisecond timestamp keeps each call's tag and back-stack entry distinct, so each
        // opened screen pops separately.
        val tag = "MatteColorCutout${System.currentTimeMillis()}"
        targetFragment?.let {
            fragmentManager!!.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(fragmentId, targetFragment, tag)
                .addToBackStack(tag)
                .commit()
        }

        // commit() only schedules the transaction, so the returned fragment may not be attached
        // yet.
        return targetFragment
    }

}
