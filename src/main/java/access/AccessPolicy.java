/*
 * Answers whether tools may be used, through the one shared instance in current, by asking
 * MySetting for the "toolsallowed" flag on every call.
 */
package access;

import app.lorrelin.MySetting;

/**
 * The access rules in force for the app's tools. A tool is allowed unless the server's settings
 * turn tool access off (flag "toolsallowed" in MySetting).
 */
public final class AccessPolicy {
    public static final AccessPolicy current = new AccessPolicy();

    public boolean isAllowed() {
        return MySetting.getInstance().getBoolean("toolsallowed", true);
    }
}
