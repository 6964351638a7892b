/*
 * Static navigation helpers that Java can call; a null activity makes both do nothing.
 */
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

    /** Opens the share square (the works users share, on the maker's server) in a browser. */
    @JvmStatic
    fun openShareSquare(activity: Activity?) {
        activity ?: return
        // The address is the setting's server URL (getServerUrl given null) with "square" appended
        // directly; no separator is added here.
        val url = app.lorrelin.MySetting.getInstance().getServerUrl(null) + "square"
        activity.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
    }
}
