/*
 * Holds the one log tag string that the upload server passes to every AppLog call.
 */
package app.discovery

object ServerTag{
    private val TAG = "HttpSever"
    fun getTag():String{return TAG}
}
