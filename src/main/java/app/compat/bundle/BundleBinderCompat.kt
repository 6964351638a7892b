/*
 * Stores an IBinder, or null, into a Bundle under a key through one static helper that requires
 * API 18.
 */
package app.compat.bundle

import android.os.Bundle
import android.os.IBinder
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi

@RequiresApi(18)
object BundleBinderCompat {

    @JvmStatic
    @DoNotInline
    fun putBinder(bundle: Bundle, key: String, value: IBinder?) {
        bundle.putBinder(key, value)
    }

}
