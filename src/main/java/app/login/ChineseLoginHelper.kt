/*
 * Wraps LoginManager.externalLogin so a caller gets an EmojiDataLayer.ResultListener instead of a
 * progress callback. Progress is dropped and errors go to onFailed. On success the listener is
 * told first, then the "UserLogOn" event is posted, VIP status is refreshed and the login is
 * tracked with the provider and user id.
 */
package app.login

import app.discovery.Task
import app.lorrelin.AnalyticsTracker2
import app.lorrelin.EventBus
import receive.VipRepository
import com.elrirel.data.TYExternalLoginData
import com.elrirel.data.TYUserPublicInfo
import com.elrirel.mode.EmojiDataLayer
import com.elrirel.network.HttpManage

object ChineseLoginHelper{
    private val TAG = "ChineseLogin"
    fun getTag(): String? {
        return TAG
    }

    fun externalLoginWithCallback(data: TYExternalLoginData,
                                  callback: com.elrirel.mode.EmojiDataLayer.ResultListener<TYUserPublicInfo>
    ): Task? {
        var result = LoginManager.externalLogin(data,object :HttpManage.ProgressCallback<TYUserPublicInfo>{
            override fun onProgress3(key: String?, progress: Long, total: Long) {
            }

            override fun onError(status: HttpManage.eTYNetworkStatus?, ex: Exception?) {
                callback?.onFailed(status,ex,1)
            }

            override fun onSuccess(res: TYUserPublicInfo?) {
                callback?.onFinish(res, 1)
                EventBus.post("UserLogOn", null)
                VipRepository.refreshVipStatus()
                AnalyticsTracker2.login(data.provider, data.userId)
            }

        })
        // The task from LoginManager.externalLogin, which may be null as its declared type allows.
        return result
    }
}
