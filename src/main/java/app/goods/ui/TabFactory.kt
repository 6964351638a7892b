/*
 * Builds the TabConfig for a resource type and SearchTabFragment.
 */
package app.goods.ui

interface TabFactory {
    fun createTab(resType: String, frag: SearchTabFragment): TabConfig
}
