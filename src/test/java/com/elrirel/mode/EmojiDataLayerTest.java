package com.elrirel.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.network.DataTestApp;
import com.elrirel.network.HttpManage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class EmojiDataLayerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = DataTestApp.startServer();
        EmojiDataLayer.getInstance().initCaches(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asks for the first page of a category and waits for the listener. */
    private static Object firstPage(String category) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        EmojiDataLayer.getInstance().getEmojiPage(0, 20, true, category, new EmojiDataLayer.ResultListener<List<MyEmojiItem>>() {
            @Override
            public void onProgress(String resId, long fileSize, long totalFileSize, int tag) {
            }

            @Override
            public void onFinish(List<MyEmojiItem> items, int tag) {
                result.set(items);
            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int tag) {
                result.set(status);
            }
        });
        for (int i = 0; i < 100 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return result.get();
    }

    @Test
    public void newestEmojiOfACategoryArriveFromTheServer() throws Exception {
        for (String id : new String[]{"a", "b", "c"}) {
            JsonObject e = new JsonObject();
            e.addProperty("resId", id);
            e.addProperty("hqImageUrl", server.getUrl() + "files/" + id + ".gif");
            server.addEmoji(id.equals("c") ? "dogs" : "cats", e);
        }
        Object result = firstPage("cats");
        assertTrue(String.valueOf(result), result instanceof List);
        List<?> items = (List<?>) result;
        assertEquals(2, items.size());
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
        EmojiDataLayer.runInBackground(file.getPath(), "png", (ok, url) -> stored.set(ok + " " + url));
        for (int i = 0; i < 100 && stored.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        String key = com.elrirel.utils.Md5Utils.md5OfBytes(java.nio.file.Files.readAllBytes(file.toPath())) + ".png";
        assertEquals("true " + server.getUrl() + "files/" + key, stored.get());
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()), server.getFile(key)));
    }

    @Test
    public void aFavouriteIsKeptInTheDatabaseAndConfirmedByTheServer() throws Exception {
        com.activeandroid.ActiveAndroid.initialize(new com.activeandroid.Configuration.Builder(RuntimeEnvironment.getApplication())
                .setDatabaseName("datas.db").create(), false);
        try {
            JsonObject e = new JsonObject();
            e.addProperty("resId", "fav1");
            server.addEmoji("cats", e);
            MyEmojiItem item = new MyEmojiItem();
            item.resId = "fav1";

            EmojiDataLayer.getInstance().saveEmojiAsync(item, true);
            for (int i = 0; i < 100 && server.findEmoji("fav1").get("favoriteCount").getAsInt() == 0; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            for (int i = 0; i < 50 && !com.elrirel.data.orm.EmojiFavoriteItem.getNotSuccessLikeItems(0, 10).isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            assertEquals(1, server.findEmoji("fav1").get("favoriteCount").getAsInt());
            assertTrue(com.elrirel.data.orm.EmojiFavoriteItem.getNotSuccessLikeItems(0, 10).isEmpty());
            assertEquals("fav1", com.elrirel.data.orm.EmojiFavoriteItem.queryItems(0, 10).get(0).resId);

            EmojiDataLayer.getInstance().saveEmojiAsync(item, false);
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
}
