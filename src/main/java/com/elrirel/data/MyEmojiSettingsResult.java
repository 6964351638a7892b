/*
 * Carries the settings both as a MySettingItem list and as the key2values map; check isOk before
 * reading either.
 */
package com.elrirel.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reply to the settings request: the settings and the server's stamp of them.
 */
public class MyEmojiSettingsResult extends TYJsonStatusRes {
    public ArrayList<MySettingItem> resList;
    public long stamp;
    public HashMap<String, String> key2values;
}
