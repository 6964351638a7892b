/*
 * Shows the sales page for one resource. A new ResourceSalesFragment built from the item is added
 * to the container with fade animations and a timestamped back-stack entry, then returned.
 */
package app.goods.ui

import androidx.fragment.app.FragmentActivity
import layout.ae.goods.base.UserBaseResource

object TemplateFragmentLauncher {
    fun showTemplate(fragmentContainerId: Int,activity: FragmentActivity, item: UserBaseResource): ResourceSalesFragment {
        val fragmgr = activity.supportFragmentManager
        val ft = fragmgr.beginTransaction()
        // This uses the same prefix as the share-record launcher, so only the millisecond suffix
        // tells the names apart.
        val backStack = "aetemplate" + System.currentTimeMillis()
        val fragment = ResourceSalesFragment(item)
        ft.setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        ).add(fragmentContainerId, fragment, backStack)
            .addToBackStack(backStack)
            .commit()
        return fragment
    }


}
