/*
 * Reaches the banner ad implementation on every call by casting the application to AdViewProvider,
 * then creates, attaches or checks a banner.
 */
package lifecycle

import android.app.Activity
import android.widget.FrameLayout
import app.provider.AdViewProvider
import callback.ActionCallback
import com.elrirel.AppBootstrap

class BannerAdHelper {

    fun createAdView(activity: Activity, container: FrameLayout, gotoMain: ActionCallback): BannerAdView {
        return (activity.application as AdViewProvider).provideAdView().createBanner(activity, container, gotoMain)
    }

    fun attachAdView(activity : Activity?, container : FrameLayout) {
        (activity!!.application as AdViewProvider).provideAdView().attachBanner(activity, container)
    }

    fun isAdReady() : Boolean{
        // Needs no activity; it takes the application from AppBootstrap.
        return (AppBootstrap.getApplication() as AdViewProvider).provideAdView().isAvailable()
    }
}
