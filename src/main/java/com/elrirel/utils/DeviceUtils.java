/*
 * Collects static helpers about the device: display density and dp conversion, lenient number
 * parsing, Android version checks, memory and CPU, installed packages, and network state and
 * addresses. It also has two actions that hand work to the system: sending mail through an Intent,
 * and converting an image to JPEG on a worker thread. Several methods are aliases that forward to
 * one implementation or to DeviceUtils2, so behaviour changes belong in the target method.
 */
package com.elrirel.utils;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device facts (screen density, Android version, network, installed apps, device id) and small
 * device actions (mail, image conversion). Conversions without a Context use the system
 * display metrics.
 */
public class DeviceUtils {

    static final String TAG = "DeviceUtils";

    // ---- callbacks ----

    public interface EmailCallback {
        void onFailed();
    }

    /**
     * A marker subtype with no methods of its own, accepted wherever an EmailCallback is taken.
     */
    public interface SendEmailCallback extends EmailCallback {
    }

    /**
     * Also a marker subtype of EmailCallback; sendReportEmail passes it on unchanged.
     */
    public interface EmailFailedListener extends EmailCallback {
    }

    public interface EmailFailureCallback {
        void onFailure();
    }

    /**
     * Exactly one of the two methods is called per conversion: onConverted with the output path,
     * or onFailed with a reason.
     */
    public interface ImageCallback {
        void onFailed(String error);

        void onConverted(String path);
    }

    // ---- density and sizes ----

    /**
     * One dp in pixels on this device, at least 1.
     */
    public static int oneDp = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));

    /**
     * Uses the system resources, so no Context is needed.
     */
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float density() {
        return getDensity();
    }

    public static int dp2px(int dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. Example: 3 dp at
        // density 2.625 is 7.875, plus 0.5 is 8.375, giving 8.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int dp2px(float dp, Context context) {
        return (int) (dp2pxFloat(dp, context) + 0.5f);
    }

    public static float dp2pxFloat(float dp, Context context) {
        // Returns the unrounded value, which dp2px(float, Context) then rounds.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp, Context context) {
        // Forwards to DeviceUtils2 rather than to dp2px, so its rounding is decided there.
        return DeviceUtils2.dpToPx(dp, context);
    }

    public static int dipToPixels(Context context, float dip) {
        return dp2px(dip, context);
    }

    public static int toPixels(int dip, Context context) {
        return DeviceUtils2.toPixels(dip, context);
    }

    /**
     * Screen size in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Follows the current orientation, so width and height swap on rotation.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int gcd(int a, int b) {
        // Signs are dropped first. gcd(a, 0) is |a| and gcd(0, 0) is 0. Example: gcd(12, -18)
        // steps 12,18 → 18,12 → 12,6 → 6,0 and gives 6.
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    // ---- parsing ----

    /**
     * Empty, null or unparsable text gives 0.
     */
    public static int parseInt(String s) {
        return toInt(s, 0);
    }

    public static int toInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is trimmed, so " 42 " parses; text like "4.2" or an
            // out-of-range number falls back to defaultValue.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String s, float defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN", and those values are
            // returned instead of the default.
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // ---- system version and hardware ----

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Scoped storage (Android 10 on): media is found through MediaStore, not by walking the
     * storage directly.
     */
    public static boolean needsStorageScan() {
        return isAndroid10OrLater();
    }

    /**
     * Android 10 on reads albums through the newer MediaStore API.
     */
    public static boolean useNewMediaApi() {
        return isAndroid10OrLater();
    }

    /**
     * From Android 7 a file:// Uri can't leave the app, so shared files need a FileProvider Uri.
     */
    public static boolean needsFileProvider() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * At least 8 cores and 4 GB of RAM.
     */
    public static boolean isHighEndDevice() {
        // Both limits must hold. Example: 8 cores with 3.5 GB reported gives false.
        return getCpuCount() >= 8 && getTotalMemory() >= 4L * 1024 * 1024 * 1024;
    }

    /**
     * Total RAM in bytes from /proc/meminfo, or the VM's heap limit when that can't be read.
     */
    static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // A line such as "MemTotal:  3891244 kB" gives 3891244 kilobytes, times 1024
                    // for bytes.
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return Long.parseLong(kb) * 1024;
                }
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
        }
        // maxMemory is the VM heap limit, not physical RAM, so this fallback is not comparable
        // with a MemTotal reading.
        return Runtime.getRuntime().maxMemory();
    }

    public static String getDeviceName(Context context) {
        String name = null;
        // Settings.Global.DEVICE_NAME exists from API 25, so earlier versions and a null context
        // go straight to the manufacturer and model.
        if (context != null && Build.VERSION.SDK_INT >= 25) {
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        if (TextUtils.isEmpty(name)) {
            // This fallback also covers an empty name from Settings; it joins manufacturer and
            // model with one space.
            name = Build.MANUFACTURER + " " + Build.MODEL;
        }
        return name;
    }

    /**
     * The app's device id, the same one the Application reads.
     */
    public static String getDeviceId(Context context) {
        return DeviceUtils2.getDeviceId2(context);
    }

    // ---- installed apps ----

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Null when the package is not installed.
     */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionName can itself be null for a package that declares none.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as unavailable until isConnected is true.
        return info != null && info.isConnected();
    }

    /**
     * True when the device has no network connection.
     */
    public static boolean isOfflineMode() {
        // Gets the Application from ActivityThread, so no Context argument is needed; with no
        // Application it reports offline.
        Context context = ActivityThread.currentApplication();
        return context == null || !isNetworkAvailable(context);
    }

    /**
     * "wifi", "mobile", "ethernet", ... (the lower-case connection type), or "none" when not
     * connected.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String type = info.getTypeName();
        // Locale.ROOT keeps the lower-casing the same under every language setting.
        return type == null ? "unknown" : type.toLowerCase(Locale.ROOT);
    }

    /**
     * The SSID of the connected Wi-Fi without quotes, or "" when there is none.
     */
    public static String getWifiName(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // WifiManager reports UNKNOWN_SSID when it can't give a name, and that is treated the same
        // as no Wi-Fi.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // The system gives a UTF-8 name wrapped in double quotes. Example: "Home" in quotes
        // becomes Home; a name without quotes is returned as is.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The device's address on the local network: the Wi-Fi address when connected to Wi-Fi,
     * otherwise the first non-loopback address of an interface that is up. Null when there is
     * none.
     */
    public static String getLocalIpAddress(Context context, boolean useIPv4) {
        if (useIPv4 && context != null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            // 0 means Wi-Fi has no address, so the interface scan below is used instead.
            if (ip != 0) {
                // getIpAddress packs the address with its first part in the lowest byte. Example:
                // 0x0101A8C0 gives 192.168.1.1.
                return String.format(Locale.ROOT, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
            }
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down and loopback interfaces are skipped; the first address
                // of the requested family wins.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    if (useIPv4 && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                    if (!useIPv4 && addr instanceof Inet6Address) {
                        String host = addr.getHostAddress();
                        // An IPv6 address may end with a %scope part. Example: fe80::1%wlan0 is
                        // cut to fe80::1.
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
        }
        // Reached when no interface has an address of the requested family, or when listing the
        // interfaces threw.
        return null;
    }

    /**
     * Like {@link #getLocalIpAddress} but "" instead of null.
     */
    public static String getIPAddress(Context context, boolean useIPv4) {
        String ip = getLocalIpAddress(context, useIPv4);
        return ip == null ? "" : ip;
    }

    // ---- mail ----

    /**
     * Opens the mail app with the subject and body filled in; the user picks the recipient.
     * callback.onFailed() is called when no app can send mail.
     */
    public static void sendEmail(String subject, String body, Context context, EmailCallback callback) {
        sendEmail(subject, body, null, context, callback);
    }

    public static void sendEmail(String subject, String body, Context context, final EmailFailureCallback callback) {
        // Adapts EmailFailureCallback to EmailCallback so that every variant shares one path; a
        // null callback stays null.
        sendEmail(subject, body, null, context, callback == null ? null : new EmailCallback() {
            @Override
            public void onFailed() {
                callback.onFailure();
            }
        });
    }

    /**
     * Same with a file attached; a null or missing attachment sends the mail without one.
     */
    public static void sendEmail(String subject, String body, String attachmentPath, Context context, EmailCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 asks for apps that handle mail messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // A missing file is skipped quietly, and the mail goes out with text only.
        if (!TextUtils.isEmpty(attachmentPath) && new File(attachmentPath).exists()) {
            try {
                File file = new File(attachmentPath);
                // The authority must match a FileProvider declared as the package name plus
                // ".fileProvider". Otherwise getUriForFile throws, the error is logged, and the
                // mail is sent without the attachment.
                Uri uri = needsFileProvider()
                        ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file)
                        : Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving mail app read the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, e);
            }
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.errorWithThrowable(TAG, e);
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    public static void sendReportEmail(String subject, String body, Context context, EmailFailedListener callback) {
        sendEmail(subject, body, null, context, callback);
    }

    public static void sendFeedback(String subject, String body, Context context, EmailCallback callback) {
        sendEmail(subject, body, null, context, callback);
    }

    // ---- images ----

    /**
     * Converts the image at path to a JPEG on a white background in the cache folder, on a
     * worker thread. The callback runs on the main thread with the new file's path, or with
     * the reason of the failure.
     */
    public static void convertImage(final String path, final ImageCallback callback, final Context context) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                String outPath = null;
                // decodeFile gives null for a missing or undecodable file, and that is reported
                // through the callback, not thrown.
                Bitmap src = BitmapFactory.decodeFile(path);
                if (src == null) {
                    error = "failed to decode " + path;
                } else {
                    Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(out);
                    // The white fill comes first because JPEG has no alpha, and transparent pixels
                    // would otherwise come out black.
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(src, 0, 0, null);
                    // The source is recycled right after drawing, so only the output bitmap stays
                    // in memory during encoding.
                    src.recycle();
                    String name = new File(path).getName();
                    int dot = name.lastIndexOf('.');
                    // Example: /sdcard/a/photo.png becomes photo.jpg in the cache folder. A name
                    // starting with a dot, such as .hidden, keeps its whole name because dot > 0
                    // is required. An existing file with that name is overwritten.
                    File dst = new File(context.getCacheDir(), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
                    try (OutputStream os = new FileOutputStream(dst)) {
                        if (out.compress(Bitmap.CompressFormat.JPEG, 95, os)) {
                            outPath = dst.getAbsolutePath();
                        } else {
                            error = "failed to encode " + dst;
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(TAG, e);
                        error = String.valueOf(e.getMessage());
                    }
                    out.recycle();
                }
                // Copied into final locals so the posted Runnable can read them.
                final String result = outPath;
                final String reason = error;
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still writes the file; only the report is skipped.
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onConverted(result);
                        } else {
                            callback.onFailed(reason);
                        }
                    }
                });
            }
        });
    }
}
