/*
 * Contract for a banner-ad provider: whether ads are available, and creating, showing or attaching
 * a banner for an activity and its container.
 */
package layout.ads

import callback.ActionCallback
import android.app.Activity
import android.widget.FrameLayout
import lifecycle.BannerAdView

interface AdViewComponent {
    fun isAvailable(): Boolean
    fun createBanner(
        activity: Activity,
        container: FrameLayout,
        gotoMain: ActionCallback
    ): BannerAdView
    fun showBanner(activity: Activity, request: PageBanner.AdSlot)
    fun attachBanner(activity: Activity, container: FrameLayout)
}
