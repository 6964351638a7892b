// Stand-in for Tencent VasDolly's channel reader, which no registry serves. VasDolly reads the
// channel written into the signed APK; there is no such APK here, so it reads none and answers
// null, as VasDolly does for an APK without a channel, and the app's own default channel stands.
package com.tencent.vasdolly.helper;

import android.content.Context;

/** Reads the distribution channel written into the installed APK. */
public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        return null;
    }
}
