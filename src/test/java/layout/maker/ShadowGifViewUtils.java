/*
 * A Robolectric shadow, registered through the tests' @Config, that replaces
 * GifViewUtils.setResource for every GifImageView given a resource id and always answers false.
 */
package layout.maker;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM host has no native GIF decoder of android-gif-drawable: a GifImageView given a resource id
 * shows it as a plain image, as the library does on a device for a resource that is no GIF.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
