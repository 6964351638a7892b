package app.sdk

import android.os.Build

object SdkFlags {
    @JvmField
    val isFeatureOne = true
    @JvmField
    val isFeatureTwo = true
    @JvmField
    val isFeatureThree = true
    @JvmField
    val isFeatureFour = true
    @JvmField
    val isFeatureFive = true
    /**
     * current os version
     */
    @JvmField
    val sdkInt = android.os.Build.VERSION.SDK_INT

    /**
     * N_MR1 SDK VERSION is 25
     */
    @JvmField
    val isAndroidA = sdkInt >= android.os.Build.VERSION_CODES.N_MR1

    /**
     * O SDK VERSION is 26
     */
    @JvmField
    val isAndroidO = sdkInt >= android.os.Build.VERSION_CODES.O

    /**
     * True on API 27 and above.
     */
    @JvmField
    val isAndroidOMR1 = sdkInt >= Build.VERSION_CODES.O_MR1

    /**
     * P SDK VERSION is 28
     */
    @JvmField
    val isAndroidP = sdkInt >= android.os.Build.VERSION_CODES.P
    /**
     * Q SDK VERSION is 29
     */
    @JvmField
    val isAndroidQ = sdkInt >= android.os.Build.VERSION_CODES.Q
    /**
     * R SDK VERSION is 30
     */
    @JvmField
    val isAndroidR = sdkInt >= android.os.Build.VERSION_CODES.R

}
