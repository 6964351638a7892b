/*
 * Receives a purchase outcome: the new membership status, or a failure status.
 */
package app.receive;

import com.elrirel.data.TYJsonStatusRes;

import layout.user.UserVipStatus;

/**
 * 购物回调
 */
public interface PurchaseCallback {
    void onSuccess(UserVipStatus data); // 购买成功

    void onFailed(TYJsonStatusRes statusRes);
}
