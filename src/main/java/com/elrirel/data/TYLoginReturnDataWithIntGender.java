/*
 * Login result whose gender arrives as an integer. toLoginReturnData copies each field into
 * TYLoginReturnData and turns the integer into the eTYGender enum.
 */
package com.elrirel.data;

public class TYLoginReturnDataWithIntGender {

    public String access_token;
    public String token_type;
    public String userId;
    public String userName;
    public int gender;
    public String userPic;
    public String userNotice;
    public String userqqgroup;

    public TYLoginReturnData toLoginReturnData() {
        TYLoginReturnData data = new TYLoginReturnData();

        data.access_token = this.access_token;
        data.token_type = this.token_type;
        data.userId = this.userId;
        data.userName = this.userName;
        // Matches against enum ordinals, so the integer must follow eTYGender's declaration order.
        // Any value equal to neither Male's nor Female's ordinal, including out-of-range ones,
        // becomes Other.
        if (this.gender == eTYGender.Male.ordinal())
            data.gender = eTYGender.Male;
        else if (this.gender == eTYGender.Female.ordinal())
            data.gender = eTYGender.Female;
        else
            data.gender = eTYGender.Other;

        data.userPic = this.userPic;
        data.userNotice = this.userNotice;
        data.userqqgroup = this.userqqgroup;

        return data;
    }
}
