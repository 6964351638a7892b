/*
 * Serializable per-session HTTP settings: device, region, login server, login results and profile
 * display details.
 */
package com.elrirel.data;

import java.io.Serializable;

public class TYHttpConfig implements Serializable {
    /**
     * true：游客登录，false：用户登录
     */
    public boolean isAnonymousLogin = true;
    public String deviceId;
    public String region;

    public String loginServer;
    public TYLoginReturnData loginData;
    public TYExternalLoginData externalLoginData;
    public String userNick;
    public String userPic;
}
