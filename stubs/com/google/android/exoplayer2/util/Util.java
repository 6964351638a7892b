// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): a plain player with no decoder; it keeps the
// source, the play flag and the state, and tells its listeners when the state changes. It shows and plays nothing.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class Util {
    private Util() {}

    /** "applicationName/versionName (Linux;Android release) ExoPlayerLib", as the library forms it. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            versionName = "?";
        }
        // The tail ends at ExoPlayerLib without the library version that ExoPlayer appends after
        // it.
        return applicationName + "/" + versionName + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ") ExoPlayerLib";
    }
}
