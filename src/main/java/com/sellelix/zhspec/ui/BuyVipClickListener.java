/*
 * Click handler for the buy-VIP page: it casts the application object to BuyVipProvider and shows
 * that page in the activity and container of the fragment held by the given GoodsUpdateListener.
 */
package com.sellelix.zhspec.ui;

import android.view.View;

import app.provider.BuyVipProvider;

import com.elrirel.AppBootstrap;

public class BuyVipClickListener implements View.OnClickListener {
    public final GoodsUpdateListener listener;
    public BuyVipClickListener(GoodsUpdateListener updateListener){
        listener= updateListener;
    }
    @Override
    public void onClick(View v) {
        BuyVipProvider provider =(BuyVipProvider) AppBootstrap.getApplication();
        provider.provideBuyVip().show(listener.fragment.getActivity(),listener.fragment.containerId);
    }
}
