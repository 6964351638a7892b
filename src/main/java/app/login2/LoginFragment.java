/*
 * Shows a sign-in page with QQ and WeChat buttons over another page and turns a provider's answer
 * into a server login. A tap first needs the privacy box ticked. QQ then goes through the Tencent
 * SDK: a login listener, then a profile listener. WeChat sends an auth request whose reply is
 * handed to onWechatAuth. Both paths fill externalLoginData and call completeExternalLogin, whose
 * result reaches handleLoginResult; on success it posts LOGIN_FINISH_EVENT, and the fragment's own
 * event listener then pops the page and runs the caller's finish callback once. The static
 * isShowing flag, set in onCreateView and cleared in onDestroy, keeps the static show methods from
 * stacking a second page.
 */
package app.login2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.elrirel.ActivityResultListener;

import analytics.LoginTracker;

import app.lorrelin.AnalyticsTracker2;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import app.login.ChineseLoginHelper;
import app.login.ThirdPartyAccountManager;
import app.maker.tab.BasePageFragment;
import app.receive.LoginFinishCallback;
import app.receive.ServiceAgreementFragment;
import app.share.BaseUiListener;
import app.share.ShareManager;

import callback.ActionHandler;
import callback.ResultCallback;

import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.data.TYExternalLoginData;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.data.eTYGender;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also receives activity results through handleActivityResult, which the top activity forwards
 * once onCreateView registers it.
 */
public class LoginFragment extends BasePageFragment implements ActivityResultListener {
  public com.elrirel.ActivityResultListener activeResultListener;
  public final String permissionScope = "all";
  public boolean wasNavBarVisible = false;
  /**
   * Static so the show methods can check it before any instance exists; true from onCreateView
   * until onDestroy.
   */
  public static boolean isShowing;
  public ImageView wechatButton;
  public ImageView thirdButton;
  public ImageView qqButton;
  /**
   * Defaults to the main container; showLoginFragment overwrites it, and the service agreement
   * link opens its page in the same container.
   */
  public int containerId = R.id.fragment_container;
  /**
   * Shared by both providers: QQ fills it across two listener calls, WeChat in onWechatAuth, and
   * completeExternalLogin reads it.
   */
  public TYExternalLoginData externalLoginData;
  public Tencent tencent;
  public IUiListener userInfoListener = new QqUserInfoListener();
  public IUiListener loginListener = new QqLoginListener();
  public UserInfo qqUserInfo;
  public CheckBox agreeCheckBox;
  public LoginFinishCallback finishCallback;
  /**
   * Records the page's login steps; onDestroy calls cancelLogin on every page, whatever the
   * outcome.
   */
  public final LoginTracker loginHelper = new LoginTracker();

  /**
   * Second QQ step: the profile answer fills nick, picture and provider on the data
   * QqLoginListener created, then starts the server login.
   */
  public class QqUserInfoListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
      JSONObject jsonResponse = (JSONObject) response;
      try {
        // Normally already set by QqLoginListener; created here only if missing so the fields
        // below have somewhere to go.
        if (externalLoginData == null) {
          externalLoginData = new TYExternalLoginData();
        }
        externalLoginData.userNick = jsonResponse.getString("nickname");
        externalLoginData.userPic = jsonResponse.getString("figureurl_qq_2");
        externalLoginData.provider = "qq";
        // Any gender string other than "男" maps to Female; a missing key throws and is caught
        // below, so no server login starts.
        if(jsonResponse.getString("gender").equals("男")) {
          externalLoginData.gender = eTYGender.Male;
        } else {
          externalLoginData.gender = eTYGender.Female;
        }
        completeExternalLogin();
      } catch (Exception e) {
        AppLog.error("RegisterLoginFragment", "doComplete exception:");
      }

      if (null == response) {
        Toast.makeText(AppBootstrap.getApplication(), "返回为空, 登录失败", Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onError(UiError uiError) {
      AppLog.error("RegisterLoginFragment", "QQ userInfo onError: errorCode=%d, errorMessage=%s, errorDetail=%s",
        uiError.errorCode, uiError.errorMessage, uiError.errorDetail);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int v) {

    }
  }
  /**
   * First QQ step: a ret of 0 stores the session on tencent and requests the profile; any other
   * ret ends here with nothing shown and the QQ button left disabled until onResume.
   */
  public class QqLoginListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
      if (null == response) {
        Toast.makeText(AppBootstrap.getApplication(), "返回为空, 登录失败", Toast.LENGTH_SHORT).show();
        return;
      }
      JSONObject loginResp = (JSONObject) response;
      // An empty JSON object is treated the same as a null response.
      if (loginResp != null && loginResp.length() == 0) {
        Toast.makeText(AppBootstrap.getApplication(), "返回为空, 登录失败", Toast.LENGTH_SHORT).show();
        return;
      }
      try {
        int ret = loginResp.getInt("ret");
        if(ret==0) {
          String openId = loginResp.getString("openid");
          String accessToken = loginResp.getString("access_token");
          String expiresIn = loginResp.getString("expires_in");
          // The SDK session must hold the token before getQQToken below can build the profile
          // request.
          tencent.setOpenId(openId);
          tencent.setAccessToken(accessToken, expiresIn);
          // A fresh object, so no field from an earlier attempt carries over into this login.
          externalLoginData = new TYExternalLoginData();
          externalLoginData.accessToken = loginResp.getString("access_token");
          externalLoginData.userId = openId;
          qqUserInfo = new UserInfo(LoginFragment.this.getActivity(), tencent.getQQToken());
          qqUserInfo.getUserInfo(userInfoListener);
        }
      } catch(Exception e) {
        AppLog.error("RegisterLoginFragment", e.getMessage());
      }
    }

    @Override
    public void onError(UiError uiError) {
      loginHelper.failLogin();
      AppLog.error("RegisterLoginFragment", "QQ login onError: errorCode=%d, errorMessage=%s, errorDetail=%s", uiError.errorCode, uiError.errorMessage, uiError.errorDetail);
      Toast.makeText(AppBootstrap.getApplication(), "登录失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
      loginHelper.cancelLogin();
      AppLog.error("RegisterLoginFragment", "QQ login onCancel");
      Toast.makeText(AppBootstrap.getApplication(), "取消登录", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWarning(int v) {

    }
  }
  /**
   * Adds rather than replaces, so the page below stays in place; the time-based tag gives each
   * entry its own tag, and addToBackStack lets popBackStack remove it.
   */
  public static void showLoginFragment(int containerId, FragmentManager fragmentManager, LoginFinishCallback callback) {
    if (isShowing) {
      AppLog.error("RegisterLoginFragment", "login fragment is show");
      return;
    }
    LoginFragment fragment = new LoginFragment();
    fragment.containerId = containerId;
    fragment.finishCallback = callback;
    String tag = "registerlogin" + System.currentTimeMillis();
    fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(containerId, fragment, tag).addToBackStack(tag).commit();
  }
  /**
   * Sends externalLoginData to the server; a reply with a non-null userId counts as success. The
   * avatar is saved only when the server's image URL is empty or lacks "snapemoji" and the
   * provider gave a picture; a WeChat login, for example, sets no userPic and so never saves one.
   * Every outcome hops to the UI thread because handleLoginResult touches the buttons.
   */
  public void completeExternalLogin() {
    ChineseLoginHelper.INSTANCE.externalLoginWithCallback(externalLoginData, new EmojiDataLayer.ResultListener<TYUserPublicInfo>() {
      @Override
      public void onFinish(TYUserPublicInfo info, int version) {
        if (info.userId != null) {
          AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "QQ登陆");
          if ((TextUtils.isEmpty(info.userImageUrl) || !info.userImageUrl.contains("snapemoji")) && !TextUtils.isEmpty(externalLoginData.userPic)) {
            ThirdPartyAccountManager.instance.saveAvatar(externalLoginData.userId, externalLoginData.userPic);
          }
          ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              handleLoginResult(true);
            }
          });
        } else {
          AppLog.debug("xibaQQ", "失败");
          AnalyticsTracker2.INSTANCE.reportError("QQ登陆");
          ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(AppBootstrap.getApplication(), "登录失败", Toast.LENGTH_LONG).show();
              handleLoginResult(false);
            }
          });
        }
      }

      @Override
      public void onFailed(HttpManage.eTYNetworkStatus status, Exception exception, int version) {
        AppLog.errorWithThrowable("xibaQQ", exception);
        AnalyticsTracker2.INSTANCE.reportError("QQ登陆");
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(AppBootstrap.getApplication(), "登录失败", Toast.LENGTH_LONG).show();
            handleLoginResult(false);
          }
        });
      }

      @Override
      public void onProgress(String url, long readBytes, long totalBytes, int version) {

      }
    });
  }
  /**
   * Reacts to the finish and cancel events registered in onCreateView. On the UI thread it
   * unregisters itself and pops this page. For a finish it also runs finishCallback once and posts
   * a status change with status true.
   */
  public EventBus.EventCallback notificationListener = new EventBus.EventCallback() {
    @Override
    public void onEvent(String eventName, Map<String, Object> map) {
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            // loginPending is never cleared in this class, so only the first event for this
            // instance is handled, even if both arrive.
            if (loginPending) {
              return;
            } else {
              loginPending = true;
            }

            AppLog.error("RegisterLoginFragment", "onNotification,login event:%s", eventName);
            unregisterNotificationListener();

            // Skips the pop when the fragment is detached or has no activity, where getting the
            // manager would fail.
            if (!LoginFragment.this.isDetached() && LoginFragment.this.getActivity() != null
                    && LoginFragment.this.getActivity().getSupportFragmentManager() != null) {
              LoginFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
            if (eventName.equals("LOGIN_FINISH_EVENT")) {
              if (finishCallback != null) {
                finishCallback.onFinish();
                // Cleared so no later event can run the callback a second time.
                finishCallback = null;
              }
              Map<String, Object> data = new HashMap<>();
              data.put("status", true);
              EventBus.post("UserInfoChangedNotification", data);
            }
          } catch(Exception e) {
            AppLog.errorWithThrowable("RegisterLoginFragment", e);
          }
        }
      });
    }
  };
  /**
   * Set by the first handled login event; see the listener above.
   */
  public boolean loginPending = false;
  /**
   * Set in onPause so onResume can tell a return from the background, such as after a provider's
   * app was in front, from the first show.
   */
  public boolean paused = false;

  public LoginFragment() {
    super("登陆页面");
  }

  /**
   * Both events go to the same listener, which tells them apart by name.
   */
  private void registerLoginEvents() {
    EventBus.register("LOGIN_FINISH_EVENT", notificationListener);
    EventBus.register("LOGIN_CENCLE_EVENT", notificationListener);
  }
  /**
   * 只负责显示登陆页面，不负责显示loading
   */
  public static void showLoginIfNeeded(int containerId, FragmentManager fragmentManager, ResultCallback<TYUserPublicInfo> callback) {
    if (isShowing) {
      AppLog.error("RegisterLoginFragment", "login fragment is show");
      return;
    }

    boolean isLogin = EmojiDataLayer.getInstance().isUserLoggedIn();
    TYUserPublicInfo userPublicInfo = null;
    if (!isLogin) {
      userPublicInfo= EmojiDataLayer.getInstance().getUserPublicInfo();
    }
    // Shows the page when isUserLoggedIn returns true, or when it returns false and no public info
    // is cached. For example, false with cached info skips the page and hands that info to
    // callback at once.
    boolean shouldLogin = isLogin ? true : (userPublicInfo == null);
    if (shouldLogin) {
      showLoginFragment(containerId, fragmentManager, new LoginFinishCallback() {
        @Override
        public void onFinish() {
          // Re-reads the state off the UI thread; callback then runs on that background thread,
          // and only when isUserLoggedIn returns false.
          ThreadUtils.runInBackground(() ->{
            boolean isLogin = EmojiDataLayer.getInstance().isUserLoggedIn();
            TYUserPublicInfo userPublicInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
            if (!isLogin) {
              callback.onResult(userPublicInfo);
            }
          });
        }
      });
    } else {
      callback.onResult(userPublicInfo);
    }
  }

  /**
   * 只负责显示登陆页面，不负责显示loading
   */
  public static void showLoginIfNeededWithStatus(int containerId, FragmentManager fragmentManager,
                                                 ActionHandler<Boolean, TYUserPublicInfo> receiver) {
    if (isShowing) {
      AppLog.error("RegisterLoginFragment", "login fragment is show");
      return;
    }

    boolean isLogin = EmojiDataLayer.getInstance().isUserLoggedIn();
    TYUserPublicInfo userPublicInfo = null;
    if (!isLogin) {
      userPublicInfo= EmojiDataLayer.getInstance().getUserPublicInfo();
    }
    // Same choice as showLoginIfNeeded; the path that skips the page always reports true with the
    // cached info.
    boolean shouldLogin = isLogin ? true : (userPublicInfo == null);
    if (shouldLogin) {
      showLoginFragment(containerId, fragmentManager, new LoginFinishCallback() {
        @Override
        public void onFinish() {
          ThreadUtils.runInBackground(() ->{
            boolean isLogin = EmojiDataLayer.getInstance().isUserLoggedIn();
            TYUserPublicInfo userPublicInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
            // receiver gets true when isUserLoggedIn returns false and false otherwise, on the
            // background thread, with the freshly read info either way.
            if (!isLogin) {
              receiver.handle(true, userPublicInfo);
            } else {
              receiver.handle(false, userPublicInfo);
            }
          });
        }
      });
    } else {
      receiver.handle(true, userPublicInfo);
    }
  }

  /**
   * 只负责显示登陆页面，不负责显示loading
   */
  public static void showLoginWithStatus(int containerId, FragmentManager fragmentManager,
                                                 ActionHandler<Boolean, TYUserPublicInfo> receiver) {
    if (isShowing) {
      AppLog.error("RegisterLoginFragment", "login fragment is show");
      return;
    }
      // Unlike the two methods above, shows the page without checking cached login state; the
      // result mapping matches showLoginIfNeededWithStatus.
      showLoginFragment(containerId, fragmentManager, new LoginFinishCallback() {
        @Override
        public void onFinish() {
          ThreadUtils.runInBackground(() ->{
            boolean isLogin = EmojiDataLayer.getInstance().isUserLoggedIn();
            TYUserPublicInfo userPublicInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
            if (!isLogin) {
              receiver.handle(true, userPublicInfo);
            } else {
              receiver.handle(false, userPublicInfo);
            }
          });
        }
      });
  }

  /**
   * Starts a QQ login once the privacy box is ticked; the SDK's answer comes back through
   * handleActivityResult into loginListener.
   */
  public void loginByQq() {

    // Counted as a start before the privacy check, so an unchecked tap is tracked too.
    loginHelper.startLogin("qq");
    boolean checked = agreeCheckBox.isChecked();
    if (!checked) {
      Toast.makeText(getContext(), "登陆之前需要先勾选下方隐私条款", Toast.LENGTH_SHORT).show();
      return;
    }

    try {

      if (qqButton != null) {
        // Disabled against repeat taps; only onResume enables it again, so a failed QQ login
        // leaves it off until the page resumes.
        qqButton.setEnabled(false);
      }
      AppLog.error("RegisterLoginFragment", "registerLoginByQQ begin");
      Tencent.setIsPermissionGranted(true);

      AppLog.error("RegisterLoginFragment", "ok version:%s", "okhttp/4.2.2");
      // A new SDK instance is created on each tap from the configured app id.
      tencent = Tencent.createInstance(MySetting.getInstance().getQqAppId(), getContext().getApplicationContext());
      // A still-valid session is logged out first; both branches then call login with the same
      // scope and listener.
      if (!tencent.isSessionValid()) {
        AppLog.error("RegisterLoginFragment", "isSessionValid is not valid");
        tencent.login(getActivity(), permissionScope, loginListener);
      } else {
        AppLog.error("RegisterLoginFragment", "isSessionValid");
        tencent.logout(getContext());
        tencent.login(getActivity(), permissionScope, loginListener);
      }
      AppLog.error("RegisterLoginFragment", "registerLoginByQQ end");
    } catch (Exception e) {
      AppLog.errorWithThrowable("RegisterLoginFragment", e);
    }
  }

  /**
   * Sends a WeChat auth request. The reply arrives outside this class (the main screen's onResp
   * hands it to onWechatAuth), and completion comes back through LOGIN_FINISH_EVENT.
   */
  public void loginByWechat(Context context) {
    // Tracked as a start even when the checks below stop the attempt.
    loginHelper.startLogin("wechat");
    boolean checked = agreeCheckBox.isChecked();
    if (!checked) {
      Toast.makeText(getContext(), "登陆之前需要先勾选下方隐私条款", Toast.LENGTH_SHORT).show();
      return;
    }
    AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "微信登陆");
    if (!ShareManager.isWechatInstalled(context)) {
      Toast.makeText(getContext(), "请确认已安装微信", Toast.LENGTH_SHORT).show();
      return;
    }

    if (wechatButton != null) {
      // Stays disabled until handleLoginResult(false) or onResume enables it again.
      wechatButton.setEnabled(false);
    }
    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), MySetting.getInstance().getWechatId(), true);

    final SendAuth.Req req = new SendAuth.Req();
    // snsapi_userinfo asks WeChat for a code that can also read the user's profile.
    req.scope = "snsapi_userinfo";
    req.state = "wechat_sdk_demo_test";
    api.sendReq(req);
  }

  /**
   * WeChat's answer to loginByWechat: the code of an OK answer signs in at the server, which turns
   * it into the user; any other answer is a failed login.
   */
  public void onWechatAuth(SendAuth.Resp resp) {
    // Denied, cancelled and failed answers all take the failure path, which re-enables the WeChat
    // button.
    if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
      handleLoginResult(false);
      return;
    }
    externalLoginData = new TYExternalLoginData();
    externalLoginData.provider = "wechat";
    // The one-time code travels in the accessToken field; userId, nick and picture stay unset for
    // WeChat.
    externalLoginData.accessToken = resp.code;
    completeExternalLogin();
  }

  /**
   * On success it posts LOGIN_FINISH_EVENT, which this page's own listener turns into a pop and
   * the caller's callback. On failure no such event is posted, so the page stays open for another
   * try. Both paths post UserInfoChangedNotification with the outcome as status.
   */
  public final void handleLoginResult(boolean success) {
    if (success) {
      loginHelper.succeedLogin();
    } else {
      loginHelper.failLogin();
      // The page can be used again: loginByWechat disabled its button until WeChat answered.
      if (wechatButton != null) {
        wechatButton.setEnabled(true);
      }
    }
    if (success) {
      EventBus.post("LOGIN_FINISH_EVENT", null);
    }
    Map<String, Object> data = new HashMap<>();
    data.put("status", success);
    EventBus.post("UserInfoChangedNotification", data);
  }
  @Override
  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    // Removes the host's menu items while this page is in front, which setHasOptionsMenu in
    // onCreateView enables.
    menu.clear();
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    loginHelper.recordEntry();
    // Set here, not when the fragment is created, and cleared in onDestroy.
    isShowing = true;
    MyBaseActivity activity = AppBootstrap.getCurrentActivity();
    View root = inflater.inflate(R.layout.user_login_homepage, container, false);
    setHasOptionsMenu(true);
    if (activity != null && activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // Draws the page above its sibling views, since it is added over another page in the same
    // container.
    root.bringToFront();
    //隐藏系统toolsbar
    if (activity != null) {
      // Remembers the bar's state so onDetach can restore it.
      wasNavBarVisible = activity.isNavigationBarVisible();
      activity.showNavigationbar(false);
    }

    agreeCheckBox = root.findViewById(R.id.checkBox3);
    wechatButton = (ImageView) root.findViewById(R.id.wechatImageView);
    Drawable wechatBackground = ContextCompat.getDrawable(getContext(), R.drawable.login_wechat);
    wechatButton.setImageDrawable(MyImageManage.createPressedStateDrawable(wechatBackground));
    wechatButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        loginByWechat(getContext());
      }
    });
    qqButton = (ImageView) root.findViewById(R.id.qqImageView);
    Drawable qqBackground = ContextCompat.getDrawable(getContext(), R.drawable.login_qq);
    qqButton.setImageDrawable(MyImageManage.createPressedStateDrawable(qqBackground));
    qqButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        loginByQq();
      }
    });

    TextView serviceTextView = (TextView) root.findViewById(R.id.service_content);
    try {
      SpannableString spannableString = new SpannableString(getResources().getString(R.string.setting_login_service));
      // Adapts a plain click listener to a span so LinkMovementMethod can deliver the tap.
      class CustomLink extends ClickableSpan implements View.OnClickListener {
        public final View.OnClickListener listener;
        public CustomLink(View.OnClickListener listener) {
          this.listener = listener;
        }
        @Override
        public void onClick(View view) {
          listener.onClick(view);
        }
      }
      // Characters 10 to 15 of the resource string become the agreement link. If the text is
      // shorter than 16 characters, setSpan throws and the catch below leaves the view with its
      // layout text.
      spannableString.setSpan(new CustomLink(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ServiceAgreementFragment.show(getFragmentManager(), containerId);
        }
      }), 10,16,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      serviceTextView.setText(spannableString);
      serviceTextView.setMovementMethod(LinkMovementMethod.getInstance());
    } catch (Exception e) {
      AppLog.errorWithThrowable("RegisterLoginFragment", e);
    }

    // Removed again by the listener itself on the first event, or in onDetach.
    registerLoginEvents();
    // The returned handle is kept so onDetach can remove the same listener.
    activeResultListener = AppBootstrap.getTopActivity().addOnActiveResultListener(new com.elrirel.ActivityResultListener() {
      @Override
      public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginFragment.this.handleActivityResult(requestCode, resultCode, data);
      }
    });
    return root;
  }

  @Override
  public void onDestroy() {
    // Reports a cancel whatever happened; isShowing is cleared only here, so another page can be
    // shown once this one is destroyed.
    loginHelper.cancelLogin();
    super.onDestroy();
    isShowing = false;
  }

  @Override
  public void onDetach() {
    // Undoes onCreateView: restores the navigation bar, unregisters the events and removes the
    // activity-result listener.
    super.onDetach();
    if (AppBootstrap.getCurrentActivity() != null) {
      AppBootstrap.getCurrentActivity().showNavigationbar(wasNavBarVisible);
    }
    // Nulling the buttons lets later callbacks such as handleLoginResult and onResume skip them
    // through their null checks.
    thirdButton = qqButton = wechatButton = null;
    unregisterNotificationListener();

    if (AppBootstrap.getCurrentActivity() != null) {
      AppBootstrap.getCurrentActivity().removeOnActiveResultListener(activeResultListener);
    } else {
      AppLog.error("RegisterLoginFragment", "getactivy is null");
    }
  }
  /**
   * Called both from the event listener and from onDetach.
   */
  public final void unregisterNotificationListener() {
    if (notificationListener != null) {
      EventBus.unregister(notificationListener);
    }
  }
  @Override
  public void onPause() {
    super.onPause();
    paused = true;
  }
  @Override
  public void onResume() {
    super.onResume();
    // Re-enables every button, undoing the disabling done when a login starts.
    if (wechatButton != null) {
      wechatButton.setEnabled(true);
    }
    if (qqButton != null) {
      qqButton.setEnabled(true);
    }
    if (thirdButton != null) {
      thirdButton.setEnabled(true);
    }
    // Only after a pause: when isUserLoggedIn returns false the page pops itself, posted to the UI
    // thread and only if still visible.
    if (paused) {
      paused = false;
      if (!EmojiDataLayer.getInstance().isUserLoggedIn()) {
        AppLog.error("RegisterLoginFragment", "already login ,so directy pop");
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (isVisible()) {
              LoginFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
          }
        });
      }
    }
  }
  /**
   * Every result goes to the Tencent SDK with loginListener first. The four listed codes are then
   * also claimed, returning true so the activity treats them as handled.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    AppLog.error("RegisterLoginFragment", "onActivityResult,requestCode:%d,resultCode:%d,dataNull:%s", requestCode, resultCode, data==null);
    Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    if (requestCode == 10100 ||
      requestCode == 11101 ||
      requestCode == 10104 ||
      requestCode == 10103) {
      // 11101 is passed again to loginListener, while 10103 and 10104 go to a BaseUiListener;
      // 10100 is claimed with no further call.
      if (requestCode == 11101) {
        Tencent.handleResultData(data, loginListener);
        AppLog.error("RegisterLoginFragment", "handleResultData(data, loginListener)");
      }

      if (requestCode == 10104 || requestCode == 10103) {
        Tencent.handleResultData(data, new BaseUiListener());
        AppLog.error("RegisterLoginFragment", "handleResultData(data, new BaseUiListener()");
      }
      return true;
    }
    return false;
  }
}
