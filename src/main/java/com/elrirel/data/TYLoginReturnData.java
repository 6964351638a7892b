/*
 * Serializable login result: token, user identity, gender enum, profile picture and notices.
 */
package com.elrirel.data;

import java.io.Serializable;

public class TYLoginReturnData implements Serializable {
    public String access_token;
    public String token_type;
    public String userId;
    public String userName;
    public eTYGender gender;
    public String userPic;
    public String userNotice;
    public String userqqgroup;
}
