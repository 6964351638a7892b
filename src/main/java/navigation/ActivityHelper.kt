package navigation

import android.app.Activity

/**
 * Screen navigation for the store's pages.
 */
object ActivityHelper {

    /** Leaves the current page as the back key does. */
    @JvmStatic
    fun goBack(activity: Activity?) {
        activity?.onBackPressed()
    }
}
