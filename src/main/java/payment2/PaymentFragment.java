/*
 * Lets the user pay for one item with WeChat Pay or Alipay, then confirms the outcome with the
 * server before reporting it. startPayment asks the server for an order for the checked method and
 * hands the signed order to that SDK. After the SDK reports success, the server is polled every 2
 * seconds until it answers success or a final failure. Either answer dismisses the loading dialog,
 * pops this fragment and passes true or false to callback. newInstance fills the order fields
 * first, and wechatOrder is shared by the WeChat polling and the error path.
 */
package payment2;

import app.goods.ui.ResultCallback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alipay.sdk.app.PayTask;
import com.sellelix.zhspec.R;
import com.elrirel.analytics.ProductAnalytics;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import receive.VipRepository;

import java.util.List;
import java.util.Map;

import layout.useraccount.MyAlipayRequestResponse;
import layout.useraccount.UserChargeRequestOut;
import layout.useraccount.WechatPayQuery;

import app.editor.ToastUtils;

import app.lorrelin.MySetting;
import app.lorrelin.AnalyticsTracker2;
import app.lorrelin.EventBus;

import app.dialog.LoadingDialog;

import app.account.AccountPayApi;
import account.ActivityHooks;

import app.language.LocaleHelper;

import app.maker.tab.MeTabFragment;

public class PaymentFragment extends MeTabFragment {

    //使用这个Fragment的时候，订单基本信息，系统必须提供
    public String orderId;
    /**
     * Sent unchanged to both server order requests; this class does no arithmetic on it.
     */
    public long amount;
    public String goodsName;
    /**
     * Derived from goodsName in newInstance, then linked to the server's transaction id once an
     * order request succeeds, so analytics can tie the attempt to its order.
     */
    public String analyticsId;
    public String goodsType;
    /**
     * startPayment stops before any request when this is null or empty, so every order request
     * carries a resource id.
     */
    public String goodsResId;
    public List<Pair<String, String>> extraParams;

    //支付成功的回调，参数表明了支付是否成功
    public ResultCallback callback;
    /**
     * Stays null until the WeChat order request succeeds; pollWechatResult and showPaymentError
     * read its trancationId, so both need a WeChat order to exist first.
     */
    public UserChargeRequestOut wechatOrder;

    /**
     * Bound in initViews, so the selection checks and the radio listeners only work after
     * onCreateView has run.
     */
    public RadioButton wechatRadio;
    public RadioButton alipayRadio;

    public PaymentFragment() {
        super("支付页面");
    }

    /**
     * Fills every order field before committing so they are in place when the view is created; the
     * commit is only scheduled, so the returned fragment is not attached yet.
     */
    public static PaymentFragment newInstance(FragmentManager fragmentManager, int containViewId,
                                              String orderId, long amount, String goodsName,
                                              String goodsResId, String goodsType,
                                              List<Pair<String, String>> extraParams,
                                              ResultCallback callback) {
        PaymentFragment fragment = new PaymentFragment();
        fragment.callback = callback;
        fragment.orderId = orderId;
        fragment.amount = amount;
        fragment.goodsName = goodsName;
        fragment.analyticsId = ProductAnalytics.getPayAttemptId(goodsName);
        fragment.goodsType = goodsType;
        fragment.goodsResId = goodsResId;
        fragment.extraParams = extraParams;

        // The current time in milliseconds makes the tag and back-stack name distinct per call,
        // e.g. "PaymentFragment" followed by the millis value, so stacked instances do not share a
        // tag.
        String title = "PaymentFragment" + System.currentTimeMillis();
        FragmentTransaction trans = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out);
        trans.add(containViewId, fragment, title).addToBackStack(title).commit();
        return fragment;
    }

    /**
     * Recorded when the Alipay order arrives; the polling chain gets the id as an argument and
     * does not read this field.
     */
    public String transId;

    /**
     * The dialog created here is handed through every poll and retry and is dismissed only when
     * the server gives a final answer.
     */
    public void checkAlipayPayment(String transId) {
        LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setStyle(LoadingDialog.STYLE_LOADING);
        dialog.show();
        pollPaymentStatus(transId, dialog);
    }

    /**
     * Reports failure to callback first, then cancels the server order under the WeChat
     * transaction id and pops this fragment; if a step throws, the later steps are skipped and the
     * exception is only logged.
     */
    public void showPaymentError(String error) {
        try {
            if (null != callback) {
                callback.onResult(false);
            }
            AccountPayApi.cancelUserPay(wechatOrder.trancationId, error);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception ex) {
            AppLog.errorWithThrowable("PaymentFragment", ex);
        }
    }

    /**
     * Keeps the two radios mutually exclusive: checking one unchecks the other, and unchecking one
     * checks the other. The partner's listener is detached around setChecked so the change does
     * not call back into this pair and bounce between them.
     */
    public CompoundButton.OnCheckedChangeListener wechatCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alipayRadio.setOnCheckedChangeListener(null);
            alipayRadio.setChecked(!isChecked);
            alipayRadio.setOnCheckedChangeListener(alipayCheckedListener);
        }
    };
    public CompoundButton.OnCheckedChangeListener alipayCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            wechatRadio.setOnCheckedChangeListener(null);
            wechatRadio.setChecked(!isChecked);
            wechatRadio.setOnCheckedChangeListener(wechatCheckedListener);
        }
    };

    /**
     * Unregisters itself on the first event it receives, so each registration made in
     * startWechatPay handles exactly one event, whatever its name or code. Each outcome is posted
     * to the main thread before it touches the fragment.
     */
    public EventBus.EventCallback wechatResultListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(String name, Map<String, Object> parameters) {
            EventBus.unregister(wechatResultListener);
            if (name.equals("WechatPaymentResult")) {
                //错误码：0 成功，-1 错误，-2 用户取消
                Integer code = (Integer) parameters.get("code");
                // A missing code, or one other than 0, -1 and -2, does nothing; as the listener is
                // already unregistered, no later result is handled either.
                if (code != null) {
                    if (code == 0) {
                        //支付成功，去验证
                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // Success from the SDK only starts server-side verification;
                                // callback hears of success once the server confirms it.
                                queryWechatResult();
                            }
                        });
                    } else if (code == -1) {
                        // The event's error text becomes the cancel reason sent to the server.
                        String error = (String) parameters.get("error");
                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                showPaymentError(error);
                            }
                        });
                    } else if (code == -2) {
                        ThreadUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                showPaymentError("用户取消");
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Same pattern as checkAlipayPayment: one loading dialog shared by the whole WeChat poll
     * chain.
     */
    public void queryWechatResult() {
        LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setStyle(LoadingDialog.STYLE_LOADING);
        dialog.show();
        pollWechatResult(dialog);
    }

    /**
     * Runs on the main thread after a successful Alipay status and starts polling with the
     * transaction id from the order response.
     */
    private class AlipaySuccessRunnable implements Runnable {
        AlipayPayTask task;

        public AlipaySuccessRunnable(AlipayPayTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.fragment.checkAlipayPayment(task.response.TransId);
        }
    }

    /**
     * Run through runAsync so payV2, which returns only when the Alipay flow ends, stays off the
     * main thread.
     */
    private class AlipayPayTask implements Runnable {
        private final PaymentFragment fragment;
        private final MyAlipayRequestResponse response;

        public AlipayPayTask(PaymentFragment fragment, MyAlipayRequestResponse response) {
            this.fragment = fragment;
            this.response = response;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(fragment.getActivity());
            Map<String, String> result = alipay.payV2(response.SigedStr, true);
            ActivityHooks hooks = new ActivityHooks(result);
            AppLog.error("PaymentFragment", result.toString());
            // Only the status string 9000 moves on to server verification; any other status
            // cancels the Alipay order with the parsed result text, and neither callback nor the
            // back stack is touched.
            if (TextUtils.equals(hooks.getResultStatus(), "9000")) {
                ThreadUtils.runOnMain(new AlipaySuccessRunnable(this));
            } else {
                AccountPayApi.cancelAlipay(response.TransId, String.format("%s", hooks.toString()));
            }
        }
    }

    /**
     * Static, so it holds the fragment, dialog and transaction id itself; keeping them lets each
     * retry query the same transaction and dismiss the same dialog.
     */
    private static class PaymentQueryCallback
            implements VipRepository.ResultCallback<MyHttpReturnValue<WechatPayQuery>> {
        private final PaymentFragment fragment;
        private final LoadingDialog dialog;
        private final String transId;

        public PaymentQueryCallback(PaymentFragment fragment, LoadingDialog dialog, final String transId) {
            this.fragment = fragment;
            this.dialog = dialog;
            this.transId = transId;
        }

        @Override
        public void onFail(TYJsonStatusRes jsonResult) {
            // A failed query is retried after 2 seconds just like a pending one, so polling stops
            // only on a success or a definite failure from the server.
            ThreadUtils.postDelayed(new PaymentFailureRetry(this), 2000);
        }

        @Override
        public void onSuccess(MyHttpReturnValue<WechatPayQuery> result) {
            // Success and failure take the same steps (dismiss, pop, report) and differ only in
            // the boolean passed to callback.
            if (result.value.isSucceed()) {
                if (null != dialog) dialog.dismiss();
                fragment.getActivity().getSupportFragmentManager().popBackStack();
                if (null != fragment.callback) fragment.callback.onResult(true);
            } else if (result.value.isPending()) {
                //如果支付还在等待，那么我们就继续等待两秒之后继续检测
                ThreadUtils.postDelayed(new PaymentPendingRetry(this), 2000);
            } else {
                if (null != dialog) dialog.dismiss();
                fragment.getActivity().getSupportFragmentManager().popBackStack();
                if (null != fragment.callback) fragment.callback.onResult(false);
            }
        }

        /**
         * Posted after a pending answer; re-enters pollPaymentStatus, which builds a fresh
         * callback with the same fields.
         */
        public static class PaymentPendingRetry implements Runnable {
            final PaymentQueryCallback callback;

            public PaymentPendingRetry(PaymentQueryCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.fragment.pollPaymentStatus(callback.transId, callback.dialog);
            }
        }

        /**
         * Posted after a failed query; behaves exactly like PaymentPendingRetry.
         */
        public static class PaymentFailureRetry implements Runnable {
            final PaymentQueryCallback callback;

            public PaymentFailureRetry(PaymentQueryCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.fragment.pollPaymentStatus(callback.transId, callback.dialog);
            }
        }
    }

    /**
     * One step of the poll loop: query, then the callback either finishes or posts a retry that
     * calls back here 2 seconds later.
     */
    public void pollPaymentStatus(String transId, LoadingDialog dialog) {
        AccountPayApi.queryAlipayStatus(transId, new PaymentQueryCallback(this, dialog, transId));
    }

    /**
     * Mirrors PaymentQueryCallback but keeps no transaction id; each poll reads it afresh from
     * fragment.wechatOrder.
     */
    private static class WechatQueryCallback
            implements VipRepository.ResultCallback<MyHttpReturnValue<WechatPayQuery>> {
        private final PaymentFragment fragment;
        private final LoadingDialog dialog;

        public WechatQueryCallback(PaymentFragment fragment, LoadingDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onFail(TYJsonStatusRes jsonResult) {
            // A network failure retries on the same 2 second delay as a pending result.
            ThreadUtils.postDelayed(new WechatFailureRetry(this), 2000);
        }

        @Override
        public void onSuccess(MyHttpReturnValue<WechatPayQuery> result) {
            if (result.value.isSucceed()) {
                if (null != dialog) dialog.dismiss();
                fragment.getActivity().getSupportFragmentManager().popBackStack();
                if (null != fragment.callback) fragment.callback.onResult(true);
            } else if (result.value.isPending()) {
                //如果微信还在等待，那么我们就继续等待两秒之后继续检测
                ThreadUtils.postDelayed(new WechatPendingRetry(this), 2000);
            } else {
                if (null != dialog) dialog.dismiss();
                fragment.getActivity().getSupportFragmentManager().popBackStack();
                if (null != fragment.callback) fragment.callback.onResult(false);
            }
        }

        /**
         * Both retry runnables re-enter pollWechatResult with the same dialog.
         */
        public static class WechatPendingRetry implements Runnable {
            final WechatQueryCallback callback;

            public WechatPendingRetry(WechatQueryCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.fragment.pollWechatResult(callback.dialog);
            }
        }

        /**
         * Same as WechatPendingRetry, posted after a failed query instead.
         */
        public static class WechatFailureRetry implements Runnable {
            final WechatQueryCallback callback;

            public WechatFailureRetry(WechatQueryCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.fragment.pollWechatResult(callback.dialog);
            }
        }
    }

    /**
     * Requires wechatOrder to be set; the order callback stores it before startWechatPay launches
     * the SDK.
     */
    public void pollWechatResult(LoadingDialog dialog) {
        AccountPayApi.queryWechatPayStatus(wechatOrder.trancationId, new WechatQueryCallback(this, dialog));
    }

    /**
     * Entered from the Alipay order callback on success; the SDK call itself is moved to a
     * background thread.
     */
    public void onAlipayRequestReady(MyAlipayRequestResponse response) {
        transId = response.TransId;
        //在这个位置我们调用支付宝
        AppLog.error("PaymentFragment", "signstr:%s", response.SigedStr);
        ThreadUtils.runAsync(new AlipayPayTask(this, response));
    }

    /**
     * This dialog only covers the order request and is dismissed on both outcomes before the SDK
     * starts; checkAlipayPayment opens a new one for polling.
     */
    public void startAlipayPayment(String zfbAppId) {
        LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setStyle(LoadingDialog.STYLE_LOADING);
        dialog.show();

        AccountPayApi.requestAlipayOrder(amount, zfbAppId, goodsName, goodsType, goodsResId,
                extraParams, new VipRepository.ResultCallback<MyHttpReturnValue<MyAlipayRequestResponse>>() {
                    @Override
                    public void onFail(TYJsonStatusRes jsonResult) {
                        dialog.dismiss();
                        AnalyticsTracker2.INSTANCE.reportError("支付宝支付");
                        AppLog.error("PaymentFragment", "startAlipayRequest failed,%s", jsonResult.toString());
                        // getContext is checked because the fragment may be detached by the time
                        // the request fails, and then no toast is shown.
                        Context context = getContext();
                        if (null != context) {
                            ToastUtils.showLongText(context, jsonResult.toString());
                        }
                    }

                    @Override
                    public void onSuccess(MyHttpReturnValue<MyAlipayRequestResponse> result) {
                        if (result.value != null) {
                            ProductAnalytics.trackOperationLink(analyticsId, result.value.TransId);
                        }
                        AppLog.error("PaymentFragment", "startAlipayRequest succeed");
                        dialog.dismiss();
                        onAlipayRequestReady(result.value);
                    }
                });
    }

    public boolean isAlipaySelected() {
        return alipayRadio.isChecked();
    }

    public boolean isWechatSelected() {
        return wechatRadio.isChecked();
    }

    /**
     * Copies the server-signed order fields into the SDK request; the API object is created with
     * the app id from settings.
     */
    public void startWechatPay(UserChargeRequestOut response) {
        String wxAppId = MySetting.getInstance().getWechatId();
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), wxAppId, false);
        PayReq request = new PayReq();
        request.appId = response.appid;
        request.partnerId = response.parterid;
        request.prepayId = response.prepayid;
        request.packageValue = response.packagename;
        request.nonceStr = response.noncestr;
        request.timeStamp = response.timestamp;
        request.sign = response.paysign;
        //在启动支付之前要把回调侦听器打开
        EventBus.register("WechatPaymentResult", wechatResultListener);
        api.sendReq(request);
    }

    /**
     * WeChat is checked first, so it wins if both radios are checked; if neither is, the button
     * does nothing.
     */
    public void startPayment() {
        if (goodsResId == null || goodsResId.length() < 1) {
            AppLog.error("PaymentFragment", "goodResIdis null");
            return;
        }
        if (isWechatSelected()) {
            AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "微信支付");
            LoadingDialog dialog = new LoadingDialog(getActivity());
            dialog.setStyle(LoadingDialog.STYLE_LOADING);
            dialog.show();

            AccountPayApi.requestWechatCharge(amount, goodsName, goodsType, goodsResId, extraParams,
                    new VipRepository.ResultCallback<MyHttpReturnValue<UserChargeRequestOut>>() {
                        @Override
                        public void onFail(TYJsonStatusRes jsonResult) {
                            dialog.dismiss();
                            AnalyticsTracker2.INSTANCE.reportError("微信支付");
                            AppLog.error("PaymentFragment", "StartWechatPayment failed,%s", jsonResult.toString());
                            // Same detached-fragment guard as in the Alipay request.
                            Context context = getContext();
                            if (null != context) {
                                ToastUtils.showLongText(context, jsonResult.toString());
                            }
                        }

                        @Override
                        public void onSuccess(MyHttpReturnValue<UserChargeRequestOut> result) {
                            if (result.value != null) {
                                ProductAnalytics.trackOperationLink(analyticsId, result.value.trancationId);
                            }
                            AppLog.error("PaymentFragment", "StartWechatPayment succeed");
                            dialog.dismiss();
                            // Stored before launching the SDK so the result listener's later
                            // polling and cancel calls can read its transaction id.
                            wechatOrder = result.value;
                            startWechatPay(result.value);
                        }
                    });
        } else if (isAlipaySelected()) {
            AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "支付宝支付");
            startAlipayPayment("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        bindTabMe(view, R.string.payment);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        wechatRadio = (RadioButton) view.findViewById(R.id.radioButton21);
        alipayRadio = (RadioButton) view.findViewById(R.id.radioButton2);
        //非中文环境下隐藏微信支付
        View vwechatgroup = view.findViewById(R.id.wechatgroup);
        // Only the group is hidden; the WeChat radio keeps its listener and checked state, so
        // startPayment still follows whichever radio is checked.
        if (!LocaleHelper.isChinese(getContext())) {
            vwechatgroup.setVisibility(View.GONE);
        }

        wechatRadio.setOnCheckedChangeListener(wechatCheckedListener);
        alipayRadio.setOnCheckedChangeListener(alipayCheckedListener);

        Button payAction = (Button) view.findViewById(R.id.payaction);
        // Each tap runs startPayment from the start.
        payAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });
    }
}
