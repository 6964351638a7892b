/*
 * Adds a SearchListFragment, backed by a new ResourceListPresenter for the same container, with
 * fade animations and a back-stack entry, and returns it.
 */
@file:JvmName("SearchFragmentKt")

package app.goods.ui

import androidx.fragment.app.FragmentActivity
import app.goods.list.ItemUIBase
import layout.ae.goods.base.UserBaseResource

fun addSearchFragment(
    activity: FragmentActivity,
    fragmentContainerId: Int
): SearchListFragment<ItemUIBase<UserBaseResource>> {
    //搜索框
    val manager = activity.supportFragmentManager
    // The timestamp gives each added fragment and its back-stack entry a distinct tag.
    val searchFragmentTag = "search" + System.currentTimeMillis()
    val searchListPresenter: ResourceListPresenter =
        ResourceListPresenter(activity, fragmentContainerId)
    val fragment = SearchListFragment(searchListPresenter, fragmentContainerId)

    manager.beginTransaction().setCustomAnimations(
        android.R.anim.fade_in, android.R.anim.fade_out
    ).add(
        fragmentContainerId,
        fragment,
        searchFragmentTag
    ).addToBackStack(searchFragmentTag).commitAllowingStateLoss()

    // The fragment is returned before the commit has executed.
    return fragment
}
