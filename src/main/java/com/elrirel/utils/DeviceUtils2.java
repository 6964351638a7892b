/*
 * Provides display-metric conversions, platform version checks and a persistent device identifier.
 * The identifier lives in the static DEVICE_ID and in a file named tmpinfo under the base
 * directory. It is read from memory or from that file when present. Otherwise it is built from
 * whichever of Android ID, Wi-Fi MAC, IMEI and a build-derived UUID are available, then MD5-hashed
 * into base 36. Density lookups fall back to the system resources when no context is given,
 * caching that value in DEFAULT_DENSITY.
 */
package com.elrirel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.math.BigInteger;
import java.util.UUID;

public class DeviceUtils2 {

    /**
     * Cached identifier shared by every getDeviceId2 call; null or empty means it is not yet
     * loaded or built.
     */
    public static String DEVICE_ID = null;
    /**
     * Path of the identifier file, computed on the first getDeviceId2 call and reused after that.
     */
    public static String TMP_FILE = null;
    /**
     * -1 marks the system density as not yet read by getDefaultDensity.
     */
    public static float DEFAULT_DENSITY = -1f;

    public static int dpToPx(final float dp, final Context ctx) {
        // Adding 0.5 before the int cast rounds half up for positive values: 10dp at density 2.75
        // is 27.5, plus 0.5 gives 28.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * <p/>
     * 转为pixel
     */
    public static int toPixels(int dip, Context context) {
        float density;
        // A null context falls back to the system-wide density instead of the app's.
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        } else {
            density = getDefaultDensity();
        }
        return (int) (density * dip + 0.5f);
    }

    public static float getDefaultDensity() {
        // The first call reads Resources.getSystem() and stores the density; later calls reuse the
        // cached value.
        if (DEFAULT_DENSITY == -1) {
            DEFAULT_DENSITY = Resources.getSystem().getDisplayMetrics().density;
        }
        return DEFAULT_DENSITY;
    }

    /**
     * 拿到应用程序的density
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getDeviceId2(Context context) {
        if (TMP_FILE == null) {
            TMP_FILE = FileUtils.joinFilePath(FileUtils.getBaseDir(), "tmpinfo");
        }
        // Nothing is in memory yet, so the file is tried, and its contents are returned straight
        // away when non-empty.
        if (TextUtils.isEmpty(DEVICE_ID)) {
            DEVICE_ID = FileUtils.readFileUtf8(TMP_FILE);
            if (!TextUtils.isEmpty(DEVICE_ID)) {
                return DEVICE_ID;
            }
        }
        // This branch is reached with a value already in memory. The file is rewritten when it
        // cannot be read, so a freshly built id is persisted by a later call through here. A write
        // failure is only logged.
        if (!TextUtils.isEmpty(DEVICE_ID)) {
            if (!FileUtils.isReadableFile(TMP_FILE)) {
                try {
                    FileUtils.writeStringToFile(TMP_FILE, DEVICE_ID);
                } catch (IOException e) {
                    AppLog.errorWithThrowable("MyDeviceUtils", e);
                }
            }
            return DEVICE_ID;
        }

        String androidId;
        // From API 26 on, the Android ID is not used at all.
        if (isOreoOrLater()) {
            androidId = null;
        } else {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        if (null != androidId) {
            DEVICE_ID = DEVICE_ID + androidId;
        }

        // Each source that yields null is skipped; the rest are appended in the order Android ID,
        // MAC, IMEI, build UUID.
        String macImei = getMacAddress2(context);
        if (null != macImei) {
            DEVICE_ID = DEVICE_ID + macImei;
        }

        String imei = getImei(context);
        if (null != imei) {
            DEVICE_ID = DEVICE_ID + imei;
        }

        String mac = getBuildUuid();
        if (null != mac) {
            DEVICE_ID = DEVICE_ID + mac;
        }

        // When no source was available a random MD5 is used, so such an id differs on every fresh
        // build.
        if (TextUtils.isEmpty(DEVICE_ID)) {
            DEVICE_ID = Md5Utils.randomMd5();
        }
        try {
            // The string is hashed with MD5 using the platform charset. BigInteger reads the
            // 16-byte digest as signed, abs() drops the sign, and base 36 yields at most 25
            // characters of 0-9 and a-z. If hashing throws, the error is logged and the unhashed
            // string is returned.
            byte[] hash = DEVICE_ID.getBytes();
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(hash);
            byte[] digest = md.digest();
            BigInteger bi = new BigInteger(digest);
            DEVICE_ID = bi.abs().toString(36);
        } catch (Exception e) {
            AppLog.errorWithThrowable("MyDeviceUtils", e);
        }

        return DEVICE_ID;
    }

    public static String getImei(Context context) {
        // Any exception from the telephony service, including a refused permission, leaves null.
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
        }
        return imei;
    }


    public static String getMacAddress2(Context context) {
        // Any failure, such as a missing Wi-Fi service or connection info, returns null instead of
        // throwing.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();

            return info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBuildUuid() {
        // The result has fifteen characters: the literal 35 followed by one digit per Build field,
        // each digit being that field's length mod 10. A BRAND of length 6 contributes 6.
        String m_szDevIDShort = "35"
                + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10)

                + (Build.ID.length() % 10)

                + (Build.MANUFACTURER.length() % 10)

                + (Build.MODEL.length() % 10)

                + (Build.PRODUCT.length() % 10)

                + (Build.TAGS.length() % 10)

                + (Build.TYPE.length() % 10)

                + (Build.USER.length() % 10);
        try {
            // SERIAL is read by reflection. The hash of the digit string forms the high 64 bits of
            // the UUID and the serial's string hash the low 64 bits, each int sign-extended to a
            // long.
            String serial = android.os.Build.class.getField("SERIAL").get(null)
                    .toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
                    .toString();
        } catch (Exception e) {
            // If the field cannot be read, a fixed constant replaces the serial hash, so the
            // result then depends only on the Build field lengths.
            return new UUID(m_szDevIDShort.hashCode(), -905839116)
                    .toString();
        }
    }

    public static Point getScreenSizeDp(Context context) {
        // Both stay 0 if reading the metrics throws, giving a 0x0 point.
        float width = 0.0f;
        float height = 0.0f;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixels divided by density give dp, truncated by the int cast: 1080 px at density
            // 2.75 is 392.7, returned as 392.
            height = dm.heightPixels / dm.density;
            width = dm.widthPixels / dm.density;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Point((int) width, (int) height);
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth(Activity myActivity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Width in pixels of the activity's default display, as filled in by getMetrics.
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    public static boolean isMarshmallow() {
        // True only for API 23 exactly, not for later versions.
        return getSdkInt() == 23;
    }

    public static boolean isOreoOrLater() {
        return getSdkInt() >= 26;
    }

    public static boolean isAndroidQOrLater() {
        return getSdkInt() >= 29;
    }

    public static boolean isVivo() {
        String manufacturer = Build.BRAND;
        String model = Build.MODEL;
        if (manufacturer != null) {
            // Case-insensitive substring match on the brand, then on the model; either match is
            // enough.
            if (manufacturer.toLowerCase().contains("vivo")) {
                return true;
            }
        }
        if (model != null) {
            if (model.toLowerCase().contains("vivo")) {
                return true;
            }
        }

        return false;
    }
}
