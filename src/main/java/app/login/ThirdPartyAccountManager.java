/*
 * updateUserInfo posts the profile and, on an ok answer, applies it to LoginManager before
 * reporting to the listener. saveAvatar downloads a picture into the app's avatar folder and only
 * logs failures. Both return the Task that HttpManage gives for the request.
 */
package app.login;

import com.elrirel.AppBootstrap;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.discovery.Task;

/**
 * The signed-in account's own data on the server: saving changed profile fields, and keeping the
 * avatar a third-party sign-in brought with it.
 */
public class ThirdPartyAccountManager {
    private static final String TAG = "ThirdPartyAccount";
    /**
     * A shared instance for saveAvatar; updateUserInfo is static and needs none.
     */
    public static final ThirdPartyAccountManager instance = new ThirdPartyAccountManager();

    /**
     * Posts the user's profile with the names of the changed fields to api/useraccount/updateuserinfo;
     * the listener gets the server's answer.
     */
    public static Task updateUserInfo(TYUserPublicInfo userInfo, String updatefields, final EmojiDataLayer.ResultListener<MyHttpReturnValue<Boolean>> callback) {
        // The body carries the whole profile object plus the string of changed field names.
        Map<String, Object> body = new HashMap<>();
        body.put("userInfo", userInfo);
        body.put("updatefields", updatefields);
        Type type = new TypeToken<MyHttpReturnValue<Boolean>>() {}.getType();
        return HttpManage.getInstance().postRaw("api/useraccount/updateuserinfo", "useraccount.updateuserinfo", body, type,
                new HttpManage.JsonCallback<MyHttpReturnValue<Boolean>>() {
                    @Override
                    public void onSuccess(MyHttpReturnValue<Boolean> data) {
                        // LoginManager gets the new info only after an ok answer, and before the
                        // listener runs, even when no listener was given.
                        if (data != null && data.isOk()) {
                            LoginManager.INSTANCE.applyUserInfo(userInfo);
                        }
                        if (callback == null) {
                            return;
                        }
                        if (data != null && data.isOk()) {
                            callback.onFinish(data, 1);
                        } else {
                            // A null answer is reported with an exception made here; a non-ok
                            // answer supplies its own through toException.
                            callback.onFailed(HttpManage.eTYNetworkStatus.ServerReturnErrorCode,
                                    data == null ? new Exception("server return null") : data.toException(), 1);
                        }
                    }

                    @Override
                    public void onFail(TYJsonStatusRes status) {
                        if (callback != null) {
                            // A null status gives the listener a null exception; every path passes
                            // 1 as the last argument.
                            callback.onFailed(HttpManage.eTYNetworkStatus.Fail, status == null ? null : status.toException(), 1);
                        }
                    }
                });
    }

    /** Downloads the avatar at picUrl into the app's "avatars" folder as USERID.jpg. */
    public Task saveAvatar(String userId, String picUrl) {
        String dir = FileUtils.getNamedDir("avatars", AppBootstrap.getApplication()).getAbsolutePath();
        // The file is named after the user id, e.g. user 42 gives 42.jpg in the avatars folder.
        String path = FileUtils.joinFilePath(dir, userId + ".jpg");
        // The second argument always answers false; progress and completion are ignored, and only
        // errors are logged.
        return HttpManage.getInstance().downloadToFile(picUrl, () -> false, path, new HttpManage.DownloadCallback(path) {
            @Override
            public void onProgress3(String key, long progress, long total) {
            }

            @Override
            public void onError(HttpManage.eTYNetworkStatus status, Exception ex) {
                AppLog.error(TAG, "avatar download failed: %s", status);
            }

            @Override
            public void onComplete(String url, String saveFilePath, String fileName) {
            }
        });
    }
}
