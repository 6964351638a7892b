// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: no ad network is reached.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

/** SDK-wide options; kept, the stand-in has nothing they change. */
public class GlobalSetting {
    private static final Map<String, Boolean> convOptimizeInfo = new HashMap<>();

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        convOptimizeInfo.clear();
        if (info != null) convOptimizeInfo.putAll(info);
    }
}
