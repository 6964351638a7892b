/*
 * A Kotlin object whose @JvmStatic functions let Java code call these steps as static methods;
 * onSelected and showHelp do nothing when the activity is null or, for onSelected, not a
 * FragmentActivity.
 */
package helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.lorrelin.MySetting

/**
 * Screen steps of the store's lists: leaving a list once a resource is chosen, closing the keyboard
 * before a choice is handed on, and the help page.
 */
object ActivityHelper {

    /** A resource was chosen from a list: the list page leaves the back stack. */
    @JvmStatic
    fun onSelected(activity: Activity?) {
        (activity as? FragmentActivity)?.supportFragmentManager?.popBackStack()
    }

    /** Closes the soft keyboard before a chosen resource is handed on. */
    @JvmStatic
    fun prepare(activity: Activity?) {
        // Named in full because this object shares the ActivityHelper name with the one in util.
        util.ActivityHelper.hideSoftInput(activity)
    }

    /** Opens the help page of the maker's server in a browser. */
    @JvmStatic
    fun showHelp(activity: Activity?) {
        activity ?: return
        val url = MySetting.getInstance().getServerUrl(null) + "help"
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
