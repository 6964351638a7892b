package com.elrirel.mode

import app.discovery.Task
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYUserPublicInfo
import com.elrirel.network.HttpManage

/**
 * Manages authentication and user session state.
 */
interface UserSessionManager {
    // ========== State Queries ==========

    fun isLoggedIn(): Boolean
    /** True while the session is the device's anonymous sign-in (or there is none). */
    fun isAnonymous(): Boolean
    /**
     * Null means no token is held; the user id is declared non-null even so.
     */
    fun getToken(): String?
    fun getUserId(): String
    fun getUserInfo(): TYUserPublicInfo?

    // ========== Session Mutations ==========

    fun refreshSession()

    /**
     * Clears in-memory session state; persistSession and loadSession move it to and from storage.
     */
    fun reset()

    /**
     * Update user info
     */
    fun updateUserInfo(
        userInfo: TYUserPublicInfo,
        updatefields: String,
        callback: EmojiDataLayer.ResultListener<MyHttpReturnValue<Boolean>>
    ): Task?

    fun persistSession()

    /**
     * Restores what persistSession stored.
     */
    fun loadSession()

    // ========== Network Operations ==========

    fun setRequestHeaders(headers: MutableMap<String, String>)

    /**
     * Fetch current user info from server
     */
    fun fetchUserInfo(callbakc: HttpManage.ProgressCallback<TYUserPublicInfo>): Task?
}
