/*
 * Drives a splash-ad screen from creation to the hand-off to the main screen. onCreate asks for
 * any missing phone-state, location and (below Android 12) storage permissions while an overlay
 * explains why they are needed. Either the permission result or the case where nothing is missing
 * leads to fetchSplashAd. The ad SDK then calls back into this class as its SplashADListener:
 * onADLoaded shows the ad full screen in splashContainer, while onADDismissed or onNoAD lead to
 * the gotoMain callback. The handler holds the delayed hand-off after a failed load, and onDestroy
 * clears it along with the overlay.
 */
package ads

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import callback.ActionCallback
import com.sellelix.zhspec.R
import com.elrirel.utils.AppLog
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.constants.LoadAdParams
import com.qq.e.comm.util.AdError
import lifecycle.BannerAdView
import app.share2.PermissionPurposeOverlay
import app.lorrelin.MySetting

class SplashAdController(
    private val activity: Activity,
    private val splashContainer: FrameLayout,
    private val gotoMain: ActionCallback) :
    BannerAdView, SplashADListener {
    private val permissionHelper = PermissionPurposeOverlay()
    /**
     * Milliseconds that onNoAD uses to decide how long to wait before moving on to the main
     * screen.
     */
    private val timeoutMillis = 2000
    /**
     * Main-looper handler, so the delayed hand-off from onNoAD runs on the UI thread and onDestroy
     * can cancel it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val active = true
    /**
     * Set by fetchSplashAd; onADLoaded uses this stored instance to show the ad.
     */
    private var splashAd: SplashAD? = null
    /**
     * Wall-clock time of the latest fetch, read by onNoAD to measure how long the failed load
     * took.
     */
    private var loadStartTime: Long = 0

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        // Only request code 1024 is handled, the same code that requestPermissions uses.
        if (requestCode != 1024) {
            return
        }
        // The explanatory overlay shown next to the system dialog is removed whatever the outcome.
        permissionHelper.dismiss()
        // An empty result or any single denial skips the ad and goes straight to main; only a full
        // grant leads to fetching the ad.
        if (grantResults == null || grantResults.isEmpty() || !allGranted(grantResults)) {
            gotoMain()
            return
        }
        fetchSplashAd(activity, splashContainer, getSplashPosId(), this)
    }

    /**
     * Collects only the permissions not yet granted. Phone state and coarse location are added
     * whenever they are missing. The two storage permissions are considered only below Android 12
     * (S), and only if the app's own manifest declares them, as reported by
     * getRequestedPermissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun requestPermissions() {
        val missing = mutableListOf<String>()
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_PHONE_STATE)
        }
        val requestedPermissions = getRequestedPermissions(activity)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (requestedPermissions.isNotEmpty() && requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    missing.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            }
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (requestedPermissions.isNotEmpty() && requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        // Nothing to ask for, so the ad is fetched at once and the overlay is never shown.
        if (missing.size == 0) {
            fetchSplashAd(activity, splashContainer, getSplashPosId(), this)
            return
        }
        val permissionsToRequest = missing.toTypedArray()
        permissionHelper.showWithDescription(activity, permissionsToRequest, activity.getString(R.string.permission_purpose_ad))
        // The answer arrives in onRequestPermissionsResult under the same code 1024.
        activity.requestPermissions(permissionsToRequest, 1024)
    }

    /**
     * 拉取开屏广告
     *
     * @param activity     展示广告的 activity
     * @param adContainer  展示广告的大容器
     * @param posId        广告位 ID
     * @param adListener   广告状态监听器
     */
    fun fetchSplashAd(
        activity: Activity, adContainer: ViewGroup, posId: String,
        adListener: SplashADListener
    ) {
        // The start time lets onNoAD measure how long the failed load took.
        loadStartTime = System.currentTimeMillis()
        splashAd = createSplashAd(activity, posId, adListener, null, "")
        // This only fetches; the ad is shown later in onADLoaded.
        splashAd!!.fetchFullScreenAdOnly()
    }

    /**
     * 设置开屏拉取参数
     *
     * @return 开屏拉取参数
     */
    fun buildLoadParams(value: String): LoadAdParams {
        // Extra key/value pairs sent with each load request; the value argument goes under
        // custom_key, and the other two entries are fixed.
        val devExtra = HashMap<String, String>()
        devExtra["custom_key"] = value
        devExtra["staIn"] = "com.qq.e.demo"
        devExtra["thrmei"] = "aaaa_bbbb_cccc_dddd"
        
        val loadAdParams = LoadAdParams()
        loadAdParams.devExtra = devExtra
        return loadAdParams
    }

    /**
     * 获取开屏广告位 ID
     */
    private fun getSplashPosId(): String {
        // Read from the shared MySetting instance on every call, so a changed setting applies to
        // the next fetch.
        return MySetting.getInstance().qqSplashId
    }


    /**
     * Chooses the SplashAD constructor by token: a non-empty token selects the bidding-token form,
     * and an empty one selects the plain form. A null fetchDelay becomes 0. fetchSplashAd always
     * passes a null delay and an empty token, so it gets the plain constructor with delay 0.
     */
    fun createSplashAd(
        activity: Activity?, posId: String?,
        adListener: SplashADListener?, fetchDelay: Int?, token: String
    ): SplashAD {
        AppLog.debug("AD", "getSplashAd: BiddingToken $token")
        var ad: SplashAD? = null;
        if (!TextUtils.isEmpty(token)) {
            ad = SplashAD(activity, posId, adListener, fetchDelay ?: 0, token)
        } else {
            ad = SplashAD(activity, posId, adListener, fetchDelay ?: 0)
        }
        // Every ad created here carries the parameters from buildLoadParams("splash").
        ad.loadAdParams = buildLoadParams("splash")
        return ad!!
    }

    /**
     * Returns true for an empty array, so onRequestPermissionsResult checks for emptiness before
     * calling it.
     */
    private fun allGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    private fun gotoMain() {
        gotoMain.onAction()
    }

    /**
     * Lists the permissions declared by this app's own package. It returns an empty array when the
     * package info lists none or the package lookup throws NameNotFoundException.
     */
    fun getRequestedPermissions(context: Context): Array<String> {
        val packageName = context.packageName
        try {
            val requestedPermissions: Array<String> = context.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_PERMISSIONS
            ).requestedPermissions ?: emptyArray()
            return requestedPermissions
        } catch (e: PackageManager.NameNotFoundException) {
            return emptyArray()
        }
    }
    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余的毫秒数
     */
    override fun onADTick(millisUntilFinished: Long) {
        AppLog.error("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms")
    }

    /**
     * 广告曝光时调用
     */
    override fun onADExposure() {
        AppLog.error("AD_DEMO", "SplashADExposure")
    }

    /**
     * 广告被点击时调用
     */
    override fun onADClicked() {
        AppLog.error("AD_DEMO", "SplashADClicked")
    }

    /**
     * 广告展示时调用
     */
    override fun onADPresent() {
        AppLog.error("AD_DEMO", "SplashADPresent")
    }

    /**
     * 广告加载成功的回调，随后展示全屏开屏广告
     *
     * @param expireTimestamp 广告的失效时间戳
     */
    override fun onADLoaded(expireTimestamp: Long) {
        AppLog.error("AD_DEMO", "SplashADLoaded")
        // Shows the loaded ad inside splashContainer.
        splashAd!!.showFullScreenAd(splashContainer)
    }

    /**
     * 广告关闭时调用
     */
    override fun onADDismissed() {
        AppLog.error("AD_DEMO", "SplashADDismissed")
        // Closing the ad is the normal route to the main screen.
        gotoMain()
    }

    override fun onCreate() {
        // Entry point: check permissions first, then fetch the ad.
        requestPermissions()
    }

    override fun onDestroy() {
        permissionHelper.dismiss()
        // Removes any hand-off still pending from onNoAD, so it does not run after teardown.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 拉取广告错误
     *
     * @param error 广告错误信息
     */
    override fun onNoAD(error: AdError) {
        AppLog.error("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                        error.getErrorCode(), error.getErrorMsg()))
        // With timeoutMillis at 2000: a load that failed after 2500 ms gives remaining 0, and main
        // opens at once; a load that failed after 300 ms gives remaining 2000, and main opens 2000
        // ms later.
        val elapsed = System.currentTimeMillis() - loadStartTime
        val remaining = if (elapsed > timeoutMillis) 0 else timeoutMillis
        handler.postDelayed({
            proceedToMain()
        }, remaining.toLong())
    }

    private fun proceedToMain() {
        gotoMain()
    }
}
