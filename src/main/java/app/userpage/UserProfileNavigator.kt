/*
 * Builds a UserPublicFragment, gives it userInfo and containerId, and adds it under a time-based
 * tag with fade animations.
 */
package app.userpage

import androidx.fragment.app.FragmentActivity
import com.elrirel.data.TYUserPublicInfo

/**
 * Opens a user's public page (UserPublicFragment) in the given container, on the back stack.
 */
object UserProfileNavigator {

    @JvmStatic
    fun open(containerId: Int, activity: FragmentActivity, userInfo: TYUserPublicInfo): UserPublicFragment {
        val fragment = UserPublicFragment()
        // These properties are set before the commit, so they are in place when the fragment's
        // lifecycle starts.
        fragment.userInfo = userInfo
        fragment.containerId = containerId
        val tag = "UserPublic" + System.currentTimeMillis()
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss()
        return fragment
    }
}
