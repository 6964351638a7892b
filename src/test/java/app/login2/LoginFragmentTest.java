package app.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrirel.R;
import com.elrirel.network.DataTestApp;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.login.LoginManager;
import app.receive.UserPageFragment;
import server.StandInServer;

// Sign in from the main screen: the "Me" entry of a signed-out user, then its placeholder avatar, opens
// the login page; QQ's answers reach the page's listeners; the page signs in at the server, closes, and
// the waiting Me page shows the user.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class LoginFragmentTest {
    @Test
    public void qqSignInOnTheLoginPageHandsTheServersUserToTheWaitingAction() throws Exception {
        StandInServer server = DataTestApp.startServer();
        try {
            LoginManager.INSTANCE.refreshSession();
            SelviLioMainActivity main = MainScreen.start();
            MainScreen.tap(main, R.string.menu_item_at_me);
            UserPageFragment me = (UserPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
            me.getView().findViewById(R.id.unlogin_userPic).performClick();
            ShadowLooper.idleMainLooper();
            LoginFragment page = (LoginFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);

            page.agreeCheckBox.setChecked(true);
            page.qqButton.performClick();
            ShadowLooper.idleMainLooper();
            // QQ's sign-in and profile answers, as its SDK hands them to the page.
            page.loginListener.onComplete(new JSONObject("{ret:0,openid:'qq-bob',access_token:'qq-token',expires_in:'7776000'}"));
            page.userInfoListener.onComplete(new JSONObject().put("nickname", "Bob").put("gender", "男")
                    .put("figureurl_qq_2", server.putFile("bob.png", new byte[]{1, 2})));
            DataTestApp.idleUntil(() -> "Bob".equals(me.uidView.getText().toString()));

            assertEquals("Bob", me.uidView.getText().toString());
            assertEquals("Bob", LoginManager.INSTANCE.getUserInfo().nickName);
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST api/Account/MyExternalLoginqq")));
            assertSame(me, main.getSupportFragmentManager().findFragmentById(R.id.container));
        } finally {
            LoginManager.INSTANCE.refreshSession();
            server.stop();
        }
    }
}
