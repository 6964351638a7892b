/*
 * Handles the reply to the settings request sent by SettingsRefreshTask. When the reply has items,
 * it takes the region from the first item and keeps it in dataLayer.cachedRegion and in MySetting.
 * It saves the reply's stamp when that differs from the stamp that was sent, then saves each item
 * with a non-empty key as a key-value string. Each save has its own try block, so one failure is
 * logged and the rest still run. Errors in the request itself are only logged.
 */
package com.elrirel.mode;

import android.text.TextUtils;
import android.util.Log;

import com.elrirel.data.MyEmojiSettingsResult;
import com.elrirel.data.MySettingItem;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;

import app.lorrelin.MySetting;

public class SettingsFetchCallback implements HttpManage.ProgressCallback<MyEmojiSettingsResult> {
    public final SettingsRefreshTask refreshTask;
    public final long requestTime;
    public final long lastFetchTime;
    public SettingsFetchCallback(SettingsRefreshTask refreshTask, long requestTime, long lastFetchTime) {
        this.refreshTask = refreshTask;
        this.requestTime = requestTime;
        this.lastFetchTime = lastFetchTime;
    }

    @Override
    public void onProgress3(String url, long downloadSize, long contentLength) {
    }

    /**
     * 请求网络错误
     *
     * @param status    网络层错误码
     * @param throwable 原始的错误异常
     */
    @Override
    public void onError(HttpManage.eTYNetworkStatus status, Exception throwable) {
        Log.e("MyDataLayer", "refreshEmojiSettingWithChange.getEmojiSettings.onFailed: status :" + status, throwable);
    }

    /**
     * 返回网络请求结果
     *
     * @param result 服务端反馈的请求结果
     */
    @Override
    public void onSuccess(MyEmojiSettingsResult result) {
        long nowStamp = System.currentTimeMillis();

        // A null reply or an empty list changes nothing, so the stored stamp stays as it is and
        // the next refresh sends the same one.
        if (result != null && result.resList != null && result.resList.size() > 0) {
            String region = result.resList.get(0).region;
            if (region != null) {
                try {
                    refreshTask.dataLayer.cachedRegion = region;
                    MySetting.getInstance().saveString("emojisettinguserregionkey", region);
                } catch (Exception e) {
                    Log.e("MyDataLayer", "getEmojiSettings.onFinish: failed to save user setting region," + region, e);
                }
            }
            // SettingsRefreshTask reads this stamp back on the next refresh and sends it as
            // lastFetchTime; a stamp of 1700, for example, is saved as the string "1700".
            if (result.stamp != lastFetchTime) {
                try {
                    MySetting.getInstance().saveString("emojisettinglastfetchtimekey", String.format("%d", result.stamp));
                } catch (Exception e) {
                    Log.e("MyDataLayer", "getEmojiSettings.onFinish: failed to save stamp," + region, e);
                }
            }
            // Null items and items with an empty key are skipped in this pass.
            for (MySettingItem item : result.resList) {
                if (item != null) {
                    try {
                        if (!TextUtils.isEmpty(item.key))
                            MySetting.getInstance().saveString(item.key, item.value);
                    } catch (Exception e) {
                        Log.e("MyDataLayer", "getEmojiSettings.onFinish: failed to save setting,key:" + item.key + ";val:" + item.value, e);
                    }
                }
            }
            // This second pass runs only after every item has gone through the save loop above.
            for (MySettingItem item : result.resList) {
                try {
                    ThreadUtils.runOnUiThread(new SettingSaveTask(this, item));
                } catch (Exception e) {
                    Log.e("MyDataLayer", "getEmojiSettings.onFinish: failed to save setting,key:" + item.key + ";val:" + item.value, e);
                }
            }
        }
    }
}
