/*
 * Opens the favorites list. A SearchListFragment driven by a new FavoriteDataSource is added to
 * the given container with fade animations and a back-stack entry, and that fragment is returned.
 */
package app.goods.ui

import androidx.fragment.app.FragmentActivity
import app.goods.list.BaseResourceItem
import layout.ae.goods.base.UserBaseResource

object FavoriteFragmentLauncher {
    @JvmStatic fun showFavoriteList(activity: FragmentActivity, fragmentContainerId: Int):SearchListFragment<BaseResourceItem<UserBaseResource>> {
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        // The tag and back-stack name share a millisecond timestamp, so repeated opens get
        // distinct names.
        val backStack = "search" + System.currentTimeMillis()
        val handler = FavoriteDataSource(activity, fragmentContainerId)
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
        // commit only schedules the transaction, so the returned fragment may not be attached yet.
        return fragment
    }


}
