/*
 * Holds one shared PlatformHelper, a DefaultPlatformHelper created when the object initializes.
 */
package app.platform

import app.random.DefaultPlatformHelper

object PlatformHolder {
    @JvmField
    val platform: PlatformHelper = DefaultPlatformHelper()
}
