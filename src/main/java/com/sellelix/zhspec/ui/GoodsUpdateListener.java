/*
 * Reacts to the "GoodsUpdated" event that MyCustomFinishFragment registers it for, and updates
 * that fragment's remove-watermark button on the UI thread. Without membership and outside the
 * Play build, the button gets a BuyVipClickListener that points back to this listener; otherwise
 * the button is hidden.
 */
package com.sellelix.zhspec.ui;

import android.view.View;

import com.elrirel.utils.TaskRunner;

import receive.VipRepository;

import java.util.Map;

import app.lorrelin.EventBus;
import app.lorrelin.MySetting;

public class GoodsUpdateListener implements EventBus.EventCallback{
    public final MyCustomFinishFragment fragment;
    public GoodsUpdateListener(MyCustomFinishFragment myCustomFinishFragment) {
        fragment =myCustomFinishFragment;
    }
    @Override
    public void onEvent(String et, Map<String, Object> data) {
        TaskRunner.runOnUiThread(()->{
            //未购买会员时才响应购买按钮
            if (!VipRepository.hasMembership() && !MySetting.isGplayBuild()) {
                //设置购买按钮点击事件
                fragment.removeWatermarkButton.setOnClickListener(new BuyVipClickListener(this));
            } else {
                //隐藏购买按钮
                fragment.removeWatermarkButton.setVisibility(View.GONE);
            }
        });
    }
}
