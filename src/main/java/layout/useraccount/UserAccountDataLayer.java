/*
 * Wraps the app's HTTP helper for the wallet endpoints. Each public method builds a map of string
 * parameters and a target type, then hands both to request. request issues the call and posts the
 * outcome to the UI thread. There, a reply that is null or not ok goes to onFail exactly as a
 * transport failure does, so callers see a single failure path. queryBalance only adapts
 * getBalance to the ResponseCallback shape.
 */
package layout.useraccount;

import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import receive.VipRepository;

/**
 * The user's wallet on the app's server: balance, income and expense records, withdrawals. Every
 * answer reaches the callback on the UI thread; a reply whose status is not ok goes to onFail.
 */
public class UserAccountDataLayer {

    /** The balance in cents. */
    public static void getBalance(VipRepository.ResultCallback<MyHttpReturnValue<Long>> callback) {
        // The anonymous TypeToken subclass keeps the full generic type, so the reply is parsed as
        // MyHttpReturnValue<Long> rather than as a raw type.
        Type type = new TypeToken<MyHttpReturnValue<Long>>() {
        }.getType();
        request("api/useraccount/balance", new HashMap<>(), type, callback);
    }

    /** The balance in cents, for callers that take a ResponseCallback (a failed reply goes to onError). */
    public static void queryBalance(final VipRepository.ResponseCallback<MyHttpReturnValue<Long>> callback) {
        getBalance(new VipRepository.ResultCallback<MyHttpReturnValue<Long>>() {
            @Override
            public void onSuccess(MyHttpReturnValue<Long> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(TYJsonStatusRes status) {
                // Every failure of getBalance arrives here as onError, whether the server refused
                // or the call itself failed.
                callback.onError(status);
            }
        });
    }

    /** Asks to pay moneyByCent out to the Alipay account of realName. */
    public static void requestWithdraw(String account, String realName, long moneyByCent,
                                       VipRepository.ResultCallback<TYJsonStatusRes> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("realname", realName);
        // The amount goes as a decimal string of cents, so 12.50 is sent as "1250".
        params.put("money", Long.toString(moneyByCent));
        request("api/useraccount/withdraw", params, TYJsonStatusRes.class, callback);
    }

    /** One page of the wallet's records of the given account type, from index start. */
    public static void loadAccountRecords(boolean refresh, String accountType, int start, int count,
                                          VipRepository.ResultCallback<MyHttpReturnValue<List<AccountRecord>>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("accounttype", accountType);
        // start is an index, not a page number: with count 20, the second page uses start 20.
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        Type type = new TypeToken<MyHttpReturnValue<List<AccountRecord>>>() {
        }.getType();
        request("api/useraccount/accountrecords", params, type, callback);
    }

    /** One page of the user's withdrawals, from index start. */
    public static void loadWithdrawRecords(boolean refresh, String userId, int start, int count,
                                           VipRepository.ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        Type type = new TypeToken<MyHttpReturnValue<List<WithdrawRecord>>>() {
        }.getType();
        request("api/useraccount/withdrawrecords", params, type, callback);
    }

    private static <T extends TYJsonStatusRes> void request(String path, Map<String, String> params, Type type,
                                                            final VipRepository.ResultCallback<T> callback) {
        HttpManage.getInstance().getJsonWithParams(path, params, type, new HttpManage.JsonCallback<T>() {
            @Override
            public void onSuccess(final T result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is checked only at this point, so the request still runs
                        // when none is given.
                        if (callback == null) return;
                        if (result != null && result.isOk()) {
                            callback.onSuccess(result);
                        } else {
                            // result can be null here, and onFail then receives null.
                            callback.onFail(result);
                        }
                    }
                });
            }

            @Override
            public void onFail(final TYJsonStatusRes status) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure passes the helper's status through unchanged, on the
                        // UI thread like a reply.
                        if (callback != null) callback.onFail(status);
                    }
                });
            }
        });
    }
}
