/*
 * Lists VIP membership packages and lets the user either buy one or upgrade to a longer one,
 * paying from the wallet or through a payment UI supplied by the application. showVipShop sets the
 * mode, scene, container and listener, then adds the fragment to the back stack. onCreateView
 * inflates the layout, binds the views and fetches the package list. Its success callback stores
 * the response and calls renderVipGoods, which builds one block per package. A block's selection
 * goes through onUpgradeSelected to purchaseVip, which picks the wallet or payment-UI path. Both
 * paths notify purchaseListener and pop the back stack on success. isBuyMode is shared state:
 * showExpiry can switch it to buy mode before the package loop reads it.
 */
package app.receive;

import app.goods.ui.PaymentUiProvider;
import app.goods.ui.ResultCallback;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.analytics.ProductAnalytics;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.language.LocaleHelper;
import app.dialog.LoadingDialog;

import layout.user.BuyVipBlockUI;
import layout.user.UpgradeVipBlockUI;
import layout.user.UserVipStatus;
import layout.user.goods.VipUpgrade;
import layout.user.goods.VipUpgradeResponse;
import receive.VipRepository;

/**
 * Every field is public. The configuration fields are assigned by showVipShop before the
 * transaction commits, so they are already set when onCreateView runs.
 */
public class VipShopFragment extends app.maker.tab.MeTabFragment {
    public LinearLayout vipContainer;
    public ImageView adImage;
    public TextView expireText;
    public TextView balanceText;
    public LoadingDialog loadingDialog;
    public VipUpgradeResponse upgradeResponse;
    public boolean isBuyMode;
    public PurchaseCallback purchaseListener;
    public String paymentScene;
    public int containerId;
    /**
     * One id per fragment instance, so all analytics events from one visit (entry, packages,
     * select, start, result) share it.
     */
    public final String analyticsId = ProductAnalytics.newUuid();


    /**
     * The fields are set before commit because onCreateView and the purchase flows read them.
     * addToBackStack is what lets the popBackStack calls in the success callbacks close this
     * screen.
     */
    public static VipShopFragment showVipShop(FragmentManager manager, boolean buymode, int containerId, String payScene, PurchaseCallback listener) {
        VipShopFragment fragment = new VipShopFragment();
        fragment.purchaseListener = listener;
        fragment.paymentScene = payScene;
        fragment.containerId = containerId;
        fragment.isBuyMode = buymode;
        // Appending the current time makes each tag unique, so several instances can sit on the
        // back stack without colliding.
        String tag = "VipShopFragment"+System.currentTimeMillis();
        FragmentTransaction transaction = manager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(containerId, fragment, tag).addToBackStack(tag);
        transaction.commit();
        return fragment;
    }


    public VipShopFragment() {
        super("VIP Shop");
    }

    /**
     * An expiryDays value of 0 or less counts as expired. It also forces buy mode, which
     * renderVipGoods relies on when filtering packages.
     */
    public void showExpiry(int expiryDays) {

        if (expiryDays < 1) {
            expireText.setText(R.string.gplay_vip_expired);
            isBuyMode = true;
        } else {
            Date expireTime = new Date();
            // The multiplication is done in long because 86400L promotes it. For 30 days that
            // gives 2,592,000,000 ms, which would overflow an int, whose maximum is 2,147,483,647.
            expireTime.setTime(expireTime.getTime() + expiryDays * 86400L * 1000L);
            String txt = getString(R.string.gplay_vip_expiretime)
                    + TimeFormatUtils.formatDate(expireTime);
            expireText.setText(txt);
        }
    }

    /**
     * Must run before showExpiry or renderVipGoods, because both dereference the view fields set
     * here. The advertisement image is chosen by whether the context locale is Chinese.
     */
    public void bindViews(View rootView) {
        adImage = rootView.findViewById(R.id.imageView11);
        if (LocaleHelper.isChinese(getContext())) {
            adImage.setImageResource(R.drawable.buy_vip_ad_zh);
        } else {
            adImage.setImageResource(R.drawable.buy_vip_ad_en);
        }
        expireText = rootView.findViewById(R.id.textView25);
        vipContainer = rootView.findViewById(R.id.vip_container);
        balanceText = rootView.findViewById(R.id.usebalance);
    }

    /**
     * Returns early until the fetch has stored a response. showExpiry runs before the loop because
     * it may flip isBuyMode to true. removeAllViews prevents duplicate blocks if this is called
     * again.
     */
    public void renderVipGoods() {
        if (upgradeResponse == null) return;

        showExpiry(upgradeResponse.expiredDays);

        vipContainer.removeAllViews();
        if (upgradeResponse.upgrades != null && upgradeResponse.upgrades.size() > 0) {
            for (VipUpgrade vipGoods : upgradeResponse.upgrades) {
                // In upgrade mode a package is shown only if it is not monthly and its extra days
                // exceed the current remaining days. With expiredDays 90, a 90-day package is
                // skipped and logged, while a 365-day package is shown.
                if (!isBuyMode) {
                    // 升级模式排除月费
                    if (vipGoods.isMonthVip())
                        continue;
                    else if (vipGoods.getExpandDays() <= upgradeResponse.expiredDays) {
                        AppLog.error("VipShop","当前过期时间:%d,大于要升级的天数:%d", upgradeResponse.expiredDays,vipGoods.getExpandDays());
                        continue;
                    }
                }
                // Buy mode and upgrade mode use different block UIs for the same package data.
                View view = isBuyMode ?  createBuyBlock(vipGoods) : createUpgradeBlock(vipGoods);
                vipContainer.addView(view);
            }
        }
    }

    /**
     * Uses its own loading dialog, separate from the field. On failure it notifies the listener
     * and shows a long toast with the error. On success it passes the returned VIP status to the
     * listener and closes the screen.
     */
    public void buyWithWallet(final VipUpgrade selectedGood) {
        ProductAnalytics.trackPaymentEvent("pay_result", analyticsId, "vip", selectedGood.resId, "wallet_requested");
        final LoadingDialog waitingdlg = new LoadingDialog(getContext());
        waitingdlg.setStyle(LoadingDialog.LOADING_STYLE);
        waitingdlg.show();
        VipRepository.buyGoods(selectedGood.resId, "membershipverifyid", "", isBuyMode, new VipRepository.ResultCallback<MyHttpReturnValue<UserVipStatus>>() {
            @Override
            public void onFail(TYJsonStatusRes err) {
                waitingdlg.dismiss();
                String errMsg = getString(R.string.failedtobuy)+","+err.toString();
                if(purchaseListener!=null) purchaseListener.onFailed(err);
                Toast.makeText(getContext(), errMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(MyHttpReturnValue<UserVipStatus> response) {
                waitingdlg.dismiss();
                if(purchaseListener!=null) purchaseListener.onSuccess(response.value);
                app.editor.ToastUtils.showShortRes(getContext(), R.string.succeedbuy);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }


    /**
     * The selected value is forwarded unchanged as purchaseVip's daysToBuy argument.
     */
    public void onUpgradeSelected(final VipUpgrade selectedGood, int selectedMonth) {

        purchaseVip(selectedGood,selectedMonth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Logged on every view creation, so recreating the view logs another entry event under the
        // same id.
        ProductAnalytics.trackEvent("vip_entry", analyticsId);
        View rootView = inflater.inflate(R.layout.fragment_vip_shop, container, false);
        bindTabMe(rootView, null);
        bindViews(rootView);
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setStyle(LoadingDialog.LOADING_STYLE);
        loadingDialog.show();
        // The shared loadingDialog field is dismissed in both branches. onFail checks getContext
        // for null before showing a toast, because the fragment may no longer be attached when the
        // callback arrives.
        VipRepository.fetchVipUpgradeList(new VipRepository.ResultCallback<MyHttpReturnValue<VipUpgradeResponse>>() {
            @Override
            public void onFail(TYJsonStatusRes err) {
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, getString(R.string.failedtogetvipgoods) + err.toString(), Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MyHttpReturnValue<VipUpgradeResponse> response) {
                // Stored before renderVipGoods, which returns immediately while this is null.
                upgradeResponse = response.value;
                ProductAnalytics.trackEvent("vip_packages", analyticsId);
                renderVipGoods();
                loadingDialog.dismiss();
            }
        });
        return rootView;
    }

    /**
     * A null package only shows a toast, and no analytics events are sent. Negative days are
     * clamped to 0, and 0 selects the wallet path. For example, -1 becomes 0 and goes to the
     * wallet, while 30 opens the payment UI with 30 days.
     */
    public void purchaseVip(final VipUpgrade selectedGood, int daysToBuy) {
        if (selectedGood == null) {
            Toast.makeText(getContext(), R.string.selectvipgoodsfirst, Toast.LENGTH_SHORT).show();
            return;
        }

        ProductAnalytics.trackPaymentEvent("vip_select", analyticsId, "vip", selectedGood.resId, null);
        ProductAnalytics.trackPaymentEvent("pay_start", analyticsId, "vip", selectedGood.resId, null);

        long days = daysToBuy < 0 ? 0 : daysToBuy;
        if (days == 0) {
            // 钱包购买
            buyWithWallet(selectedGood);
        } else {
            List<Pair<String, String>> extralist = new ArrayList<>();
            // The extras tell the payment flow whether this is a buy or an upgrade; promote is
            // always sent empty.
            extralist.add(new Pair<>("mode", isBuyMode ? "buy" : "upgrade"));
            extralist.add(new Pair<>("promote", ""));
            // The cast throws ClassCastException if the application object does not implement
            // PaymentUiProvider.
            PaymentUiProvider provider = (PaymentUiProvider) AppBootstrap.getApplication();
            // 支付流程走SDK
            provider.providePaymentUI().startPay(getActivity().getSupportFragmentManager(), containerId,
                    paymentScene, days, "vip", selectedGood.resId,
                    selectedGood.name, extralist, new ResultCallback() {
                        @Override
                        public void onResult(boolean ok) {
                            // The payment result event is logged before anything else, whether the
                            // payment succeeded or not.
                            ProductAnalytics.trackPaymentEvent("pay_result", analyticsId, "vip", selectedGood.resId, ok ? "sdk_success" : "sdk_unsuccessful");
                            if (ok) {
                                // Show the Loading dialog box
                                final LoadingDialog dialog = new LoadingDialog(getContext());
                                dialog.setStyle(LoadingDialog.LOADING_STYLE);
                                dialog.show();
                                // After the payment UI reports success, the VIP status is queried
                                // from the repository before the listener hears of it. This
                                // success path shows a titled dialog instead of the wallet path's
                                // toast.
                                VipRepository.queryGoodsStatus("membershipverifyid", true, new VipRepository.ResultCallback<MyHttpReturnValue<UserVipStatus>>() {
                                    @Override
                                    public void onFail(TYJsonStatusRes err) {
                                        dialog.dismiss();
                                        String errMsg = getString(R.string.failedtobuy)+","+err.toString();
                                        if(purchaseListener!=null) purchaseListener.onFailed(err);
                                        Toast.makeText(getContext(), errMsg, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onSuccess(MyHttpReturnValue<UserVipStatus> response) {
                                        dialog.dismiss();
                                        if(purchaseListener!=null) purchaseListener.onSuccess(response.value);
                                        app.dialog.DialogHelper.showTitledInfoDialog(getActivity(), null, getString(R.string.succeedbuy));
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                });
                            } else
                                Toast.makeText(getContext(), R.string.oderfailedtobuy, Toast.LENGTH_SHORT).show();
                        }
                    });

        }


    }

    /**
     * The block reports the chosen Integer, which is forwarded through onUpgradeSelected as the
     * day count for purchaseVip.
     */
    public View createBuyBlock(final VipUpgrade vipGoods) {
        BuyVipBlockUI block = new BuyVipBlockUI(getContext(),vipGoods, upgradeResponse, new callback.ResultCallback<Integer>() {
            @Override
            public void onResult(Integer selectedIndex) {
                onUpgradeSelected(vipGoods,selectedIndex);
            }
        });
        return block;
    }

    /**
     * Same wiring as createBuyBlock but with the upgrade block UI. Both builders pass the full
     * upgradeResponse to the block along with the single package.
     */
    public View createUpgradeBlock(final VipUpgrade vipGoods) {
        UpgradeVipBlockUI block = new UpgradeVipBlockUI(getContext(),vipGoods, upgradeResponse, new callback.ResultCallback<Integer>() {
            @Override
            public void onResult(Integer selectedIndex) {
                onUpgradeSelected(vipGoods,selectedIndex);
            }
        });
        return block;
    }
}
