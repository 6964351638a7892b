/*
 * Starts a settings refresh that asks only for changes. It reads the stamp saved by the previous
 * fetch and uses 0 when that stamp is missing, empty or not a number. It then requests settings
 * since that stamp for the user's region, and SettingsFetchCallback saves the reply and the new
 * stamp.
 */
package com.elrirel.mode;

import android.util.Log;

import app.lorrelin.MySetting;

public class SettingsRefreshTask implements Runnable {
    public final EmojiDataLayer dataLayer;

    public SettingsRefreshTask(EmojiDataLayer dataLayer, EmojiDataLayer.SyncCallback callback) {
        this.dataLayer = dataLayer;
    }

    @Override
    public void run() {
        try {
            String lastFetchTimeStr = MySetting.getInstance().getString("emojisettinglastfetchtimekey");
            long lastFetchTime = 0;
            // 0 is sent on the first run or after a parse failure; a stored "abc", for example, is
            // logged and 0 is used.
            if (lastFetchTimeStr != null && lastFetchTimeStr.length() > 0) {
                try {
                    lastFetchTime = Long.parseLong(lastFetchTimeStr);
                } catch (NumberFormatException e) {
                    Log.e("MyDataLayer", "refreshEmojiSettingWithChange: parselong,val:" + lastFetchTimeStr, e);
                }
            }
            final String region = dataLayer.getUserSettingRegion();
            final long requestTime = System.currentTimeMillis();
            final long finalLastFetchTime = lastFetchTime;
            final SettingsFetchCallback callback = new SettingsFetchCallback(this, requestTime, finalLastFetchTime);
            // Without an http manager, no request is made and nothing is logged.
            if (dataLayer.httpManager != null) {
                dataLayer.httpManager.getEmojiSettings(finalLastFetchTime, region, callback);
            }


        } catch (Exception e) {
            Log.e("MyDataLayer", "refreshEmojiSettingWithChange: ", e);
        }
    }
}
