/*
 * Pushes a new store list for the sell category onto the activity's back stack with a fade, and
 * returns that list.
 */
package app.goods.list

import androidx.fragment.app.FragmentActivity
import app.goods.ui.ListFragment

/** Opens the list of the user's own goods on sale (ResourceListSource's sell list) of a type. */
object GoodsListLauncher {
    @JvmStatic
    fun showGoods(fragmentContainerId: Int, activity: FragmentActivity, resType: String, title: String): ListFragment<CommonResItem> {
        // The millisecond suffix gives each push its own tag and back-stack name.
        val backStack = "goods" + System.currentTimeMillis()
        val source = ResourceListSource(resType, AudioCategory.getSellCata(), fragmentContainerId, activity, "")
        val fragment = ListFragment(source, title)
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .add(fragmentContainerId, fragment, backStack)
            .addToBackStack(backStack)
            .commit()
        // commit only schedules the transaction, so the fragment may not be attached yet when this
        // runs.
        fragment.refreshIfReady()
        return fragment
    }
}
