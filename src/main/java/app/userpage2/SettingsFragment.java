/*
 * Hosts a settings screen whose rows are ActionItem entries built by buildItems and shown through
 * SettingsAdapter in a ListView, with a banner ad and a back button above them. Which rows appear
 * depends on the login flag read in onCreateView, so that flag must be set before buildItems runs.
 * Cache clearing is a round trip: showClearCacheDialog starts the clean and registers a local
 * broadcast receiver, and when the finish broadcast arrives the item list is rebuilt with a fresh
 * size. Other rows launch a market app, open the language fragment, copy device info, or share log
 * files through an explicit send intent.
 */
package app.userpage2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import lifecycle.BannerAdHelper;

import app.dialog.DialogHelper;
import app.editor.ActionItem;
import app.lorrelin.MarketLinks;
import app.lorrelin.MySetting;
import app.language.LanguageFragment;
import app.ui.share.ProgressDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callback.ResultCallback;

import com.global.LogcatHelper;
import com.selvilio.R;
import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import layout.maker.search.MyCommonItemDetailFragment;

import com.elrirel.ActivityResultListener;

import provider.FileProviderUtils;

public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, ActivityResultListener {
    private ListView listView;
    private SettingsAdapter adapter;
    private boolean loggedIn;
    private List<ActionItem> items;
    private String deviceInfo;
    private Button logoutButton;
    /**
     * Progress dialog shown while the cache is cleaned; it is nulled once dismissed so a later
     * clean callback does not dismiss it a second time.
     */
    ProgressDialog clearCacheDialog;
    /**
     * The clear-cache row, kept so loadCacheSize can append the measured size to its title from a
     * background thread.
     */
    private ActionItem cacheItem;
    BannerAdHelper adHelper;
    /**
     * The one receiver currently registered for the cache-finished broadcast, or null; only a
     * successful registration sets it, so unregistering never touches a receiver that was never
     * added.
     */
    private BroadcastReceiver cacheReceiver;

    /**
     * Action for rows that only display text and react to nothing when tapped.
     */
    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };
    Runnable rateAppTask = new Runnable() {
        @Override
        public void run() {
            launchAppMarket();
        }
    };
    Runnable clearCacheTask = new Runnable() {
        @Override
        public void run() {
            showClearCacheDialog(getContext());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.f_user_setting, container, false);
        ImageView back = (ImageView) v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        initAdHelper(v);

        // The row set is chosen from this flag, so it is read before buildItems is called below.
        loggedIn = LanguageFragment.isLoggedIn(getContext());
        listView = (ListView) v.findViewById(R.id.listview);
        List<ActionItem> items = buildItems();
        adapter = new SettingsAdapter(getActivity(), this, loggedIn, items);
        adapter.notifyDataSetChanged();
        //空的 header 和 footer，让首尾也显示分割线
        ViewStub stub = new ViewStub(getContext());
        // Separate empty stubs are used as header and footer so the first and last rows also
        // draw a divider.
        listView.addHeaderView(stub);
        listView.addFooterView(new ViewStub(getContext()));
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        listView.setAdapter(adapter);
        logoutButton = (Button) v.findViewById(R.id.logout);
        boolean isLoggedIn = EmojiDataLayer.getInstance().isUserLoggedIn();
        // The button is shown when the data layer reports no logged-in user and hidden otherwise.
        logoutButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping logout refreshes the user data, hides the button and leaves the screen
                // by popping the back stack.
                EmojiDataLayer.getInstance().refreshUserInfo();
                logoutButton.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Needed so onCreateOptionsMenu is called, where the host's menu entries are cleared.
        setHasOptionsMenu(true);
        return v;
    }

    /**
    添加广告
     */
    public void initAdHelper(View v) {
        FrameLayout flContainer = (FrameLayout) v.findViewById(R.id.fl_container);
        // The banner is attached into the fl_container frame of this layout, using the activity as
        // its context.
        adHelper = new BannerAdHelper();
        adHelper.attachAdView(getActivity(), flContainer);
    }

    private List<ActionItem> buildItems() {
        // The list is built once and cached in the field, so later calls return the same items,
        // including any size suffix already appended to the cache title.
        if( items != null ) return items;
        items = new ArrayList<ActionItem>();
        // getString needs an attached fragment; when it is not added, the list gets no settings
        // rows and can hold only the account-removal row added below.
        if (this.isAdded()) {
            if (!loggedIn) {
                //未登录
                items.add(new ActionItem(getString(R.string.notLogin), emptyTask));
                items.add(new ActionItem(getString(R.string.language_setting), new Runnable() {
                    @Override
                    public void run() {
                        openSubSettings();
                    }
                }));
                items.add(new ActionItem(getString(R.string.settings_rate_app), rateAppTask));
                // cacheItem must be assigned before loadCacheSize runs, because the background
                // task appends to this object's title; adding it to the list before or after the
                // call makes no difference.
                cacheItem = new ActionItem(getString(R.string.settings_delete_cache), clearCacheTask);
                items.add(cacheItem);
                loadCacheSize();
                items.add(new ActionItem(getString(R.string.settings_auto_clean_hae), MySetting.getInstance().isAutoCleanHae(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        MySetting.getInstance().setAutoCleanHae(aBoolean);
                    }
                }));
                // Display-only row: the version tag is joined straight onto the label, and tapping
                // does nothing.
                items.add(new ActionItem(getString(R.string.setting_version_update) + MySetting.getVersionTag(), new Runnable() {
                    @Override
                    public void run() {
                    }
                }));
                // Device string such as "brand_model_Android 13" built from Build fields; it is
                // shown in the row and copied verbatim to the clipboard on tap.
                deviceInfo = Build.BRAND + "_" + Build.MODEL + "_Android " + Build.VERSION.RELEASE;
                items.add(new ActionItem(getString(R.string.setting_version_copy) + ":" + deviceInfo, new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getContext().CLIPBOARD_SERVICE);
                        cm.setText(deviceInfo);
                        Toast.makeText(getContext(), getString(R.string.setting_copyed), Toast.LENGTH_LONG).show();
                    }
                }));
                items.add(new ActionItem(getString(R.string.setting_send_log), new Runnable() {
                    @Override
                    public void run() {
                        sendLogs(LogcatHelper.logDir);
                    }
                }));
                // On accept, the privacy dialog stores "ok" under k_privacy_config; the second
                // callback leaves the setting unchanged.
                items.add(new ActionItem("隐私声明", new Runnable() {
                    @Override
                    public void run() {
                        String url = "file:///android_asset/privacy.html";
                        DialogHelper.showPrivacyDialog(getActivity(), url,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        MySetting.getInstance().saveString("k_privacy_config", "ok");
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                    }
                }));
            } else {
                //已登录
                items.add(new ActionItem(getString(R.string.setting_clear_find_history), new Runnable() {
                    @Override
                    public void run() {
                        //清理查找记录
                        adapter.clearSearchHistory();
                    }
                }));
                items.add(new ActionItem(getString(R.string.settings_rate_app), new Runnable() {
                    @Override
                    public void run() {
                        openAppMarket();
                    }
                }));
                items.add(new ActionItem(getString(R.string.language_setting), new Runnable() {
                    @Override
                    public void run() {
                        openSubSettings();
                    }
                }));
                cacheItem = new ActionItem(getString(R.string.settings_delete_cache), clearCacheTask);
                loadCacheSize();
                items.add(cacheItem);
                items.add(new ActionItem(getString(R.string.settings_auto_clean_hae), MySetting.getInstance().isAutoCleanHae(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        MySetting.getInstance().setAutoCleanHae(aBoolean);
                    }
                }));
                items.add(new ActionItem(getString(R.string.setting_send_log), new Runnable() {
                    @Override
                    public void run() {
                        sendLogs(LogcatHelper.logDir);
                    }
                }));
                // Unlike the other branch, the label and version tag are separated by " : ".
                items.add(new ActionItem(getString(R.string.setting_version_update) + " : " + MySetting.getVersionTag(), new Runnable() {
                    @Override
                    public void run() {
                    }
                }));
                deviceInfo = Build.BRAND + "_" + Build.MODEL + "_Android " + Build.VERSION.RELEASE;
                items.add(new ActionItem(getString(R.string.setting_version_copy) + " : " + deviceInfo, new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getContext().CLIPBOARD_SERVICE);
                        cm.setText(deviceInfo);
                        Toast.makeText(getContext(), getString(R.string.setting_copyed), Toast.LENGTH_LONG).show();
                    }
                }));
            }
        }
        // This check reads the data layer, not the loggedIn field, and runs even when the fragment
        // is not added.
        boolean logedIn = EmojiDataLayer.getInstance().isUserLoggedIn();
        if (!logedIn) {
            ActionItem item = new ActionItem("注销", new Runnable() {
                @Override
                public void run() {
                   showLogoutDialog();
                }
            });
            items.add(item);
        }
        return items;
    }

    /**
     * 注销
     */
    public void showLogoutDialog() {
        // Confirming refreshes the user data and hides the logout button but stays on this screen;
        // cancel does nothing.
        DialogHelper.showOkCancelDialog(getContext(), "注销", "您确定要注销账户吗?", new DialogHelper.ConfirmCallback() {
            @Override
            public void onConfirm() {
                EmojiDataLayer.getInstance().refreshUserInfo();
                logoutButton.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Measures the image cache off the UI thread, then refreshes the list on the UI thread,
     * because adapter views may only change there.
     */
    private void loadCacheSize() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String cacheSizeText = MyImageManage.getInstance().getCacheSizeText();
                // The title is appended to, not replaced; for example, if the size text were
                // "3.2M", a title "Clear cache" becomes "Clear cache:3.2M". A second call on the
                // same item would append again.
                cacheItem.title += ":" + cacheSizeText;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }


    /**
     * Any earlier receiver is removed first, so at most one listens at a time even if the user
     * clears the cache repeatedly.
     */
    private void registerCacheReceiver(final Context context) {
        unregisterCacheReceiver();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new adapter is built from a freshly built list rather than edited in place,
                // because buildItems returns the cached list until items is nulled.
                if (intent != null && intent.getExtras().getBoolean("DELETE_CACHE_OK")) {
                    if (isAdded()) {
                        // The cached list is dropped so buildItems rebuilds it with the new cache
                        // size. The isAdded check keeps getActivity from being null.
                        items = null;
                        adapter = new SettingsAdapter(getActivity(), SettingsFragment.this, loggedIn, buildItems());
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                    }
                }
            }
        };
        // The action string must match the sender's exactly, letter for letter, or the receiver
        // never fires.
        IntentFilter intentFilter = new IntentFilter("DELETE_CACAHE_FINISH_EVENT");
        try {
            //注意拼写错误
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
            cacheReceiver = receiver;
        } catch (Exception e) {
            // A registration failure is only logged; cacheReceiver stays null, so the cleanup in
            // onDestroyView skips it.
            AppLog.error("snape:deletecrash", "Delete localBroadcast exception.");
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed while the view still exists, because onReceive writes to
        // listView and adapter.
        unregisterCacheReceiver();
        super.onDestroyView();
    }

    private void unregisterCacheReceiver() {
        if (cacheReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
    }

    /**
     * Restores the navigation bar on whichever activity is current when this fragment leaves, and
     * drops the fullscreen flag when the detail fragment says the status bar should show.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MyBaseActivity activity = AppBootstrap.getCurrentActivity();
        if (activity != null) {
            activity.showNavigationbar(true);
            if (MyCommonItemDetailFragment.shouldShowStatusBar()) {
                AppBootstrap.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu keeps the host activity's options off the settings screen.
        menu.clear();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void openAppMarket() {
        launchAppMarket();
    }

    /**
     * Sends every URI in one ACTION_SEND_MULTIPLE intent aimed at an explicit package and
     * activity, so no chooser appears.
     */
    public static void sendFiles(Context context, ArrayList<Uri> uris, String qq_pkg, String qq_jump_activity_name) {
        Intent intent = new Intent();
        ComponentName componentName
                = new ComponentName(qq_pkg, qq_jump_activity_name);
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*"); // 此处可发送多种文件
        // The same subject string is used for both the subject and text extras.
        String subject = "";
        // The subject label depends on the app name; anything other than "selvilio", including
        // null, uses the camhub label.
        if (MySetting.getAppName() != null && MySetting.getAppName().equals("selvilio")) {
            subject = context.getString(R.string.log_label_selvilio);
        } else {
            subject = context.getString(R.string.log_label_camhub);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, subject);
        // If the target activity cannot be started, the exception is caught and a short toast is
        // shown instead of crashing.
        try {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.no_qq, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a new settings fragment into container id of the current activity, with fade
     * animations, and does nothing when there is no current activity.
     */
    public static void show(int id) {
        FragmentActivity currentActivity = AppBootstrap.getCurrentActivity();
        if (currentActivity != null) {
            FragmentManager fm = currentActivity.getSupportFragmentManager();
            final SettingsFragment settingsFragment = new SettingsFragment();
            // A time-based tag keeps repeated openings distinct; add rather than replace leaves
            // the screen underneath in place, and the back-stack entry lets back or popBackStack
            // remove it.
            String tag = "setting" + System.currentTimeMillis();
            fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(id, settingsFragment, tag).addToBackStack(tag).commit();
        }
    }

    /**
     * Opens the language fragment over the detail container the same way show opens this fragment,
     * so back returns here.
     */
    public void openSubSettings() {
        int id = R.id.detail;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        final Fragment fragment = new LanguageFragment();
        String tag = "setting" + System.currentTimeMillis();
        fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(id, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Opens the app's market page through the MarketLinks intent. A null intent ends the method
     * without further attempts; the fallback below runs only when that first attempt throws.
     */
    private void launchAppMarket() {
        new MarketLinks();
        try {
            Intent intent = MarketLinks.marketIntent("com.selvilio");
            if (intent != null) {
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
            try {
                Intent intent1 = new Intent();
                intent1.setAction("android.intent.action.MAIN");
                intent1.addCategory("android.intent.category.APP_MARKET");

                PackageManager pkManager = getActivity().getPackageManager();
                // Fallback: asks the package manager for activities in the APP_MARKET category and
                // tries each one in order with a market details URI.
                List<ResolveInfo> appList = pkManager.queryIntentActivities( intent1, 0);

                for(int i = 0; i < appList.size(); i++) {
                    ResolveInfo ri = appList.get(i);
                    String packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;

                    Log.i("snape:deletecrash", "packageName : " + packageName);
                    try {
                        Uri uri = Uri.parse("market://details?id=" + "com.selvilio");
                        intent1.setData(uri);
                        ComponentName comp = new ComponentName(packageName, className);
                        intent1.setComponent(comp);
                        startActivity(intent1);
                        // The loop stops at the first market that starts; a failure is swallowed
                        // and the next candidate is tried. An empty list ends the loop without any
                        // message.
                        break;
                    } catch(Exception e2) {

                    }
                }
            } catch (Exception e1) {
                //没有应用市场
                Toast.makeText(getContext(), R.string.no_market, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Asks for confirmation before clearing; cancel does nothing, and OK starts the progress
     * dialog, the receiver and the clean in that order.
     */
    private void showClearCacheDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.setting_clear_cache_title));
        builder.setMessage(getString(R.string.setting_clear_cache_content));

        builder.setNegativeButton(getText(R.string.mtrl_picker_cancel),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setPositiveButton(getText(R.string.ok_clear),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        clearCacheDialog = new ProgressDialog();
                        clearCacheDialog.show(fm, "clear Cache");
                        try {
                            // The receiver is registered before the clean begins so the finish
                            // broadcast cannot arrive before anything is listening.
                            registerCacheReceiver(context);
                        } catch (Exception e) {
                        }
                        // The callback only closes the progress dialog; refreshing the list is
                        // left to the broadcast receiver.
                        MyImageManage.getInstance().cleanExpiredImages(new MyImageManage.CleanCallback() {
                            @Override
                            public void onCleaned() {
                                if( clearCacheDialog != null ) {
                                    clearCacheDialog.dismiss();
                                    clearCacheDialog = null;
                                }
                            }
                        });
                    }
                });
        builder.show();
    }

    /**
     * Shares every file found in the log directory. An empty path shows a toast, a missing
     * directory returns silently, and a missing target app shows a toast before anything is sent.
     */
    public void sendLogs(String logDir) {
        if (TextUtils.isEmpty(logDir)) {
            Toast.makeText(getContext(), "没有日志文件", Toast.LENGTH_SHORT).show();
            return;
        }
        File logFileDirs = new File(logDir);
        if (!logFileDirs.exists()) {
            return;
        }
        File[] files = logFileDirs.listFiles();
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Each file is turned into a content URI through the file provider so the receiving
            // app can read it.
            Uri uri = FileProviderUtils.getUriForFile(getContext(), file);
            uris.add(uri);
        }
        String qq_pkg = "com.tencent.mobileqq";
        String qq_jump_activity_name = "com.tencent.mobileqq.activity.JumpActivity";
        // The installed check comes after the URIs are built, so that work is done even when the
        // send is then abandoned.
        if (!DeviceUtils.isAppInstalled(getContext(), qq_pkg)) {
            Toast.makeText(getContext(), "请安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        //qq
        sendFiles(getContext(), uris, qq_pkg, qq_jump_activity_name);
    }


}
