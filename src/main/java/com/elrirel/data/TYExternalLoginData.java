/*
 * Serializable token and profile data received from an external login provider.
 */
package com.elrirel.data;

import java.io.Serializable;

public class TYExternalLoginData implements Serializable {
    public String accessToken;
    public String provider;
    public String anonymousUserId;
    public String userId;
    public int clientPlatform;
    public String email;
    public String userNick;
    public String userPic;

    public eTYGender gender;
    public String signature;

    /**
     * Builds the copy field by field rather than through Object.clone, so the class needs no
     * Cloneable. A new field must be added here too, or clones will lose it. Strings and the enum
     * are immutable, so the shallow copy cannot be changed through the original.
     */
    @Override
    public TYExternalLoginData clone() {
        TYExternalLoginData cloneData = new TYExternalLoginData();
        cloneData.accessToken = this.accessToken;
        cloneData.provider = this.provider;
        cloneData.userId = this.userId;
        cloneData.clientPlatform = this.clientPlatform;
        cloneData.email = this.email;
        cloneData.userNick = this.userNick;
        cloneData.userPic = this.userPic;
        cloneData.anonymousUserId = this.anonymousUserId;
        cloneData.gender = this.gender;
        cloneData.signature = this.signature;

        return cloneData;
    }
}
