/*
 * Adds a new user page to the given container with fade animations and a "user_page" back-stack
 * entry, so Back removes it. commit runs the transaction later, so the returned fragment, never
 * null, is not attached yet.
 */
package app.userpage2

import androidx.fragment.app.FragmentManager

object UserPageLauncher {
    @JvmStatic
    fun showUserPage(
            fragmentManager: FragmentManager,
            containerId: Int
    ): app.receive.UserPageFragment? {
        val fragment = UserPageFragment()
        fragment.fragmentId = containerId
        fragment.refreshing = true

        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, fragment)
                .addToBackStack("user_page")
                .commit()

        return fragment
    }
}
