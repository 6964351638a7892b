/*
 * Tests EmojiDataLayer against a fresh local server for each test, provided by the
 * DataTestApp.Server rule. The layer connects requests to HTTP, the image cache, the disk and the
 * ActiveAndroid tables. Most calls report through a ResultListener; answer wraps such a call,
 * stores either the value or the failure status in one AtomicReference, and pumps the main looper
 * until something arrives. The tests cover a category's newest emoji, an upload keyed by its MD5,
 * a favourite kept in step between database and server, downloads into the disk cache, and a
 * failed download.
 */
package com.elrirel.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.utils.CancelFlag;
import com.elrirel.network.DataTestApp;
import com.elrirel.network.HttpManage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;
import com.selvilio.SnapyGifySnapApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import layout.maker.search.EmojiListController;
import layout.maker.search.MyCommonSearchResultFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class EmojiDataLayerTest {
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's application has its caches initialized before the
        // layer is used.
        EmojiDataLayer.getInstance().initCaches(RuntimeEnvironment.getApplication());
    }

    /** Asks for the first page of a category and waits for the listener. */
    private static Object firstPage(String category) throws InterruptedException {
        // Returns Object because a failure comes back as a status rather than a list.
        return EmojiDataLayerTest.<List<MyEmojiItem>>answer(
                listener -> EmojiDataLayer.getInstance().getEmojiPage(0, 20, true, category, listener));
    }

    @Test
    public void newestEmojiOfACategoryArriveFromTheServer() throws Exception {
        for (String id : new String[]{"a", "b", "c"}) {
            JsonObject e = new JsonObject();
            e.addProperty("resId", id);
            e.addProperty("hqImageUrl", server.getUrl() + "files/" + id + ".gif");
            // "a" and "b" go to cats and "c" goes to dogs, so a cats page must leave out "c".
            server.addEmoji(id.equals("c") ? "dogs" : "cats", e);
        }
        Object result = firstPage("cats");
        assertTrue(String.valueOf(result), result instanceof List);
        List<?> items = (List<?>) result;
        assertEquals(2, items.size());
        // "b" was added after "a", so newest-first order puts it at the front.
        assertEquals("b", ((MyEmojiItem) items.get(0)).resId);
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("GET api/emoji/newlist?"));
    }

    @Test
    public void anUploadedFileIsKeptByTheServerUnderItsToken() throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<String> stored = new AtomicReference<>();
        // The callback writes "ok url" as one string, so a single comparison checks both values.
        EmojiDataLayer.runInBackground(file.getPath(), "png", (ok, url) -> stored.set(ok + " " + url));
        // The callback may be posted to the main thread, so the looper is idled for up to 100 ×
        // 100 ms.
        for (int i = 0; i < 100 && stored.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // The server's token is the MD5 of the file's bytes with the extension appended.
        String key = com.elrirel.utils.Md5Utils.md5OfBytes(java.nio.file.Files.readAllBytes(file.toPath())) + ".png";
        assertEquals("true " + server.getUrl() + "files/" + key, stored.get());
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()), server.getFile(key)));
    }

    @Test
    public void aFavouriteIsKeptInTheDatabaseAndConfirmedByTheServer() throws Exception {
        // This test sets up its own database and disposes it in finally, so the static
        // ActiveAndroid state never leaks into other tests.
        com.activeandroid.ActiveAndroid.initialize(new com.activeandroid.Configuration.Builder(RuntimeEnvironment.getApplication())
                .setDatabaseName("datas.db").create(), false);
        try {
            JsonObject e = new JsonObject();
            e.addProperty("resId", "fav1");
            server.addEmoji("cats", e);
            MyEmojiItem item = new MyEmojiItem();
            item.resId = "fav1";

            EmojiDataLayer.getInstance().saveEmojiAsync(item, true);
            // Waits until the server's favourite count moves off 0.
            for (int i = 0; i < 100 && server.findEmoji("fav1").get("favoriteCount").getAsInt() == 0; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            // Then waits until no local favourite is still waiting for confirmation, which happens
            // after the server has answered.
            for (int i = 0; i < 50 && !com.elrirel.data.orm.EmojiFavoriteItem.getNotSuccessLikeItems(0, 10).isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            assertEquals(1, server.findEmoji("fav1").get("favoriteCount").getAsInt());
            assertTrue(com.elrirel.data.orm.EmojiFavoriteItem.getNotSuccessLikeItems(0, 10).isEmpty());
            assertEquals("fav1", com.elrirel.data.orm.EmojiFavoriteItem.queryItems(0, 10).get(0).resId);

            EmojiDataLayer.getInstance().saveEmojiAsync(item, false);
            // Waits for the count to drop back from 1 after the favourite is removed.
            for (int i = 0; i < 100 && server.findEmoji("fav1").get("favoriteCount").getAsInt() == 1; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            assertEquals(0, server.findEmoji("fav1").get("favoriteCount").getAsInt());
            assertTrue(com.elrirel.data.orm.EmojiFavoriteItem.queryItems(0, 10).isEmpty());
        } finally {
            com.activeandroid.ActiveAndroid.dispose();
        }
    }

    /** Makes a call through the data layer and waits for its listener: the result, or the failure status. */
    private static <T> Object answer(Consumer<EmojiDataLayer.ResultListener<T>> call) throws InterruptedException {
        // Holds the value on success or the status on failure; it stays null if the listener never
        // fires.
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new EmojiDataLayer.ResultListener<T>() {
            @Override
            public void onProgress(String resId, long fileSize, long totalFileSize, int tag) {
            }

            @Override
            public void onFinish(T value, int tag) {
                result.set(value);
            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int tag) {
                result.set(status);
            }
        });
        // Polls up to 100 times, 100 ms apart (about ten seconds), idling the main looper because
        // the listener may be posted there.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return result.get();
    }

    @Test
    @Config(application = SnapyGifySnapApplication.class, instrumentedPackages = {"com.elrirel.AppBootstrap"})
    public void categoriesAndASearchHitWhoseFileIsDownloadedIntoTheDiskCache() throws Exception {
        server.addSticker("cats", new JsonObject());
        server.addSticker("dogs", new JsonObject());
        // These bytes only start like a GIF, which is enough because the download is compared byte
        // for byte and never decoded.
        byte[] gif = "GIF89a-pets".getBytes("UTF-8");
        JsonObject e = new JsonObject();
        e.addProperty("resId", "p1");
        // putFile stores the bytes on the server and returns their URL, which becomes the emoji's
        // image address.
        e.addProperty("hqImageUrl", server.putFile("p1.gif", gif));
        JsonArray tags = new JsonArray();
        tags.add("gif");
        e.add("tags", tags);
        server.addEmoji("pets", e);
        EmojiDataLayer layer = EmojiDataLayer.getInstance();
        // The main screen's search bar searches for "Gif".
        SelviLioMainActivity main = MainScreen.start();
        main.findViewById(R.id.layout_search_customer).performClick();
        ShadowLooper.idleMainLooper();
        // The click replaces the container with the search result fragment, whose loader collects
        // the hits.
        EmojiListController found = ((MyCommonSearchResultFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).loader;
        // The hits arrive asynchronously, so the looper is pumped until the list is filled.
        DataTestApp.idleUntil(() -> !found.items.isEmpty());

        // The categories come back in the order the stickers were added.
        assertEquals(Arrays.asList("cats", "dogs"), EmojiDataLayerTest.<List<String>>answer(layer::getStickerCategoriesAsync));
        String url = app.lorrelin.MySetting.getInstance().getImageUrl(found.items.get(0));
        // The local path is computed from the URL before any download, and the download must
        // report that same path.
        String path = layer.getLocalFilePathFromUrl(url);
        assertEquals(path, EmojiDataLayerTest.<String>answer(l -> layer.downloadWithProgress(url, CancelFlag.DEFAULT, l)));
        assertTrue(Arrays.equals(gif, java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())));
        assertTrue(MyImageManage.getInstance().isCached(url));

        // Records the request count so the second download can be shown to reach the server not at
        // all.
        int asked = server.requests.size();
        assertEquals(path, EmojiDataLayerTest.<String>answer(l -> layer.downloadWithProgress(url, CancelFlag.DEFAULT, l)));
        assertEquals("the second time comes from the disk cache", asked, server.requests.size());
    }

    @Test
    public void aFailedDownloadReportsItsStatusAndCachesNothing() throws Exception {
        // No file was put under this name, so the server answers not found.
        String url = server.getUrl() + "files/none.gif";
        assertEquals(HttpManage.eTYNetworkStatus.NotFound, EmojiDataLayerTest.<String>answer(
                l -> EmojiDataLayer.getInstance().downloadWithProgress(url, CancelFlag.DEFAULT, l)));
        assertTrue(!MyImageManage.getInstance().isCached(url));
        // The failed download leaves neither a cache entry nor a file at the local path.
        assertTrue(!new java.io.File(EmojiDataLayer.getInstance().getLocalFilePathFromUrl(url)).exists());
    }
}
