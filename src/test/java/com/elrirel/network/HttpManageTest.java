/*
 * Exercises the HttpManage singleton against the local server that DataTestApp.Server runs for
 * each test, checking list ordering, how HTTP failures map to eTYNetworkStatus values, file
 * downloads and sign-in renewal after a 401. Every call takes a callback object, Answer or
 * Download, that stores the outcome in an atomic reference and releases a one-shot latch. Its
 * await alternates idling the Robolectric main looper with short latch waits, because answers
 * posted to the main thread are delivered only while the test idles it. Tests steer the server
 * through its failWith map, keyed by request path, and read its requests log to count calls.
 */
package com.elrirel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyHttpResList;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;


@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class HttpManageTest {
    /**
     * As a JUnit rule it is applied around every test method. The tests use its URL, failWith map,
     * requests log, addEmoji and putFile.
     */
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    /**
     * Builds one emoji entry with an id, a like count and a file path under files/ named after the
     * id. The like count is what the hot-list ordering is checked against.
     */
    private static JsonObject emoji(String id, int likes) {
        JsonObject o = new JsonObject();
        o.addProperty("resId", id);
        o.addProperty("likeCount", likes);
        o.addProperty("hqImageUrl", "files/" + id + ".gif");
        return o;
    }

    /** Collects one ProgressCallback answer. */
    static class Answer<T> implements HttpManage.ProgressCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<T> data = new AtomicReference<>();
        final AtomicReference<HttpManage.eTYNetworkStatus> status = new AtomicReference<>();

        /**
         * Progress reports are ignored, because the tests check only how a call ends.
         */
        @Override
        public void onProgress3(String key, long total, long progress) {
        }

        @Override
        public void onError(HttpManage.eTYNetworkStatus s, Exception ex) {
            status.set(s);
            done.countDown();
        }

        @Override
        public void onSuccess(T d) {
            data.set(d);
            done.countDown();
        }

        /**
         * Each round idles the main looper and then waits up to 100 ms, for at most 100 rounds,
         * about ten seconds. Idling first lets callbacks already queued on the main thread run.
         * With no outcome by then, the test fails with "no answer".
         */
        Answer<T> await() throws InterruptedException {
            for (int i = 0; i < 100 && done.getCount() > 0; i++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                done.await(100, TimeUnit.MILLISECONDS);
            }
            assertEquals("no answer", 0, done.getCount());
            return this;
        }
    }

    @Test
    public void hotListComesFromTheServerMostLikedFirst() throws Exception {
        // Category "cats" gets likes 1 and 9, and "dogs" gets 50. The result must hold only the
        // two cats entries, with b (9) ahead of a (1). The dogs entry has the most likes and must
        // not appear.
        server.addEmoji("cats", emoji("a", 1));
        server.addEmoji("cats", emoji("b", 9));
        server.addEmoji("dogs", emoji("c", 50));

        Answer<MyHttpResList<MyEmojiItem>> answer = new Answer<>();
        HttpManage.getInstance().getEmojiHotList("cats", 0, 10, 0, answer);
        MyHttpResList<MyEmojiItem> list = answer.await().data.get();

        assertTrue(list.isOk());
        assertEquals(2, list.resList.size());
        assertEquals("b", list.resList.get(0).resId);
        assertEquals("a", list.resList.get(1).resId);
    }

    @Test
    public void errorStatusesMapToTheirNetworkStatus() throws Exception {
        // The first failure is 404 and the second is 500. The next request asks for "dogs" while
        // the newlist path still fails, this time with 500.
        server.failWith.put("api/emoji/newlist", 404);
        Answer<MyHttpResList<MyEmojiItem>> missing = new Answer<>();
        HttpManage.getInstance().getEmojiNewList("cats", 0, 10, 0, missing);
        assertEquals(HttpManage.eTYNetworkStatus.NotFound, missing.await().status.get());

        server.failWith.put("api/emoji/newlist", 500);
        Answer<MyHttpResList<MyEmojiItem>> broken = new Answer<>();
        HttpManage.getInstance().getEmojiNewList("dogs", 0, 10, 0, broken);
        assertEquals(HttpManage.eTYNetworkStatus.ServerReturnErrorCode, broken.await().status.get());

        // A sticker server that refuses the connection is dropped: sticker requests go to the main server again.
        app.lorrelin.MySetting.getInstance().saveString("emojiserver", "http://127.0.0.1:1/");
        // Port 1 on loopback refuses the connection, so the call ends in Fail. The getBaseUrl
        // check that follows shows the saved sticker server was dropped after that failure.
        Answer<MyHttpResList<com.elrirel.data.MyStickerItem>> refused = new Answer<>();
        HttpManage.getInstance().getStickerNewList("cats", 0, 10, 0, refused);
        assertEquals(HttpManage.eTYNetworkStatus.Fail, refused.await().status.get());
        assertEquals(server.getUrl(), HttpManage.getInstance().getBaseUrl("api/sticker/newlist2"));
    }

    /** Collects a download's end: the saved path, or the error status. */
    static class Download extends HttpManage.DownloadCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> result = new AtomicReference<>();

        Download(String path) {
            super(path);
        }

        @Override
        public void onProgress3(String key, long total, long progress) {
        }

        @Override
        public void onError(HttpManage.eTYNetworkStatus status, Exception ex) {
            result.set(status);
            done.countDown();
        }

        @Override
        public void onComplete(String url, String saveFilePath, String errorMessage) {
            result.set(saveFilePath);
            done.countDown();
        }

        /**
         * Polls the same way as Answer.await. It does not assert, though: it returns null when
         * nothing arrived, so the caller's assertEquals reports the mismatch.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 100 && done.getCount() > 0; i++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                done.await(100, TimeUnit.MILLISECONDS);
            }
            return result.get();
        }
    }

    @Test
    public void downloadsSaveTheFileAndListedOrMissingUrlsAreNotFound() throws Exception {
        // putFile serves these bytes under the name a.gif and returns their URL. The file is then
        // downloaded into the app's cache folder.
        byte[] gif = "GIF89a-test-bytes".getBytes("UTF-8");
        String url = server.putFile("a.gif", gif);
        java.io.File target = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "a.gif");

        Download saved = new Download(target.getPath());
        HttpManage.getInstance().downloadToFile(url, () -> false, target.getPath(), saved);
        assertEquals(target.getPath(), saved.await());
        // The saved file must match the served bytes byte for byte, not just exist.
        assertTrue(java.util.Arrays.equals(gif, java.nio.file.Files.readAllBytes(target.toPath())));

        // Each failing download gets its own target path, with suffix 2 or 3. A result can then
        // never come from the file saved just before.
        Download listed = new Download(target.getPath() + "2");
        HttpManage.getInstance().downloadToFile("http://images.example/x.gif", () -> false, target.getPath() + "2", listed);
        assertEquals(HttpManage.eTYNetworkStatus.NotFound, listed.await());

        Download missing = new Download(target.getPath() + "3");
        HttpManage.getInstance().downloadToFile(server.getUrl() + "files/none.gif", () -> false, target.getPath() + "3", missing);
        assertEquals(HttpManage.eTYNetworkStatus.NotFound, missing.await());
    }

    /**
     * Counts logged requests that start with "GET ", then the path, then "?". Only GETs with a
     * query string for exactly that path count; for example, "GET api/emoji/newlist?…" counts for
     * "api/emoji/newlist".
     */
    private long asked(String path) {
        return server.requests.stream().filter(r -> r.startsWith("GET " + path + "?")).count();
    }

    @Test
    public void a401RenewsTheSignInAndRetriesAtMostThreeTimes() throws Exception {
        server.addEmoji("cats", emoji("a", 1));
        // Signed off just now, so a 401 keeps the new session (it is cleared at most once a minute).
        app.login.LoginManager.INSTANCE.refreshSession();
        // A sign-in with a weixin provider is completed through LoginManager before any 401 is
        // served. That gives the renewal a session to work from.
        com.elrirel.data.TYExternalLoginData data = new com.elrirel.data.TYExternalLoginData();
        data.provider = "weixin";
        data.accessToken = "wx-token";
        data.userId = "wx-ann";
        Answer<com.elrirel.data.TYUserPublicInfo> signedIn = new Answer<>();
        app.login.LoginManager.INSTANCE.externalLogin(data, signedIn);
        signedIn.await();

        server.failWith.put("api/emoji/newlist", 401);
        Answer<MyHttpResList<MyEmojiItem>> retried = new Answer<>();
        HttpManage.getInstance().getEmojiNewList("cats", 0, 10, 0, retried);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // starts the request; its retry waits for the next idle
        // This wait sleeps without idling the looper, so the queued retry cannot run yet; it only
        // waits for the server to log the first request. Removing the failure any earlier could
        // let the first request succeed, and the count would then be 1.
        for (int i = 0; i < 100 && asked("api/emoji/newlist") == 0; i++) {
            Thread.sleep(50);
        }
        server.failWith.remove("api/emoji/newlist");
        assertEquals("a", retried.await().data.get().resList.get(0).resId);
        // Two requests: the first answered 401, and one retry that succeeded.
        assertEquals(2, asked("api/emoji/newlist"));

        server.failWith.put("api/emoji/newlist", 401);
        Answer<MyHttpResList<MyEmojiItem>> refused = new Answer<>();
        HttpManage.getInstance().getEmojiNewList("dogs", 0, 10, 0, refused);
        assertEquals(HttpManage.eTYNetworkStatus.NeedLogin, refused.await().status.get());
        // Four more requests with the 401 left in place: the first try and three retries. After
        // that the call gives up with NeedLogin.
        assertEquals(2 + 4, asked("api/emoji/newlist"));
        // Clears the session again so the sign-in doesn't carry over into later tests.
        app.login.LoginManager.INSTANCE.refreshSession();
    }
}
