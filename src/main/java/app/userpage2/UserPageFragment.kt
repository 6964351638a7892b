/*
 * User page variant whose settings button opens settings for this fragmentId.
 */
package app.userpage2

class UserPageFragment(
        fragId: Int = 0
) : app.receive.UserPageFragment(fragId) {
    override fun onSettingsClicked() {
        SettingsFragment.show(fragmentId)
    }
}
