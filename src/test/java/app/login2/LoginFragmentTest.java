/*
 * Drives sign-in through the UI against the DataTestApp server. openLoginPage goes from the main
 * screen to the Me page, clicks the placeholder avatar to reach LoginFragment and ticks its terms
 * box. Each test then supplies the provider's answer: QQ by calling the page's listeners directly,
 * WeChat by launching WXEntryActivity with a built response. assertMePageShows checks the Me page,
 * LoginManager's user and the recorded server request. signOff resets the process-wide
 * LoginManager before and after each test, so every test starts signed out.
 */
package app.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import com.elrirel.R;
import com.elrirel.data.eTYGender;
import com.elrirel.network.DataTestApp;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;
import com.selvilio.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.login.LoginManager;
import app.receive.UserPageFragment;

// Sign in from the main screen: the "Me" entry of a signed-out user, then its placeholder avatar, opens
// the login page; QQ's answers reach the page's listeners; the page signs in at the server, closes, and
// the waiting Me page shows the user. WeChat's answer comes back through the main screen.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class LoginFragmentTest {
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();
    private SelviLioMainActivity main;
    private UserPageFragment me;

    // LoginManager.INSTANCE outlives each test, so the session is cleared on both sides of it.
    @Before
    @After
    public void signOff() {
        LoginManager.INSTANCE.refreshSession();
    }

    /** The login page that the Me page of a signed-out user opens from its placeholder avatar, the terms ticked. */
    private LoginFragment openLoginPage() {
        // Sets the main and me fields that assertMePageShows reads, so this must run first.
        main = MainScreen.start();
        MainScreen.tap(main, R.string.menu_item_at_me);
        me = (UserPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The placeholder avatar is the signed-out view, which relies on signOff having cleared
        // the session.
        me.getView().findViewById(R.id.unlogin_userPic).performClick();
        ShadowLooper.idleMainLooper();
        LoginFragment page = (LoginFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        page.agreeCheckBox.setChecked(true);
        return page;
    }

    /** The page signed in at the server with the provider and closed; the waiting Me page shows the user. */
    private void assertMePageShows(String name, String provider) throws InterruptedException {
        // Polls until the Me page shows the name, then asserts it so a timeout fails with a clear
        // difference.
        DataTestApp.idleUntil(() -> name.equals(me.uidView.getText().toString()));
        assertEquals(name, me.uidView.getText().toString());
        assertEquals(name, LoginManager.INSTANCE.getUserInfo().nickName);
        // The provider name is appended to the external-login path, for example "qq" or "wechat".
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST api/Account/MyExternalLogin" + provider)));
        // The login page has closed and the same Me page instance is back in the container.
        assertSame(me, main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void qqSignInOnTheLoginPageHandsTheServersUserToTheWaitingAction() throws Exception {
        LoginFragment page = openLoginPage();
        page.qqButton.performClick();
        ShadowLooper.idleMainLooper();
        // QQ's sign-in and profile answers, as its SDK hands them to the page.
        page.loginListener.onComplete(new JSONObject("{ret:0,openid:'qq-bob',access_token:'qq-token',expires_in:'7776000'}"));
        // The avatar URL comes from server.putFile, so the page's download is served by the test
        // server. The gender value given here is checked as eTYGender.Female below.
        page.userInfoListener.onComplete(new JSONObject().put("nickname", "Bob").put("gender", "女")
                .put("figureurl_qq_2", server.putFile("bob.png", new byte[]{1, 2})));

        assertMePageShows("Bob", "qq");
        assertEquals(eTYGender.Female, LoginManager.INSTANCE.getUserInfo().gender);
    }

    @Test
    public void weChatSignInWithWeChatsAnswerShowsTheUserOnTheMePage() throws Exception {
        // WeChat is installed: its package, signed as the SDK checks.
        Field weChatSignature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        weChatSignature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) weChatSignature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginFragment page = openLoginPage();

        // The user refuses in WeChat: the page can be used again.
        page.wechatButton.performClick();
        // Pressing the button launches an activity in the WeChat package and disables the button
        // while the answer is pending.
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(page.wechatButton.isEnabled());
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // The denied answer arrives through WXEntryActivity, built with the intent that
        // MainScreen.weChatAnswer makes, and re-enables the button.
        Robolectric.buildActivity(WXEntryActivity.class, MainScreen.weChatAnswer(denied, "WXEntryActivity")).setup();
        assertTrue(page.wechatButton.isEnabled());

        // The user agrees: the server turns WeChat's code into its user.
        server.addUser("wechat", "wx-code", "Ann", server.putFile("ann.png", new byte[]{1, 2}));
        page.wechatButton.performClick();
        // Takes this second launch off the queue; its target was already checked above.
        shadowOf(main).getNextStartedActivity();
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "wx-code";
        Robolectric.buildActivity(WXEntryActivity.class, MainScreen.weChatAnswer(ok, "WXEntryActivity")).setup();

        assertMePageShows("Ann", "wechat");
        // Once signed in, the Me page's login block is visible.
        assertEquals(View.VISIBLE, me.loginBlock.getVisibility());
    }
}
