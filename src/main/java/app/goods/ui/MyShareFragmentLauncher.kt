/*
 * Opens the "my shares" list. A SearchListFragment backed by a new MyShareDataSource is added to
 * the container with fade animations, pushed on the back stack, and returned right away.
 */
package app.goods.ui

import androidx.fragment.app.FragmentActivity
import app.goods.list.BaseGoodsItem
import layout.ae.goods.base.UserBaseResource

object MyShareFragmentLauncher {
    @JvmStatic fun showMyShares(activity: FragmentActivity, fragmentContainerId: Int):SearchListFragment<BaseGoodsItem<UserBaseResource>> {
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        // The timestamp suffix keeps the tag and back-stack name distinct between opens.
        val backStack = "search" + System.currentTimeMillis()
        val handler = MyShareDataSource(activity, fragmentContainerId)
        val fragment = SearchListFragment(
            handler,
            fragmentContainerId
        )
        ft.setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        ).add(fragmentContainerId, fragment, backStack)
            .addToBackStack(backStack)
            .commit()
        return fragment
    }
}
