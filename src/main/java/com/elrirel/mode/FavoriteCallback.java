/*
 * Handles the server reply to a favorite toggle sent by FavoriteTask. On both error and success it
 * first clears the pending operation that FavoriteTask registered for this resource and direction,
 * so a later toggle can send its own request. On a successful reply that carries an item, the
 * server's copy of the item is written into the favorites database.
 */
package com.elrirel.mode;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.orm.EmojiFavoriteItem;
import com.elrirel.network.HttpManage;

import java.util.ArrayList;

public class FavoriteCallback implements HttpManage.ProgressCallback<MyHttpReturnValue<MyEmojiItem>> {
    public final FavoriteTask favoriteTask;

    public FavoriteCallback(FavoriteTask favoriteTask) {
        this.favoriteTask = favoriteTask;
    }

    @Override
    public void onProgress3(String url, long downloadSize, long contentLength) {

    }

    /**
     * 请求网络错误
     *
     * @param status    网络层错误码
     * @param throwable 原始的错误异常
     */
    @Override
    public void onError(HttpManage.eTYNetworkStatus status, Exception throwable) {
        favoriteTask.dataLayer.removePendingOp(favoriteTask.item.resId, favoriteTask.isFavorite);
    }

    /**
     * 返回网络请求结果
     *
     * @param result 服务端反馈的请求结果
     */
    @Override
    public void onSuccess(MyHttpReturnValue<MyEmojiItem> result) {
        favoriteTask.dataLayer.removePendingOp(favoriteTask.item.resId, favoriteTask.isFavorite);
        // A null result, a non-ok status or a missing value leaves the database as FavoriteTask
        // wrote it, and only the pending operation is cleared.
        if (result != null && result.isOk() && result.value != null) {
            ArrayList<MyEmojiItem> list = new ArrayList<>();
            list.add(result.value);
            EmojiFavoriteItem.addItemIntoDB(list, true, false);
        }

    }
}
