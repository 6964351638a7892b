/*
 * Decides whether to show banner ads from the GDT ad SDK and places them in a container, either
 * inside a page slot or straight into a layout. Both entry points first check local settings and
 * the cached membership flag. They then ask VipRepository asynchronously and build a banner only
 * for non-members, using the shared showBanner(activity, container, slot) to create the view. init
 * starts the SDK, but only when privacy is accepted and GIF publishing is allowed. Slot banners
 * report load, failure and close back to their slot and are torn down when the slot is dismissed.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.elrirel.utils.AppLog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import receive.VipRepository;

import callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import layout.ads.AdViewComponent;
import layout.ads.PageBanner;

import callback.ActionCallback;
import lifecycle.BannerAdView;

public class BannerAdProvider implements AdViewComponent {

    public static BannerAdProvider INSTANCE = new BannerAdProvider();

    /**
     * Registered in init for the login and goods-update events; its handler ignores every event it
     * receives.
     */
    public EventBus.EventCallback listener = new EventBus.EventCallback() {
        @Override
        public void onEvent(String eventName, Map<String, Object> data) {
        }
    };

    public boolean loaded = false;

    @Override
    public BannerAdView createBanner(@NonNull Activity activity, @NonNull FrameLayout containerLayout, ActionCallback actionCallback) {
        return new SplashAdController(activity, containerLayout, actionCallback);

    }

    /**
     * True only when all three hold: privacy accepted, GIF publishing allowed and no cached
     * membership.
     */
    public final boolean isBannerEnabled() {
        MySetting setting = MySetting.getInstance();
        return setting.isPrivacyAccepted() && setting.canPublishGif() && !VipRepository.hasCachedMembership();
    }

    @Override
    public void showBanner(@NonNull Activity activity, @NonNull PageBanner.AdSlot adSlot) {
        try {
            // This fast local check closes the slot at once, without starting the VIP lookup, when
            // no banner could be shown anyway.
            if (!isBannerEnabled()) {
                adSlot.close();
                return;
            }
            VipRepository.checkHasVip((result) -> {
                // The callback may arrive after the page has gone, so an inactive slot is left
                // untouched.
                if (!adSlot.isActive()) {
                    //已经不有效了
                    return;
                }
                // Settings are checked again because they can change while the lookup runs. Every
                // path that does not end in a shown banner falls through to close the slot.
                if (!result && isBannerEnabled()) {
                    if (showBanner(activity, adSlot.getView(), adSlot)) {
                        //假设可以展示广告
                        return;
                    }
                }
                adSlot.close();
            });

        } catch (Exception e) {
            // Any exception leaves the slot closed rather than pending.
            adSlot.close();
            AppLog.errorWithThrowable("MyAdView", e);
        }
    }

    @Override
    public void attachBanner(Activity activity, FrameLayout frameLayout) {
        try {
            //可以发布动图且不是会员时，才检查会员并展示banner，否则将banner关掉
            if (MySetting.getInstance().canPublishGif() && !VipRepository.hasCachedMembership()) {
                VipRepository.checkHasVip(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean data) {
                        if (data) {
                            //会员隐藏
                            frameLayout.setVisibility(View.GONE);
                        } else {
                            // A null slot takes the standalone path: a refresh value of 30, and
                            // the container is made visible.
                            showBanner(activity, frameLayout, null);
                        }
                    }
                });
                return;
            }

            // Builds without GIF publishing, and users with a cached membership, get a hidden
            // container.
            frameLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLog.errorWithThrowable("MyAdView", e);
        }
    }

    @Override
    public boolean isAvailable() {
        // Only the privacy flag decides availability; membership and GIF settings are checked
        // later, when a banner is requested.
        return MySetting.getInstance().isPrivacyAccepted();
    }

    public void init(@NonNull Application application) {
        EventBus.addListener("UserLogOn", listener);
        EventBus.addListener("GoodsUpdated", listener);

        if (MySetting.getInstance().isPrivacyAccepted()) {
            if (MySetting.getInstance().canPublishGif()) {
                //初始化banner
                Map<String, Boolean> map = new HashMap<>();
                map.put("hieib", false);
                // The conversion option map is set before GDTAdSdk.init, so it is in place when
                // the SDK starts.
                GlobalSetting.setConvOptimizeInfo(map);
                GDTAdSdk.init(application, MySetting.getInstance().getAdsAppId());
            }
        }
    }

    /**
     * Returns true once the banner view is added and loading is requested, not when an ad arrives.
     * The load outcome reaches the slot only through the listener below.
     */
    public final boolean showBanner(Activity activity, FrameLayout adContainer, PageBanner.AdSlot adSlot) {
        try {
            // No banner is attempted without an ad app id.
            if (TextUtils.isEmpty(MySetting.getInstance().getAdsAppId())) {
                return false;
            }
            if (activity == null || adContainer == null) {
                return false;
            }
            String currentBannerId = MySetting.getInstance().getAdsBannerId();
            UnifiedBannerView bv = new UnifiedBannerView(activity, currentBannerId,
                    new UnifiedBannerADListener() {
                        @Override
                        public void onNoAD(AdError error) {
                            if (adSlot != null) {
                                adContainer.post(adSlot::close);
                            }
                        }

                        @Override
                        public void onADReceive() {
                            if (adSlot != null) {
                                adContainer.post(adSlot::markLoaded);
                            }
                        }

                        @Override
                        public void onADExposure() {
                        }

                        @Override
                        public void onADClosed() {
                            if (adSlot != null) {
                                adContainer.post(adSlot::close);
                            }
                        }

                        @Override
                        public void onADClicked() {
                        }

                        @Override
                        public void onADLeftApplication() {
                        }
                    });

            // 设置广告轮播时间
            bv.setRefresh(adSlot == null ? 30 : 0);

            // 加载广告
            if (adSlot == null) {
                bv.loadAD();
            }

            // 将广告联盟提供的banner面板添加到广告容器中
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The banner wraps its content and sits at the bottom centre of the container.
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            adContainer.addView(bv, lp);
            if (adSlot == null) {
                adContainer.setVisibility(View.VISIBLE);
            } else {
                // Dismissing the slot detaches and destroys this banner view; the hook is
                // registered before loading starts.
                adSlot.runOnDismiss(() -> {
                    adContainer.removeView(bv);
                    try {
                        // Errors from destroy are only logged, so the view removal above still
                        // stands.
                        bv.destroy();
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("MyAdView", e);
                    }
                });
                bv.loadAD();
            }
            return true;
        } catch (Exception e) {
            // A failure while building reports false, and showBanner(activity, slot) then closes
            // the slot.
            AppLog.errorWithThrowable("MyAdView", e);
        }
        return false;
    }
}
