/*
 * Lifecycle callbacks a banner implementation receives: create, destroy and permission results.
 */
package lifecycle

interface BannerAdView {
    fun onCreate()
    fun onDestroy()
    fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>?, grantResults:IntArray?)
}
