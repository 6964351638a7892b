/*
 * Wraps one setting item from a settings fetch for posting to the UI thread; SettingsFetchCallback
 * creates one per item after all the items have been saved.
 */
package com.elrirel.mode;

import com.elrirel.data.MySettingItem;

public class SettingSaveTask implements Runnable {
    public final SettingsFetchCallback settingsFetchCallback;
    public final MySettingItem setting;

    public SettingSaveTask(SettingsFetchCallback settingsFetchCallback, MySettingItem item) {
        this.settingsFetchCallback = settingsFetchCallback;
        this.setting = item;
    }

    @Override
    public void run() {
        // Nothing is done per setting here.
    }
}
