/*
 * Abstract source of a TabLayout's tab items and title.
 */
package app.goods.ui

import com.google.android.material.tabs.TabLayout

abstract class TabConfig {
    abstract fun createTabs(tabLayout: TabLayout): List<SearchTabFragment.TabItem>
    abstract fun getTabTitle(): String
}
