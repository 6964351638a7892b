/*
 * Holds a resource id together with its owner's profile.
 */
package com.elrirel.data;

import java.io.Serializable;

/**
 * A resource the server keeps for a user: its id and the public info of the user who owns it.
 * isLocalDefault tells a resource built into the app, which has nothing to download (none here).
 */
public class MyResourceWithOwner implements Serializable {
    /**
     * Starts as an empty string, not null.
     */
    public String resId = "";
    public TYUserPublicInfo userInfo;

    /**
     * Always false here; a subclass may override it.
     */
    public boolean isLocalDefault() {
        return false;
    }
}
