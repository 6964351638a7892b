/*
 * Keeps the app's sign-in state as a single TYHttpConfig that is read from an encrypted file at
 * startup, updated by external logins, and written back or cleared as sessions change.
 * externalLogin posts credentials to the server, coordinating with any request still in flight by
 * provider, and on success stores the returned tokens in the config and saves it. Reads and writes
 * of config mostly go through lock. saveConfig encrypts the JSON with the key from NativeMethods
 * and writes the private file, and also the public copy while that copy is in use. The
 * UserSessionManager token, user-info and header methods all read from this same config.
 */
package app.login

import android.text.TextUtils
import app.crypto.CipherHelper
import app.discovery.Task
import app.lorrelin.AnalyticsTracker2
import app.lorrelin.EventBus
import app.lorrelin.MySetting
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.elrirel.AppBootstrap
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYExternalLoginData
import com.elrirel.data.TYHttpConfig
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.data.TYLoginReturnData
import com.elrirel.data.TYLoginReturnDataWithIntGender
import com.elrirel.data.TYUserPublicInfo
import com.elrirel.mode.EmojiDataLayer
import com.elrirel.mode.UserSessionManager
import com.elrirel.natives.NativeMethods
import com.elrirel.network.HttpManage
import com.elrirel.utils.AppLog
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.FileUtils
import com.elrirel.utils.ThreadUtils
import java.io.File

object LoginManager: UserSessionManager {

    private val loginKey = "login"
    /**
     * The one sign-in state, null until loadConfig or initConfig sets it, and read or replaced
     * under lock by most methods here.
     */
    private var config: TYHttpConfig? = null
    /**
     * Stamped into every saved config and compared on load by isConfigValid, so a config saved
     * with another device id is dropped.
     */
    var deviceId: String = DeviceUtils.getDeviceId(AppBootstrap.getApplication())
    private var publicConfigPath: String? = null // public folder
    private var privateConfigPath: String? = null // application private folder
    /**
     * True when the last load found data in the public file, and while it is set saveConfig also
     * writes there. It is cleared by a clear-login save and when a public config fails validation.
     */
    private var usingPublicConfig: Boolean = false
    /**
     * Set once persistSession has copied the private file to the public path, so that copy runs at
     * most once until saveConfig(true) resets it.
     */
    private var migratedPublicConfig: Boolean = false

    private var gson: Gson? = null
    /**
     * Milliseconds of the last clear. loadSession skips any clear that comes within 60 seconds of
     * it.
     */
    private var lastClearTime: Long = 0
    /**
     * The external-login request still in flight, or null. Both of its callbacks reset it, and
     * externalLogin uses it together with lastProvider to decide whether to cancel or keep it.
     */
    private var loginCall: Task? = null

    private var lock: Any = Any()

    /**
     * Returned by getUserId, and so passed to MySetting.getServerUrl to pick the login server.
     */
    var region = "cn"

    /**
     * Runs on first use of the object, after the fields above, so the saved sign-in is loaded
     * before any member is reached.
     */
    init {
        initConfig()
    }

    fun externalLogin(data: TYExternalLoginData,
                      callback: HttpManage.ProgressCallback<TYUserPublicInfo>?
    ): Task? {
        AppLog.error(ChineseLoginHelper.getTag(), data.provider + "," + data.userNick);
        // Only non-anonymous providers get deviceId written into anonymousUserId, and this happens
        // before the copy below is taken.
        var isAnonymousProvider = data.provider == "deviceanonymous"
        if (!isAnonymousProvider) {
            data.anonymousUserId = deviceId
        }
        // This clone is what gets saved as externalLoginData on success, so fetchUserInfo can
        // replay the login later with anonymousUserId included.
        val externalLogin = data.clone()
        val typeLogin2JsonCallback = object : TypeToken<TYLoginReturnDataWithIntGender>() {

        }.type
        // The provider is appended directly, so provider "abc" gives
        // "api/Account/MyExternalLoginabc".
        var url = "api/Account/MyExternalLogin"+data.provider
        // With a request still pending, a pending anonymous request is cancelled in favour of a
        // real provider. A different real provider also cancels it. Anonymous after anonymous, or
        // the same provider again, leaves the old request running while a new one starts.
        if(loginCall!=null) {
            if(lastProvider=="deviceanonymous"){
                if(!isAnonymousProvider){
                    AppLog.error(
                            ChineseLoginHelper.getTag(),
                            "prev login http is anony,current is not:" + data.provider + ",so cancel the prev one"
                    );
                    loginCall?.cancel()
                    loginCall=null
                }
            } else if(isAnonymousProvider) {
                AppLog.error(ChineseLoginHelper.getTag(), "prev login:" + lastProvider + " current is deviceanonymous,so use the prev");
                // The anonymous body is posted to the pending provider's URL. lastProvider still
                // becomes deviceanonymous below, so a later real provider cancels this request
                // through the first branch.
                url = "api/Account/MyExternalLogin"+lastProvider;
            }else if(lastProvider !=data.provider) {
                AppLog.error(ChineseLoginHelper.getTag(), "cancel prev login:" + lastProvider + ",continue current login:" + data.provider)
                loginCall?.cancel()
                loginCall=null
            } else {
                AppLog.error(ChineseLoginHelper.getTag(), "current provide:" + data.provider + " is same with previous,so contine")
            }
        }

        // Recorded before posting, so the next call compares against this provider even while the
        // request is still pending.
        lastProvider=data.provider
        loginCall= HttpManage.getInstance().postRaw(
                url, "api/Account/MyExternalLogin", data,
                typeLogin2JsonCallback, object : HttpManage.JsonCallback<TYLoginReturnDataWithIntGender> {
            // A failed attempt wipes any stored sign-in and both saved files, not just this
            // attempt. It then reports Fail with the server status converted to an exception when
            // one is present.
            override fun onFail(res: TYJsonStatusRes?) {
                loginCall=null
                clearLogin()
                callback?.onError(HttpManage.eTYNetworkStatus.Fail, res?.toException() ?: Exception("server return null"));
            }

            override fun onSuccess(res: TYLoginReturnDataWithIntGender?) {
               // Cleared first so that a later externalLogin sees no pending request.
               loginCall=null
                if (res != null) {
                    val loginData=res.toLoginReturnData()
                    // The config is created if missing and then filled under the lock the readers
                    // use. isAnonymous, getToken and getUserInfo therefore see either the whole
                    // login or none of it.
                    synchronized(getLock()) {
                        if(getConfig()==null){
                            setConfig(TYHttpConfig())
                        }
                        val temp=getConfig()!!
                        temp.loginData=loginData
                        // saveConfig writes only when this is false, so anonymous logins stay in
                        // memory only.
                        temp.isAnonymousLogin = isAnonymousProvider

                        temp.userNick = loginData.userName
                        temp.userPic = res.userPic
                        temp.externalLoginData=externalLogin
                        // saveConfig takes the same lock again, which works because JVM monitors
                        // are reentrant.
                        saveConfig(false)
                    }
                    AppLog.error(
                            ChineseLoginHelper.getTag(),
                            "login success,id:%s,isanony:%s,username:%s",
                            loginData.userId,
                            isAnonymousProvider,
                            loginData.userName
                    )

                    if (callback != null) {
                        callback.onSuccess(TYUserPublicInfo(loginData));
                    }
                } else {
                    AppLog.error(
                            ChineseLoginHelper.getTag(),
                            "login server return null"
                    )
                    callback?.onError(HttpManage.eTYNetworkStatus.Fail, Exception("server return null"))
                }
            }

        }
        );
        return loginCall;
    }

    /**
     * Built lazily on first use. The date format applies when config is serialised and parsed.
     */
    private fun getGson(): Gson {
        if (gson != null) {
            return gson!!
        }

        gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss zzz").create();
        return gson!!
    }

    fun hasConfig():Boolean{
        synchronized(lock) {
            return config != null
        }
    }
    /**
     * Reads the public file first and falls back to the private one. It then decrypts with the
     * NativeMethods key and parses JSON, keeping the result only if isConfigValid passes and
     * externalLoginData is present. Otherwise config ends up null, and any exception is logged and
     * swallowed.
     */
    fun loadConfig(){
        initPaths()

            try {
                AppLog.error(ChineseLoginHelper.getTag(), "try to load public config from :%s", publicConfigPath)
                synchronized(lock) {
                    val gson = getGson()
                    var data = FileUtils.readFileBytesSafe(publicConfigPath)
                    // An empty file counts as missing.
                    if (data != null && data.size >= 1) {
                        usingPublicConfig = true
                    } else {
                        AppLog.error(ChineseLoginHelper.getTag(), "public data is null,try to load private data:%s", privateConfigPath)
                        data = FileUtils.readFileBytesSafe(privateConfigPath)
                        if(data == null || data.size<1){
                            AppLog.error(ChineseLoginHelper.getTag(), "pivate data is null")
                            // Returning here leaves config untouched, so initConfig builds a fresh
                            // one.
                            return;
                        }
                        usingPublicConfig = false
                    }
                    val keyBytes = data
                    val s = String(keyBytes, charset("UTF-8"))
                    val temp=NativeMethods.getPassword()
                    val s2: String = CipherHelper.decrypt(temp, s)
                    config = gson.fromJson(s2, TYHttpConfig::class.java)
                    // An invalid public file is deleted, so the next load falls back to the
                    // private file. An invalid private file is kept but ignored.
                    if (!isConfigValid(config)) {
                        config = null
                        if (usingPublicConfig) {
                            FileUtils.deleteFile(publicConfigPath)
                            usingPublicConfig = false
                        }
                    }
                    if(config!=null){
                        // A config without externalLoginData is dropped too, so a restored config
                        // always carries the data fetchUserInfo replays.
                        if(config!!.externalLoginData!=null) {
                            AppLog.error(ChineseLoginHelper.getTag(), "use saved httpconfig,id:%s,isanony:%s,username:%s", config?.externalLoginData?.userId, config?.isAnonymousLogin, config?.externalLoginData?.userNick);
                        }else{
                            config=null
                        }

                    }else{
                        config=null
                    }
                }
            }catch (ex:Exception){
                AppLog.errorWithThrowable(ChineseLoginHelper.getTag(), ex)
            }
    }
    /**
     * get the login server value
     */
    fun getLoginServer(): String? {
        // Depends on region through getUserId.
        return MySetting.getInstance().getServerUrl(getUserId())
    }

    /**
     * Rejects a config saved for a different login server or device id. TextUtils.equals treats
     * two nulls as equal, so a missing value on both sides passes.
     */
    private fun isConfigValid(config: TYHttpConfig?):Boolean{
        if(config==null){
            return false
        }
        if (!TextUtils.equals(config.loginServer, getLoginServer())) {
            AppLog.error(
                    ChineseLoginHelper.getTag(),
                    "config url:%s not equal to current:%s",config.loginServer,
                    getLoginServer()
            )
            return false
        }
        if(!TextUtils.equals(config.deviceId,deviceId)){
            AppLog.error(
                    ChineseLoginHelper.getTag(),
                    "device id is not equal"
            )
            return false
        }
        return true
    }
    /**
     * Provider of the latest externalLogin call, consulted for the next call only while loginCall
     * is pending.
     */
    var lastProvider=""

    /**
     * writes the encrypted config of a non-anonymous login to the private file,
     * and to the public file while that one is in use,
     * or deletes the private file when clearlogin is set
     */
    fun saveConfig(clearlogin:Boolean) {
        initPaths()
        try {
            synchronized(lock) {
                if (clearlogin) {
                    // Resetting both flags lets persistSession attempt its copy again.
                    usingPublicConfig = false
                    migratedPublicConfig = false
                    AppLog.error(ChineseLoginHelper.getTag(), "clear login on save ")
                    // Only the private file is deleted here. clearLogin removes the public one
                    // separately, while loadSession does not.
                    FileUtils.deleteFile(privateConfigPath)
                } else {
                    if (config?.isAnonymousLogin == false) {
                        // Stamping deviceId before serialising lets isConfigValid accept the file
                        // on this device later.
                        config?.deviceId=deviceId
                        val json = getGson().toJson(config)
                        if (json != null && json.length>0) {
                            val temp = NativeMethods.getPassword()
                            val encrypt = CipherHelper.encrypt(temp, json)
                            AppLog.error(ChineseLoginHelper.getTag(), "save to fullpath:%s", privateConfigPath)
                            val bytes = encrypt!!.toByteArray(charset("UTF-8"))
                            FileUtils.writeBytesToFile(privateConfigPath, bytes)
                            // The public copy is refreshed only when the current config was loaded
                            // from it. Otherwise persistSession creates that copy.
                            if (usingPublicConfig) {
                                FileUtils.writeBytesToFile(publicConfigPath, bytes)
                            }
                        }
                    }
                }
            }
        }catch (ex:Exception){
            // Write failures are only logged, and the in-memory config keeps its values.
            AppLog.error(ChineseLoginHelper.getTag(),
                    "saveHttpConfig: failed to write config:"+privateConfigPath)
            AppLog.errorWithThrowable(ChineseLoginHelper.getTag(), ex)
        }
    }
    /**
     * Empties the sign-in fields rather than dropping config, so loginServer survives. It marks
     * the config anonymous, then deletes the private file via saveConfig(true) and the public file
     * directly. Unlike loadSession it always runs, and its lastClearTime stamp suppresses any
     * loadSession clear within the next minute.
     */
    private fun clearLogin(){
        AppLog.error(ChineseLoginHelper.getTag(), "clear login on clear ")
        synchronized(lock) {
            lastClearTime = System.currentTimeMillis()
            if (config != null) {
                config?.loginData = null;
                config?.isAnonymousLogin = true;
                config?.userNick = null;
                config?.userPic = null;
                config?.externalLoginData=null
            }
        }
        saveConfig(true)
        FileUtils.deleteFile(publicConfigPath)
    }

    /**
     * Computes both paths once, and a non-null publicConfigPath marks them as already set.
     */
    private fun initPaths() {
        if (publicConfigPath != null) return
        this.publicConfigPath = FileUtils.joinFilePath(FileUtils.getSaveDir(AppBootstrap.getApplication()), "cc2")
        this.privateConfigPath = FileUtils.joinFilePath(FileUtils.getNamedDir("setting", AppBootstrap.getApplication()).getAbsolutePath(), "cc_1")
    }

    private fun getConfig(): TYHttpConfig? {
        return config;
    }

    private fun getLock(): Any {
        return lock;
    }

    private fun setConfig(b1: TYHttpConfig?) {
        this.config=b1
    }

    /**
     * If nothing valid was loaded, starts with an empty config bound to the current login server.
     * hasConfig is then true unless a later loadConfig finds nothing.
     */
    private fun initConfig(){
        loadConfig()
        if(config==null){
            config= TYHttpConfig()
            config?.loginServer=getLoginServer()
        }
    }

    override fun isAnonymous():Boolean{
        synchronized(lock){
            // Having no config at all counts as not anonymous.
            if(config==null){
                return false
            }else{
                return config!!.isAnonymousLogin
            }
        }
    }

    private fun notifyNeedLogin(callback: HttpManage.ProgressCallback<TYUserPublicInfo>?){
        callback?.onError(HttpManage.eTYNetworkStatus.NeedLogin,Exception("need login"))
    }

    private fun notifyLoginSuccess(callback: HttpManage.ProgressCallback<TYUserPublicInfo>,data:TYLoginReturnData){
        var info= TYUserPublicInfo(data);
        callback.onSuccess(info)
    }

    override fun setRequestHeaders(headers: MutableMap<String, String>) {
        // Adds Authorization as token_type, a space, then access_token. For example, "Bearer" and
        // "abc" give "Bearer abc". Nothing is added when the token is missing or empty.
        if(config?.loginData?.access_token!=null&&config?.loginData?.access_token!!.length>0){
            headers.put("Authorization", String.format("%s %s", config?.loginData?.token_type, config?.loginData?.access_token))
        }
    }

    /**
     * Clears the stored sign-in like clearLogin, but only the private file is deleted. A call 30
     * 000 ms after the previous clear returns with nothing changed.
     */
    override fun loadSession() {
        AppLog.error(ChineseLoginHelper.getTag(), "clear login on clear 401 ")
        synchronized(lock) {
            // clear at most once per minute
            if (System.currentTimeMillis() - lastClearTime < 60 * 1000) {
                return
            }

            // Stamped before clearing, so a second caller waiting on the lock finds it recent and
            // returns early.
            lastClearTime = System.currentTimeMillis();

            if (config!=null) {
                config!!.loginData = null;
                config!!.isAnonymousLogin = true;
                config!!.userNick = null;
                config!!.userPic = null;
                config!!.externalLoginData=null;
            }
        }
        saveConfig(true);
    }


    /**
     * Signs out by tracking the logout action and clearing the sign-in and both files. UserLogOff
     * is posted only after the state is gone.
     */
    override fun refreshSession() {
        AppLog.error(ChineseLoginHelper.getTag(), "clear login on logoff ")
        AnalyticsTracker2.trackPageAction("account", "logout")
        clearLogin();

        EventBus.post("UserLogOff", null)
    }

    override fun isLoggedIn(): Boolean {
        return !hasConfig()||isAnonymous()
    }

    /**
     * Returns region, which getLoginServer passes to MySetting.getServerUrl.
     */
    override fun getUserId(): String {
        return region
    }

    /**
     * Yields loginData.userId through getUserId2, or null when config or loginData is missing.
     */
    override fun getToken(): String? {
        return getUserId2()
    }

    private fun getUserId2(): String? {
        synchronized(lock){
            if(config!=null&&config?.loginData!=null){
                return config?.loginData?.userId
            }else{
                return null
            }
        }
    }

    override fun persistSession() {
        // copy the private config to the public folder once
        if(!usingPublicConfig&&!migratedPublicConfig){
                // Offline mode returns without setting migratedPublicConfig, so a later call tries
                // again.
                if(DeviceUtils.isOfflineMode()){
                    return
                }
            try{
                // The old public file goes first so the copy fully replaces it. On failure
                // migratedPublicConfig stays false and the next call retries.
                FileUtils.deleteFile(publicConfigPath)
                FileUtils.copyFile(File(privateConfigPath), File(publicConfigPath))
                migratedPublicConfig=true;
            }catch (ex:Exception){
                AppLog.errorWithThrowable(ChineseLoginHelper.getTag(), ex);
            }}
    }

    /**
     * With a stored access token, reports success on the UI thread and returns null. Otherwise,
     * saved externalLoginData with an accessToken is replayed through externalLogin and that task
     * is returned. Failing both, NeedLogin is reported on the UI thread.
     */
    override fun fetchUserInfo(callbakc: HttpManage.ProgressCallback<TYUserPublicInfo>): Task? {
        var externalLoginData:TYExternalLoginData? = null
        synchronized(lock) {
            if(config!=null&&config!!.loginData!=null&&!TextUtils.isEmpty(config?.loginData?.access_token)){
                AppLog.error(ChineseLoginHelper.getTag(),"no need to login")
                val loginData=config!!.loginData
                // The loginData reference is taken under the lock and handed to the UI-thread
                // callback.
                ThreadUtils.runOnUiThread{notifyLoginSuccess(callbakc,loginData)}
                return null
            }
            if(config!=null) {
                externalLoginData = config!!.externalLoginData
                AppLog.error(
                        ChineseLoginHelper.getTag(),
                        "use logindata"
                )
                if(externalLoginData!=null) {
                    if (TextUtils.isEmpty(externalLoginData?.accessToken)) {
                        AppLog.error(
                                ChineseLoginHelper.getTag(),
                                "access token is null"
                        )
                        // Data without an accessToken cannot be replayed, so the call falls
                        // through to NeedLogin.
                        externalLoginData = null
                    }
                }
            }
        }
        // externalLogin runs outside the lock, and its success handler takes the lock again to
        // store the result.
        if(externalLoginData!=null){
            return externalLogin(externalLoginData as TYExternalLoginData,object : HttpManage.ProgressCallback<TYUserPublicInfo> {
                override fun onSuccess(res: TYUserPublicInfo?) {
                    callbakc?.onSuccess(res)
                }

                override fun onError(status: HttpManage.eTYNetworkStatus?, ex: Exception?) {
                    callbakc.onError(status, ex)
                }

                override fun onProgress3(key: String?, progress: Long, total: Long) {
                }

            })
        }
        ThreadUtils.runOnUiThread{notifyNeedLogin(callbakc)}
        return null
    }

    /**
     * Builds a new TYUserPublicInfo from loginData on every call, or returns null when nothing is
     * stored.
     */
    override fun getUserInfo(): TYUserPublicInfo? {
        synchronized(lock) {
            if (config == null) {
                return null;

            }
            if(config?.loginData == null) {
                return null
            }
            return TYUserPublicInfo(config!!.loginData)
        }
    }

    override fun reset() {

    }


    override fun updateUserInfo(userInfo: TYUserPublicInfo, updatefields: String, callback: EmojiDataLayer.ResultListener<MyHttpReturnValue<Boolean>>): Task? {
        // Passes the server update to ThirdPartyAccountManager.updateUserInfo and returns its
        // task.
        return ThirdPartyAccountManager.updateUserInfo(userInfo,updatefields,callback)
    }

    /** Keeps a profile that the server accepted in the saved sign-in, which getUserInfo reads. */
    fun applyUserInfo(userInfo: TYUserPublicInfo) {
        synchronized(lock) {
            // Without a stored loginData nothing changes and nothing is saved.
            val data = config?.loginData ?: return
            data.userName = userInfo.nickName
            data.gender = userInfo.gender
            data.userPic = userInfo.userImageUrl
            data.userNotice = userInfo.userNotice
            data.userqqgroup = userInfo.userqqgroup
        }
        // Saved outside the lock. saveConfig writes only for non-anonymous configs.
        saveConfig(false)
    }
}
