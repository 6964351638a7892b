/*
 * Caches the goods and membership status of the signed-in user and refreshes it over HTTP. The
 * cache has two levels: an in-memory Hashtable in front of MySetting byte storage, with the raw
 * JSON reply kept beside it under a "rawdata:" key. Reads go through readVipStatus, which falls
 * back from memory to storage. Writes go through updateGoodsStatus and cacheVipStatus, which also
 * record a per-verifyId query time and post "GoodsUpdated". queryGoodsStatus uses that query time
 * and a force flag to choose between the cache and "api/goods/status1". Master and apprentice
 * relations are cached per user under "<userId>:userrelation", and network results are handed to
 * caller callbacks on the UI thread through ThreadUtils.
 */
package receive;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.UiThread;


import app.lorrelin.EventBus;
import app.lorrelin.MySetting;

import com.google.gson.reflect.TypeToken;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.data.UserRelationsData;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.natives.NativeMethods;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.SerializationUtils;
import com.elrirel.utils.ThreadUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import layout.user.ApprenticeItem;
import layout.user.UserVipStatus;
import layout.user.goods.VipUpgradeResponse;

/**
 * 会员查询与缓存仓库（VIP、商品状态、师徒关系相关）
 */
public class VipRepository {
    /**
     * Maps a verifyId to the millis of its last status query or update. HashMap is not
     * thread-safe, so every access synchronizes on the map itself. queryGoodsStatus only checks
     * whether an entry exists, not how old it is. Keys are bare verifyIds, unlike the
     * user-prefixed keys from goodsStatusKey.
     */
    public static Map<String, Long> queryTimestamps = new HashMap<>();

    /** Loads the membership status at start: the cached one, else a background query. */
    public static void init() {
        getMembershipStatus();
    }

    /**
     * Called both just before a status request is sent and again after a status is stored, so an
     * entry exists while the request is still in flight.
     */
    public static void recordQueryTime(String verifyId) {
        synchronized (queryTimestamps) {
            queryTimestamps.put(verifyId, System.currentTimeMillis());
        }
    }

    /**
     * One throttle shared by the login toast and the VIP toast. It is set inside the UI runnable,
     * so the 5-second window starts when a toast is actually shown, not when it was requested.
     */
    public static long lastRemindTime = 0;

    /**
     * Guard for VIP-only features: it returns normally only for a signed-in member and otherwise
     * throws IllegalStateException, so callers must catch it. Example: a toast shown at t=0 and a
     * call at t=3000 ms gives 3000 < 5000, so it throws without a toast; at t=6000 a toast is
     * shown again. hasMembership returns false while nothing is cached yet, so the first check can
     * fail even for a member.
     */
    public static void requireVipAccess(Context context) {
        if (EmojiDataLayer.getInstance().isAnonymous()) {
            // 5 秒内不重复提示
            if (System.currentTimeMillis() - lastRemindTime < 5 * 1000) {
                throw new IllegalStateException("not login");
            }
            // The toast is only scheduled here, and the exception below is thrown right away, so
            // the caller sees the exception before the toast appears.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastRemindTime = System.currentTimeMillis();
                    Toast toast = Toast.makeText(AppBootstrap.getCurrentActivity(), R.string.login_remind, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Only the anonymous branch posts "NeedLogin"; the non-member branch below
                    // shows its toast and nothing else.
                    EventBus.post("NeedLogin", null);
                }
            });
            throw new IllegalStateException("not login");
        }
        if (!hasMembership()) {
            if (System.currentTimeMillis() - lastRemindTime < 5 * 1000) {
                throw new IllegalStateException("not vip");
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastRemindTime = System.currentTimeMillis();
                    Toast toast = Toast.makeText(AppBootstrap.getCurrentActivity(), R.string.vip_remind, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            throw new IllegalStateException("not vip");
        }
    }

    /**
     * Sends a purchase when isBuyMode is true and an upgrade otherwise. verifyId is not sent; it
     * only picks the cache key under which the returned status is stored.
     */
    public static void buyGoods(String goodsResid, String verifyId, String whoPromote, boolean isBuyMode, ResultCallback<MyHttpReturnValue<UserVipStatus>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("goodresid", goodsResid);
        params.put("mode", isBuyMode ? "buy" : "upgrade");
        params.put("whopromote", whoPromote);

        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
        // MyHttpReturnValue<UserVipStatus> rather than a raw map.
        Type type = new TypeToken<MyHttpReturnValue<UserVipStatus>>() {
        }.getType();
        HttpManage.getInstance().getKeyedJson("api/goods/buy3", params, type, new HttpManage.KeyedJsonCallback<MyHttpReturnValue<UserVipStatus>>() {
            @Override
            public void onSuccess(final MyHttpReturnValue<UserVipStatus> result, String rawData) {
                // The status is written to the cache before the callback runs, so code reacting to
                // the callback or to "GoodsUpdated" reads the new status.
                if (result.value != null) {
                    updateGoodsStatus(verifyId, result.value, rawData);
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFail(final TYJsonStatusRes status) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(status);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a worker thread and passes an empty callback, so its only effects are the cache
     * update and the "GoodsUpdated" event. Because the fetch is not forced, a valid cache with a
     * recorded query time sends no request at all.
     */
    public static void refreshVipStatus() {
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                AppLog.error("UserDataLayer", "check vip status");
                if (EmojiDataLayer.getInstance().isAnonymous()) {
                    AppLog.error("UserDataLayer", "not login,so just quit on vip check");
                    return;
                }
                TYUserPublicInfo userPublicInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
                if (userPublicInfo == null || TextUtils.isEmpty(userPublicInfo.userId)) {
                    AppLog.error("UserDataLayer", "userId is null for vip check");
                    return;
                }

                fetchMembershipStatus(false, new ResultCallback<MyHttpReturnValue<UserVipStatus>>() {
                    @Override
                    public void onSuccess(MyHttpReturnValue<UserVipStatus> result) {
                    }

                    @Override
                    public void onFail(TYJsonStatusRes status) {
                    }
                });
            }
        });
    }

    /**
     * Pages the apprentice list through from and count; for example from=20 and count=10 are sent
     * as the strings "20" and "10". Replies are not cached and go straight to the callback on the
     * UI thread.
     */
    public static void fetchApprentices(boolean useCache, String masterId, int from, int count, ResultCallback<MyHttpReturnValue<List<ApprenticeItem>>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("from", Integer.toString(from));
        params.put("count", Integer.toString(count));

        Type type = new TypeToken<MyHttpReturnValue<List<ApprenticeItem>>>() {
        }.getType();
        HttpManage.getInstance().getJsonWithParams("api/useraccount/apprenticelist", params, type, new HttpManage.JsonCallback<MyHttpReturnValue<List<ApprenticeItem>>>() {
            @Override
            public void onSuccess(final MyHttpReturnValue<List<ApprenticeItem>> result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFail(final TYJsonStatusRes status) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(status);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the cache only and starts no network query. A missing status and a read error both
     * give null.
     */
    public static UserVipStatus readCachedVipStatus(String verifyId) {
        try {
            String key = goodsStatusKey(verifyId);
            UserVipStatus readStatus = readVipStatus(key);
            if (readStatus != null) {
                return readStatus;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("UserDataLayer", e);
            return null;
        }
        return null;
    }

    /**
     * Answers synchronously from the cache. On a miss it starts a non-forced background query and
     * returns null at once; the fetched status lands in the cache later and is announced by
     * "GoodsUpdated". A status loaded from storage is returned even when isValid() is false.
     */
    public static UserVipStatus getVipStatus(String verifyId) {
        String key = goodsStatusKey(verifyId);
        try {
            UserVipStatus readStatus = readVipStatus(key);
            if (readStatus != null) {
                return readStatus;
            }
            queryGoodsStatus(verifyId, false, new ResultCallback<MyHttpReturnValue<UserVipStatus>>() {
                @Override
                public void onSuccess(MyHttpReturnValue<UserVipStatus> result) {
                }

                @Override
                public void onFail(TYJsonStatusRes status) {
                }
            });
            return null;
        } catch (Exception e) {
            AppLog.errorWithThrowable("UserDataLayer", e);
            return null;
        }
    }

    /**
     * The callback fires at most once. With a cache it gets the cached copy, and the fresh network
     * data arrives only through the sticky "UserRelationArriveFromNetWork" event. Without a cache
     * it gets the network success or failure.
     */
    public static void fetchUserRelations(final String userId, final ResultCallback<MyHttpReturnValue<UserRelationsData>> callback) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                boolean hasCached = false;
                // Uses the same key format as saveUserRelations and loadUserRelations, so all
                // three share one entry per user.
                String key = userId + ":userrelation";
                byte[] data = MySetting.getInstance().getBytes(key);
                if (data != null && data.length > 0) {
                    try {
                        // A deserialization error is logged and treated as no cache, so the
                        // network result then goes to the callback.
                        UserRelationsData relations = (UserRelationsData) SerializationUtils.fromBytes(data);
                        if (relations != null) {
                            hasCached = true;
                            final MyHttpReturnValue<UserRelationsData> cachedCopy = new MyHttpReturnValue<>();
                            cachedCopy.value = relations;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(cachedCopy);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("UserDataLayer", e);
                    }
                }

                Type type = new TypeToken<MyHttpReturnValue<UserRelationsData>>() {
                }.getType();
                // An effectively final copy is needed so the anonymous callback can capture the
                // flag.
                final boolean cachedFinal = hasCached;
                HttpManage.getInstance().getJson("api/useraccount/userrelations", type, new HttpManage.JsonCallback<MyHttpReturnValue<UserRelationsData>>() {
                    @Override
                    public void onSuccess(final MyHttpReturnValue<UserRelationsData> result) {
                        if (result.isOk() && result.value != null) {
                            saveUserRelations(userId, result.value);
                        }
                        if (!cachedFinal) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }
                                }
                            });
                        } else if (result.isOk()) {
                            // Sticky posting keeps the last value for subscribers that register
                            // after it arrives. The bytes are then written again under the same
                            // key.
                            EventBus.postSticky("UserRelationArriveFromNetWork", result.value);
                            byte[] data = SerializationUtils.toBytes(result.value);
                            MySetting.getInstance().putBytes(key, data);
                        }
                    }

                    @Override
                    public void onFail(final TYJsonStatusRes status) {
                        // Once the cached copy has been delivered, a network failure is dropped
                        // without notifying anyone.
                        if (!cachedFinal) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFail(status);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Membership is the goods status stored under the fixed verifyId "membershipverifyid".
     */
    public static void fetchMembershipStatus(boolean forceRefresh, ResultCallback<MyHttpReturnValue<UserVipStatus>> callback) {
        queryGoodsStatus("membershipverifyid", forceRefresh, callback);
    }

    /**
     * Synchronous and nullable; a cache miss starts a background query, as in getVipStatus.
     */
    public static UserVipStatus getMembershipStatus() {
        return getVipStatus("membershipverifyid");
    }

    /**
     * Hops to a background thread before the request. Replies are not cached.
     */
    public static void fetchVipUpgradeList(ResultCallback<MyHttpReturnValue<VipUpgradeResponse>> callback) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Type type = new TypeToken<MyHttpReturnValue<VipUpgradeResponse>>() {
                }.getType();
                HttpManage.getInstance().getJson("api/goods/vipupgradelist", type, new HttpManage.JsonCallback<MyHttpReturnValue<VipUpgradeResponse>>() {
                    @Override
                    public void onSuccess(final MyHttpReturnValue<VipUpgradeResponse> result) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final TYJsonStatusRes status) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(status);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Decision trace: an anonymous user gets onFail with a need-login status. A valid cache
     * without force gets onSuccess from the cache and returns if a query time exists; otherwise it
     * goes on to the network, so onSuccess can arrive twice. Example: after a restart the storage
     * holds a valid status but queryTimestamps is empty, so the cache is delivered and then
     * refetched, while a second call stops at the cache. With force, or with no valid cache, only
     * the network result is delivered. callback is not null-checked on the first two paths, so
     * callers pass a non-null one.
     */
    public static void queryGoodsStatus(final String verifyId, final boolean force, final ResultCallback<MyHttpReturnValue<UserVipStatus>> callback) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // This object serves the anonymous and cached paths only; the network callbacks
                // below shadow it with their own result parameter.
                final MyHttpReturnValue<UserVipStatus> result = new MyHttpReturnValue<>();
                if (EmojiDataLayer.getInstance().isAnonymous()) {
                    result.setNeedLogin();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(result);
                        }
                    });
                    return;
                }

                boolean hasValidCache = false;
                UserVipStatus cachedStatus = readVipStatus(goodsStatusKey(verifyId));
                // Read before recordQueryTime below, so it shows whether an earlier query happened
                // rather than this one.
                final Long queryTime = getQueryTime(verifyId);
                if (cachedStatus != null && cachedStatus.isValid()) {
                    hasValidCache = true;
                }
                if (hasValidCache && !force) {
                    result.value = cachedStatus;
                    result.setStatusOK();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                    if (queryTime != null) {
                        return;
                    }
                }

                // Recording before the request means a concurrent call for the same id that finds
                // a valid cache stops at the cache instead of sending a second request.
                recordQueryTime(verifyId);
                Map<String, String> params = new HashMap<>();
                params.put("verifyResid", verifyId);
                // Sends "1" or "0" depending on MySetting.isChannelEnabled().
                params.put("channel", MySetting.isChannelEnabled() ? "1" : "0");
                Type type = new TypeToken<MyHttpReturnValue<UserVipStatus>>() {
                }.getType();
                HttpManage.getInstance().getKeyedJson("api/goods/status1", params, type, new HttpManage.KeyedJsonCallback<MyHttpReturnValue<UserVipStatus>>() {
                    @Override
                    public void onSuccess(final MyHttpReturnValue<UserVipStatus> result, String rawData) {
                        AppLog.error("UserDataLayer", "query good succeed,goodid:%s,status:%s", verifyId, result);
                        // Storing needs a non-null, OK reply with a value; the cache is updated
                        // before the callback.
                        if (result != null && result.isOk() && result.value != null) {
                            updateGoodsStatus(verifyId, result.value, rawData);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }
                                }
                            });
                        } else {
                            // Any other reply becomes a failure status copying statuscode,
                            // statusdesc and ver, and a null reply becomes an InternalError
                            // status, so onFail receives a non-null status in both cases.
                            TYJsonStatusRes status;
                            if (result != null) {
                                status = new TYJsonStatusRes();
                                status.statuscode = result.statuscode;
                                status.statusdesc = result.statusdesc;
                                status.ver = result.ver;
                            } else {
                                status = TYJsonStatusRes.fromeTYNetworkStatus(HttpManage.eTYNetworkStatus.InternalError);
                            }
                            final TYJsonStatusRes statusCopy = status;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFail(statusCopy);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(final TYJsonStatusRes status) {
                        AppLog.error("UserDataLayer", "query good fail,goodid:%s,status:%s", verifyId, status);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(status);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Reads the stored relations of the current user without touching the network. An empty user
     * id or a deserialization error gives null.
     */
    public static UserRelationsData loadUserRelations() {
        String userId = EmojiDataLayer.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        String key = userId + ":userrelation";
        UserRelationsData result = null;
        try {
            byte[] bytes = MySetting.getInstance().getBytes(key);
            result = (UserRelationsData) SerializationUtils.fromBytes(bytes);
        } catch (Exception e) {
            AppLog.errorWithThrowable("UserDataLayer", e);
            return null;
        }
        return result;
    }

    /**
     * There is no catch here, so a serialization exception reaches the caller, which for the
     * network callbacks is the HTTP callback thread.
     */
    public static void saveUserRelations(String userId, UserRelationsData data) {
        String key = userId + ":userrelation";
        byte[] bytes = SerializationUtils.toBytes(data);
        MySetting.getInstance().putBytes(key, bytes);
    }

    /**
     * Order matters: memory, storage and raw JSON are written first, then the query time, then the
     * event. A subscriber to "GoodsUpdated" therefore reads the new status through readVipStatus.
     * The event payload is a map with "verifyid" and "status".
     */
    public static void updateGoodsStatus(String verifyId, UserVipStatus status, String rawData) {
        String key = goodsStatusKey(verifyId);
        cacheVipStatus(key, status, rawData);
        recordQueryTime(verifyId);
        Map<String, Object> data = new HashMap<>();
        data.put("verifyid", verifyId);
        data.put("status", status);
        if (TextUtils.equals(verifyId, "membershipverifyid") && status.isValid()) {
            // 会员状态有效时通知网络层
            HttpManage.getInstance().getSession().clear();
        }
        EventBus.post("GoodsUpdated", data);
    }

    /**
     * Unbinding sends an empty masterId to the same endpoint that bindMaster uses.
     */
    public static void unbindMaster(final ResultCallback<MyHttpReturnValue<UserRelationsData>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("masterId", "");
        // The user id is captured before the request, so the reply is saved under the user who
        // started it even if the current user changes meanwhile.
        final String userId = EmojiDataLayer.getInstance().getCurrentUserId();

        Type type = new TypeToken<MyHttpReturnValue<UserRelationsData>>() {
        }.getType();
        HttpManage.getInstance().getJsonWithParams("api/useraccount/connectmaster", params, type, new HttpManage.JsonCallback<MyHttpReturnValue<UserRelationsData>>() {
            @Override
            public void onSuccess(final MyHttpReturnValue<UserRelationsData> result) {
                if (result.isOk() && result.value != null) {
                    saveUserRelations(userId, result.value);
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFail(final TYJsonStatusRes status) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(status);
                        }
                    }
                });
            }
        });
    }

    /**
     * Prefixes the current user id so each user has separate cache entries. Example: user "u1"
     * with verifyId "membershipverifyid" gives "u1k_user_goodsstatus_membershipverifyid"; there is
     * no separator between the id and the literal.
     */
    public static String goodsStatusKey(String verifyId) {
        return EmojiDataLayer.getInstance().getCurrentUserId() + "k_user_goodsstatus_" + verifyId;
    }

    /**
     * Example: "u1k_user_goodsstatus_membershipverifyid" becomes
     * "rawdata:u1k_user_goodsstatus_membershipverifyid".
     */
    public static String rawDataKey(String key) {
        return String.format("rawdata:%s", key);
    }

    /**
     * Returns null when the id has not been queried or updated since start or since
     * clearQueryTimestamps.
     */
    public static Long getQueryTime(String verifyId) {
        synchronized (queryTimestamps) {
            return queryTimestamps.get(verifyId);
        }
    }

    /**
     * Also serves as the lock around the read-then-fill in readVipStatus and the write in
     * cacheVipStatus. Statuses loaded from storage are memoized only if valid, while
     * cacheVipStatus stores any non-null status.
     */
    public static Map<String, UserVipStatus> vipStatusCache = new Hashtable<>();

    /**
     * Checks memory first, then storage. Missing or empty bytes give null.
     */
    public static UserVipStatus readVipStatus(String statusKey) {
        synchronized (vipStatusCache) {
            UserVipStatus status = vipStatusCache.get(statusKey);
            if (status != null) {
                return status;
            }

            try {
                byte[] data = MySetting.getInstance().getBytes(statusKey);
                if (data != null && data.length > 0) {
                    status = (UserVipStatus) SerializationUtils.fromBytes(data);
                    // A valid stored status hands its raw JSON to native code and is memoized. An
                    // invalid one is still returned but not memoized, so it is read from storage
                    // again next time.
                    if (status != null && status.isValid()) {
                        String rawKey = rawDataKey(statusKey);
                        String statusJson = MySetting.getInstance().getString(rawKey);
                        // 把缓存的原始响应交给 native 层
                        NativeMethods.encodeHttpRequest("api/goods/status1", statusJson);
                        vipStatusCache.put(statusKey, status);
                    }
                    return status;
                }
            } catch (Exception e) {
                AppLog.error("UserDataLayer", "key:%s", statusKey);
                AppLog.errorWithThrowable("UserDataLayer", e);
                // The failing entry is removed, so a corrupt value fails once and not on every
                // later read; the rawdata entry is left in place.
                MySetting.getInstance().remove(statusKey);
            }
        }
        return null;
    }

    /**
     * A null status is ignored. Memory is updated before storage, so if serialization or the write
     * fails the in-memory status still holds for the life of the process. A null rawData leaves
     * any earlier raw string in place.
     */
    public static void cacheVipStatus(String key, UserVipStatus status, String rawData) {
        if (status == null) {
            return;
        }
        synchronized (vipStatusCache) {
            vipStatusCache.put(key, status);
            try {
                byte[] data = SerializationUtils.toBytes(status);
                MySetting.getInstance().putBytes(key, data);
                if (rawData != null) {
                    String rawKey = rawDataKey(key);
                    MySetting.getInstance().putString(rawKey, rawData);
                }
            } catch (Exception e) {
                AppLog.error("UserDataLayer", "put key:%s", key);
                AppLog.errorWithThrowable("UserDataLayer", e);
            }
        }
    }

    /**
     * After clearing, the next non-forced query for an id with a valid cache delivers the cache
     * and then also refetches.
     */
    public static void clearQueryTimestamps() {
        synchronized (queryTimestamps) {
            queryTimestamps.clear();
        }
    }

    /**
     * Reads the cache only. The test is validDays > 0, not UserVipStatus.isValid().
     */
    public static boolean hasCachedMembership() {
        return hasValidCachedVip("membershipverifyid");
    }

    public static boolean hasValidCachedVip(String verifyId) {
        UserVipStatus cached = readCachedVipStatus(verifyId);
        return cached != null && cached.validDays > 0;
    }

    /**
     * On a cache miss this starts a background query and returns false until the status arrives.
     */
    public static boolean hasMembership() {
        return hasValidVip("membershipverifyid");
    }

    public static boolean hasValidVip(String verifyId) {
        UserVipStatus current = getVipStatus(verifyId);
        return current != null && current.validDays > 0;
    }

    /**
     * If the stored relations already name a master, no request is sent. The same masterId gives
     * an OK result, and a different one gives a failed result with a localized message when an
     * activity exists. Both go through onSuccess, so callers must check result.isOk().
     */
    public static void bindMaster(final String masterId, final ResultCallback<MyHttpReturnValue<UserRelationsData>> callback) {
        UserRelationsData relations = loadUserRelations();
        final String userId;
        if (relations != null) {
            if (relations.masterPublicInfo != null && !TextUtils.isEmpty(relations.masterPublicInfo.userId)) {
                final MyHttpReturnValue<UserRelationsData> result = new MyHttpReturnValue<>();
                result.value = relations;
                if (TextUtils.equals(masterId, relations.masterPublicInfo.userId)) {
                    result.setStatusOK();
                } else {
                    result.setFail();
                    if (AppBootstrap.getCurrentActivity() != null) {
                        result.statusdesc = AppBootstrap.getCurrentActivity().getString(R.string.userdata_hasmaster_already);
                    }
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("masterId", masterId);
        // Captured before the request, like in unbindMaster, so the reply is saved under the user
        // who started the binding.
        userId = EmojiDataLayer.getInstance().getCurrentUserId();
        Type type = new TypeToken<MyHttpReturnValue<UserRelationsData>>() {
        }.getType();
        HttpManage.getInstance().getJsonWithParams("api/useraccount/connectmaster", params, type, new HttpManage.JsonCallback<MyHttpReturnValue<UserRelationsData>>() {
            @Override
            public void onSuccess(final MyHttpReturnValue<UserRelationsData> result) {
                if (result.isOk() && result.value != null) {
                    saveUserRelations(userId, result.value);
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFail(final TYJsonStatusRes status) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(status);
                        }
                    }
                });
            }
        });
    }

    @UiThread
    /** Gets a reply, or the status it failed with. */
    public interface ResponseCallback<T> {
        void onSuccess(T result);

        void onError(TYJsonStatusRes statusRes);
    }

    /**
     * The bound on T makes every reply carry a status code. onFail gets only the bare status. In
     * this class both methods are invoked on the UI thread.
     */
    public interface ResultCallback<T extends TYJsonStatusRes> {
        void onSuccess(final T result);

        void onFail(final TYJsonStatusRes status);
    }

    /**
     * Takes a listener type from the callback package, not the nested ResultCallback. It reports
     * true only when a membership reply has validDays > 0. Anonymous users, missing public info,
     * failures and exceptions all report false. fetchMembershipStatus can call onSuccess twice, so
     * the listener may receive two results.
     */
    public static void checkHasVip(final callback.ResultCallback<Boolean> listener) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (EmojiDataLayer.getInstance().isAnonymous()) {
                        AppLog.error("UserDataLayer", "is anony");
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onResult(false);
                                }
                            }
                        });
                        return;
                    }

                    TYUserPublicInfo userPublicInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
                    if (userPublicInfo == null) {
                        AppLog.error("UserDataLayer", "userPublicInfo is null");
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(false);
                            }
                        });
                        return;
                    }

                    // The catch covers only the synchronous part on this thread; the asynchronous
                    // membership callbacks run outside it.
                    fetchMembershipStatus(false, new ResultCallback<MyHttpReturnValue<UserVipStatus>>() {
                        @Override
                        public void onSuccess(final MyHttpReturnValue<UserVipStatus> result) {
                            // Uses the same validDays > 0 test as hasValidVip, so this agrees with
                            // hasMembership once the status is cached.
                            if (result.value != null && result.value.validDays > 0) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onResult(true);
                                        }
                                    }
                                });
                            } else {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onResult(false);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(TYJsonStatusRes status) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onResult(false);
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    AppLog.errorWithThrowable("UserDataLayer", e);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(false);
                        }
                    });
                }
            }
        });
    }
}
