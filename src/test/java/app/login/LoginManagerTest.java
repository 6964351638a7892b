/*
 * Tests LoginManager.externalLogin against the DataTestApp server rule, which records every
 * request it serves. signIn turns the asynchronous callback into a return value. The tests then
 * check the user the server returns and that later request headers carry a bearer token, or that
 * an empty access token ends in failure.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrirel.data.TYExternalLoginData;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.network.DataTestApp;
import com.elrirel.network.HttpManage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;


@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class LoginManagerTest {
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    /** Signs in and waits for the answer: the user info, or the error status. */
    private static Object signIn(TYExternalLoginData data) throws InterruptedException {
        // Whichever callback ends the call counts the latch down once; progress reports are
        // ignored.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        LoginManager.INSTANCE.externalLogin(data, new HttpManage.ProgressCallback<TYUserPublicInfo>() {
            @Override
            public void onProgress3(String key, long total, long progress) {
            }

            @Override
            public void onError(HttpManage.eTYNetworkStatus status, Exception ex) {
                result.set(status);
                done.countDown();
            }

            @Override
            public void onSuccess(TYUserPublicInfo info) {
                result.set(info);
                done.countDown();
            }
        });
        // Callbacks may be posted to the main looper, so each round idles it and then waits up to
        // 100 ms, for at most 100 rounds. On timeout the result stays null and the caller's type
        // check fails.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        return result.get();
    }

    @Test
    public void wechatSignInGivesTheServersUserAndAuthorizesLaterRequests() throws Exception {
        Object result = signIn(DataTestApp.wechat("wx-token"));
        // The result's string form is the failure message, so an error status shows up when
        // sign-in fails.
        assertTrue(String.valueOf(result), result instanceof TYUserPublicInfo);
        TYUserPublicInfo info = (TYUserPublicInfo) result;
        assertEquals("u1", info.userId);
        assertEquals("Ann", info.nickName);

        Map<String, String> headers = new HashMap<>();
        // After a successful sign-in, setRequestHeaders adds the session's Authorization header to
        // the given map.
        LoginManager.INSTANCE.setRequestHeaders(headers);
        assertTrue(headers.get("Authorization").startsWith("bearer "));
        // The server records each request as a method-and-path string; the WeChat login ends in
        // the "weixin" path.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST api/Account/MyExternalLoginweixin")));
    }

    @Test
    public void signInWithoutAnAccessTokenFails() throws Exception {
        // An empty access token comes back through onError with the Fail status.
        Object result = signIn(DataTestApp.wechat(""));
        assertEquals(HttpManage.eTYNetworkStatus.Fail, result);
    }
}
