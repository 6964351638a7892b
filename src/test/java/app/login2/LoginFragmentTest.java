package app.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.network.DataTestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import app.login.LoginManager;
import app.receive.UserInfoDialog;
import server.StandInServer;

// Sign in from the screen: an action that needs a user opens the login page; QQ's answers reach the
// page's listeners; the page signs in at the server, closes, and the action gets the user.
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class LoginFragmentTest {
    /** A plain host screen with the app's fragment container. */
    public static class Host extends MyBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
        }
    }

    @Test
    public void qqSignInOnTheLoginPageHandsTheServersUserToTheWaitingAction() throws Exception {
        StandInServer server = DataTestApp.startServer();
        try {
            LoginManager.INSTANCE.refreshSession();
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            AtomicReference<TYUserPublicInfo> user = new AtomicReference<>();
            UserInfoDialog.INSTANCE.ensureLogin(R.id.fragment_container, host.getSupportFragmentManager(), user::set);
            ShadowLooper.idleMainLooper();
            LoginFragment page = (LoginFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            page.agreeCheckBox.setChecked(true);
            page.qqButton.performClick();
            ShadowLooper.idleMainLooper();
            // QQ's sign-in and profile answers, as its SDK hands them to the page.
            page.loginListener.onComplete(new JSONObject("{ret:0,openid:'qq-bob',access_token:'qq-token',expires_in:'7776000'}"));
            page.userInfoListener.onComplete(new JSONObject().put("nickname", "Bob").put("gender", "男")
                    .put("figureurl_qq_2", server.putFile("bob.png", new byte[]{1, 2})));
            for (int i = 0; i < 100 && user.get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }

            assertEquals("Bob", user.get().nickName);
            assertEquals(user.get().userId, LoginManager.INSTANCE.getUserInfo().userId);
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST api/Account/MyExternalLoginqq")));
            assertNull(host.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        } finally {
            LoginManager.INSTANCE.refreshSession();
            server.stop();
        }
    }
}
