/*
 * Forwards each request unchanged to a LoginFragment static method and keeps no state of its own.
 * ensureLogin and ensureMaster show the login page only when needed. ensureMaster and
 * switchAccount report a sign-in flag through ActionHandler, and switchAccount opens the page
 * every time. The container id and fragment manager decide where the page goes.
 */
package app.receive

import androidx.fragment.app.FragmentManager
import app.login2.LoginFragment
import callback.ActionHandler
import callback.ResultCallback
import com.elrirel.data.TYUserPublicInfo

/**
 * Gets the user's public info before an action that needs a signed-in user: it opens the login
 * page into containerId when one is needed and hands the user on to the callback.
 */
object UserInfoDialog {

    /** Calls back with the user, after the login page when the user has to sign in first. */
    fun ensureLogin(containerId: Int, fragmentManager: FragmentManager, callback: ResultCallback<TYUserPublicInfo>) {
        LoginFragment.showLoginIfNeeded(containerId, fragmentManager, callback)
    }

    /** Like ensureLogin, and also tells the receiver whether a user is signed in afterwards. */
    fun ensureMaster(containerId: Int, fragmentManager: FragmentManager, receiver: ActionHandler<Boolean, TYUserPublicInfo>) {
        LoginFragment.showLoginIfNeededWithStatus(containerId, fragmentManager, receiver)
    }

    /** Always opens the login page, so that another account can sign in. */
    fun switchAccount(containerId: Int, fragmentManager: FragmentManager, receiver: ActionHandler<Boolean, TYUserPublicInfo>) {
        LoginFragment.showLoginWithStatus(containerId, fragmentManager, receiver)
    }
}
