/*
 * Adds a new ShareRecordFragment to the given container with fade animations, pushes it on the
 * back stack under a timestamped name, and returns it before the commit has run.
 */
package app.goods.ui

import androidx.fragment.app.FragmentActivity

object ShareRecordFragmentLauncher {
    @JvmStatic fun showShareRecords(fragmentContainerId: Int, activity: FragmentActivity): ShareRecordFragment {
        val fragmgr = activity.supportFragmentManager
        val ft = fragmgr.beginTransaction()
        // The millisecond suffix keeps repeated opens apart.
        val backStack = "aetemplate" + System.currentTimeMillis()
        val fragment = ShareRecordFragment(fragmentContainerId)
        ft.setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        ).add(fragmentContainerId, fragment, backStack)
            .addToBackStack(backStack)
            .commit()
        return fragment
    }
}
