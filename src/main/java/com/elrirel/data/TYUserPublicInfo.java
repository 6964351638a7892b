/*
 * A plain profile holder. It is either built empty or copied from a login reply.
 */
package com.elrirel.data;

import java.io.Serializable;

/**
 * The public profile of a user, as the server sends it.
 */
public class TYUserPublicInfo implements Serializable {
    public String userId;
    public String nickName;
    public eTYGender gender;
    public String userImageUrl;
    public String userNotice;
    public String userqqgroup;

    public TYUserPublicInfo() {
    }

    /** The profile part of a login reply. */
    public TYUserPublicInfo(TYLoginReturnData data) {
        this.userId = data.userId;
        // The field names differ between the two types: userName becomes nickName and userPic
        // becomes userImageUrl. data must not be null.
        this.nickName = data.userName;
        this.gender = data.gender;
        this.userImageUrl = data.userPic;
        this.userNotice = data.userNotice;
        this.userqqgroup = data.userqqgroup;
    }
}
