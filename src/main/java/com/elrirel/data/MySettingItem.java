/*
 * A plain Serializable holder with no logic; MyEmojiSettingsResult carries a list of these.
 */
package com.elrirel.data;

import java.io.Serializable;

/**
 * One key/value setting the server sends, with the user's region.
 */
public class MySettingItem implements Serializable {
    public String key;
    public String value;
    public String region;
}
