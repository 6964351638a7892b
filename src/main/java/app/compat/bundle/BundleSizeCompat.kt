/*
 * Puts Size or SizeF values, or null, into a Bundle under a key through static helpers that
 * require API 21. Each helper forwards straight to the matching Bundle method.
 */
package app.compat.bundle

import android.os.Bundle
import android.util.Size
import android.util.SizeF
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresApi

@RequiresApi(21)
object BundleSizeCompat {

    @JvmStatic
    @DoNotInline
    fun putSize(bundle: Bundle, key: String, value: Size?) {
        bundle.putSize(key, value)
    }

    @JvmStatic
    @DoNotInline
    fun putSizeF(bundle: Bundle, key: String, value: SizeF?) {
        bundle.putSizeF(key, value)
    }

}
