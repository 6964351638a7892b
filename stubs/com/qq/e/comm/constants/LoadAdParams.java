// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: no ad network is reached.
package com.qq.e.comm.constants;

import java.util.Map;

/** Extra parameters sent with an ad load. */
public class LoadAdParams {
    private Map<String, String> devExtra;

    public Map<String, String> getDevExtra() {
        return devExtra;
    }

    public void setDevExtra(Map<String, String> devExtra) {
        this.devExtra = devExtra;
    }
}
