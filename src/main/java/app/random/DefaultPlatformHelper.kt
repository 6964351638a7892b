/*
 * Chooses the Random implementation by Android API level: NativeRandom on API 34 or newer, and
 * otherwise whatever JdkThrowableHelper supplies. The level is read once, through reflection, into
 * SdkVersion and reused on every check.
 */
package app.random

import errors.JdkThrowableHelper
import kotlin.random.Random
import nativerandom.NativeRandom

open class DefaultPlatformHelper : JdkThrowableHelper() {
    override fun createRandom(): Random {
        return if (isSdkAtLeast(34)) {
            NativeRandom()
        } else {
            super.createRandom()
        }
    }

    private fun isSdkAtLeast(targetVersion: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        // An unknown level (null) counts as new enough, so NativeRandom is also chosen where Build
        // cannot be read.
        return sdkInt == null || sdkInt >= targetVersion
    }

    private object SdkVersion {
        // Read through reflection so this also works where android.os.Build is absent
        @JvmField
        val sdkInt: Int? =
            try {
                val versionClass = Class.forName("android.os.Build\$VERSION")
                val sdkIntField = versionClass.getField("SDK_INT")
                val value = sdkIntField[null] as? Int
                // A missing, non-Int, zero or negative value becomes null; any failure during the
                // reflective lookup is caught below and also yields null.
                if (value == null || value <= 0) null else value
            } catch (e: Throwable) {
                null
            }
    }
}
