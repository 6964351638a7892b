/*
 * Shows the membership page and keeps its two layout groups in step with the user's membership
 * status. showVipWithCallback first ensures a logged-in user, then adds the fragment. initViews
 * reads the cached status, wires the buy, renew and upgrade buttons, and applies the status
 * through refreshStatus. Later updates come from a successful shop purchase or a VipStatusChanged
 * event, and both go through refreshStatus, which also fires the optional callback whenever the
 * status counts as active.
 */
package app.receive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;

import callback.ActionCallback;
import app.dialog.DialogHelper;
import app.lorrelin.EventBus;
import app.maker.tab.MeTabFragment;
import callback.ResultCallback;

import com.elrirel.R;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import java.util.Map;

import layout.user.UserVipStatus;
import receive.VipRepository;

/**
 * 购买vip会员页面
 */
public class BuyVipFragment extends MeTabFragment {
    public TYUserPublicInfo userInfo;
    /**
     * Kept so the shop page opens in the same container as this one.
     */
    public int containerId;

    public UserVipHeader vipView;
    public Group vipGroup;
    public Group noVipGroup;

    /**
     * Run from refreshStatus each time an active status is applied, so it can fire more than once;
     * null means no action.
     */
    public ActionCallback callback;

    public BuyVipFragment() {
        super("购买vip");
    }

    public static BuyVipFragment newInstance(FragmentManager fragmentManager, int containerViewId, TYUserPublicInfo userInfo) {
        BuyVipFragment fragment = new BuyVipFragment();
        fragment.userInfo = userInfo;
        fragment.containerId = containerViewId;

        String tagname = "BuyVipFragment" + System.currentTimeMillis();
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(containerViewId, fragment, tagname).addToBackStack(tagname).commit();

        return fragment;
    }

    /**
     * 显示vip界面
     */
    public static void showVip(FragmentManager fragmentManager, int containerViewId) {
        showVipWithCallback(fragmentManager, containerViewId, null);
    }

    /**
     * 获取用户信息后显示界面
     */
    public static void showVipWithCallback(FragmentManager fragmentManager, int containerViewId, ActionCallback callback) {
        // The fragment is created only inside onResult, so nothing opens unless ensureLogin
        // delivers the user info. The callback is attached right after, while the add transaction
        // is still only scheduled, so it is in place before initViews runs refreshStatus.
        UserInfoDialog.INSTANCE.ensureLogin(containerViewId, fragmentManager, new ResultCallback<TYUserPublicInfo>() {
            @Override
            public void onResult(TYUserPublicInfo info) {
                BuyVipFragment fragment = BuyVipFragment.newInstance(fragmentManager, containerViewId, info);
                fragment.callback = callback;
            }
        });
    }

    /**
     * Shows the agreement page first; only its accept action opens the shop, and declining does
     * nothing. buyMode is true from the buy and renew buttons and false from upgrade. A successful
     * purchase reapplies the returned status here, while failures are ignored.
     */
    public void openVipPage(final boolean buyMode) {
        DialogHelper.showPrivacyDialog(getActivity(), "file:///android_asset/htmls/vip.html", new Runnable() {
            @Override
            public void run() {
                //点同意可以跳转下一页面
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                VipShopFragment.showVipShop(fragmentManager, buyMode, containerId, userInfo.userId, new PurchaseCallback() {
                    @Override
                    public void onSuccess(UserVipStatus status) {
                        refreshStatus(status);
                    }

                    @Override
                    public void onFailed(TYJsonStatusRes statusRes) {

                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_buy_vip, container, false);
        bindTabMe(v, R.string.membercenter);
        initViews(v);

        // Registered each time a view is created and removed in onDestroy.
        EventBus.register("VipStatusChanged", vipStatusListener);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(vipStatusListener);
    }

    public EventBus.EventCallback vipStatusListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(String key, Map<String, Object> args) {
            if ("VipStatusChanged".equals(key)) {
                final UserVipStatus status = (UserVipStatus) args.get("value");
                if (status != null) {
                    // refreshStatus touches views, so the update is posted to the UI thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshStatus(status);
                        }
                    });
                }
            }
        }
    };

    /**
     * Maps a status onto the two groups. Null logs an error and shows the non-member group, and
     * lifetime hides both. Otherwise, validDays above zero shows the member group and anything
     * else, such as 0, shows the non-member group. The header is rebound for every non-null
     * status, and the callback fires for lifetime or positive validDays.
     */
    public void refreshStatus(UserVipStatus status) {
        if (status == null) {
            AppLog.error("vip", "vip status is null");
            vipGroup.setVisibility(View.GONE);
            noVipGroup.setVisibility(View.VISIBLE);
            return;
        }

        vipView.bindData(getContext(), userInfo, status);
        if (status.isLifeTime()) {
            noVipGroup.setVisibility(View.GONE);
            vipGroup.setVisibility(View.GONE);
            if (callback != null) {
                callback.onAction();
            }
        } else {
            if (status.validDays > 0) {
                noVipGroup.setVisibility(View.GONE);
                vipGroup.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onAction();
                }
            } else {
                vipGroup.setVisibility(View.GONE);
                noVipGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    public void initViews(View v) {
        // The cached status is read synchronously so the header and groups can be filled before
        // any update arrives.
        final UserVipStatus vipstatus = VipRepository.getMembershipStatus();
        vipView = new UserVipHeader(v, userInfo, vipstatus);

        vipGroup = (Group) v.findViewById(R.id.vipgroup);
        noVipGroup = (Group) v.findViewById(R.id.novipgroup);
        {
            Button btn = (Button) v.findViewById(R.id.renewvip);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVipPage(true);
                }
            });
        }
        {
            Button btn = (Button) v.findViewById(R.id.buyvip);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Buy and renew both open the shop in buy mode.
                    openVipPage(true);
                }
            });
        }
        {
            Button btn = (Button) v.findViewById(R.id.upgrade);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVipPage(false);
                }
            });
        }
        // Must follow the group lookups, because refreshStatus changes their visibility.
        refreshStatus(vipstatus);
    }
}
