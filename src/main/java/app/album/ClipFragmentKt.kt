/*
 * Creates a ClipFragment for url, attaches callback, and adds the fragment to container fragmentId
 * on the back stack with fade animations.
 */
package app.album

import androidx.fragment.app.FragmentActivity
import trimmer.ClipCallback

fun showClipFragment(
    activity: FragmentActivity,
    fragmentId: Int,
    url: String,
    callback: ClipCallback
): ClipFragment {
    val fm = activity.supportFragmentManager
    val clip = ClipFragment(url)
    clip.callback = callback
    // The timestamp suffix gives each call its own tag and back-stack entry name.
    val pickerTagLocal = "ClipFragment" + System.currentTimeMillis()
    fm.beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .add(fragmentId, clip, pickerTagLocal)
        .addToBackStack(pickerTagLocal)
        .commit()
    return clip
}
