/*
 * A plain holder with no logic; both fields are null until set.
 */
package com.elrirel.data;

import layout.user.UserVipStatus;

/**
 * The user's relations as the server sends them: the master's public profile and VIP status.
 */
public class UserRelationsData {
    public TYUserPublicInfo masterPublicInfo;
    public UserVipStatus masterVipStatus;
}
