/*
 * Drives the store's purchase, favourite, sharing and sales screens under Robolectric against
 * DataTestApp.Server, a per-test stub whose endpoint values are set with setValue, whose files are
 * served through putFile, and whose received requests are recorded. Each test signs a user in,
 * sets the endpoint replies, opens a screen by clicking or launching it, and waits with idleUntil
 * for the list or file result before asserting. Bought resources carry the URL and CRC-32 of a
 * password-protected zip, so the download path checks the CRC, fetches the password from the
 * server and unpacks into the resources folder for its type and id. Tests without their own
 * @Config use StoreApp over the Host activity; the others start the app's own Application and main
 * screen.
 */
package app.goods.ui;

import static com.elrirel.network.DataTestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;

import com.elrirel.network.DataTestApp;
import com.elrirel.network.DataTestApp.Host;
import com.elrirel.utils.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;
import com.selvilio.SnapyGifySnapApplication;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import ads.BannerAdProvider;
import app.goods.list.OwnResourceItem;
import app.goods.list.ResourceDownloaderKt;
import app.provider.AdViewProvider;
import layout.ads.AdViewComponent;

// Store: "my purchases" (main screen, "Me") lists the server's bought resources; buying/using one asks the server for
// its archive password, downloads the zip, checks its CRC and unpacks it into the resources folder.
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreDownloadTest.StoreApp.class)
public class StoreDownloadTest {
    /** The data-test application, handing out the banner as the app's Application does. */
    public static class StoreApp extends DataTestApp implements AdViewProvider {
        @Override
        public AdViewComponent provideAdView() {
            return BannerAdProvider.INSTANCE;
        }
    }

    /**
     * A new server per test, so endpoint values and the recorded requests never carry over from
     * one test to the next.
     */
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    /** A zip of one text file, encrypted with the password; returns its bytes. */
    private static byte[] zipWithPassword(File dir, String text, String password) throws Exception {
        // The zip holds this one file, so the unpacked folder is expected to contain readme.txt
        // with the given text.
        File src = new File(dir, "readme.txt");
        Files.write(src.toPath(), text.getBytes(StandardCharsets.UTF_8));
        File zip = new File(dir, "res.zip");
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        // ZIP_STANDARD is zip's classic password encryption; the download has to fetch the same
        // password to unpack it.
        params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        new ZipFile(zip, password.toCharArray()).addFile(src, params);
        return Files.readAllBytes(zip.toPath());
    }

    private JsonObject resource(String resId, byte[] zip, long crc) {
        JsonObject res = new JsonObject();
        res.addProperty("resId", resId);
        res.addProperty("resType", "sticker");
        res.addProperty("title", "Cats");
        // The file is served by the stub server and dataUri holds the URL putFile returns for it.
        res.addProperty("dataUri", server.putFile(resId + ".zip", zip));
        // CRC32 gives an unsigned 32-bit value in a long; the int cast keeps its low 32 bits, so
        // values above Integer.MAX_VALUE become negative, for example 0xFFFFFFFF becomes -1.
        res.addProperty("dataCrc32", (int) crc);
        return res;
    }

    /**
     * Signs Ann in, gives her one bought sticker (resId) and the other resources on the server and opens "my purchases"
     * from the Me page, which lists the sticker.
     */
    private SearchListFragment<?> myPurchases(SelviLioMainActivity host, String resId, JsonObject... others) throws Exception {
        // The avatar file is empty here.
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        byte[] zip = zipWithPassword(host.getCacheDir(), "hello sticker", "pw");
        CRC32 crc = new CRC32();
        // The CRC covers the whole zip's bytes as downloaded, not the file inside it.
        crc.update(zip);
        JsonArray bought = new JsonArray();
        // The first entry is always the sticker with the real zip and matching CRC; the others
        // follow in the order given.
        bought.add(resource(resId, zip, crc.getValue()));
        for (JsonObject other : others) {
            bought.add(other);
        }
        server.setValue("api/goods/bought", bought);
        // Every password request is answered with "pw", matching the zip's password.
        server.setValue("api/goods/respassword", new JsonPrimitive("pw"));

        // Main screen, "Me", its "my purchases" row.
        MainScreen.tap(host, com.elrirel.R.string.menu_item_at_me);
        host.findViewById(com.elrirel.R.id.my_purchase_container).performClick();
        ShadowLooper.idleMainLooper();
        // The purchases list replaces the main screen's content container, so it is found there
        // after the looper has run the transaction.
        SearchListFragment<?> store = (SearchListFragment<?>) host.getSupportFragmentManager().findFragmentById(com.elrirel.R.id.container);
        // Waits both for the item list and for the RecyclerView to lay out its one row, since
        // tests click into that row view afterwards.
        idleUntil(() -> store.getItems().size() == 1 && store.binding.itemList.getRecyclerView().getChildCount() == 1);
        assertEquals(1, store.getItems().size());
        // An opaque background keeps the Me page beneath from showing through the list.
        assertEquals(PixelFormat.OPAQUE, store.getView().getBackground().getOpacity()); // the Me page doesn't show through
        return store;
    }

    @Test
    @Config(application = SnapyGifySnapApplication.class, instrumentedPackages = {"com.elrirel.AppBootstrap"})
    public void boughtResourceDownloadsAndUnpacksIntoResourcesFolder() throws Exception {
        SearchListFragment<?> store = myPurchases(MainScreen.start(), "r1");
        OwnResourceItem row = (OwnResourceItem) store.getItems().get(0).getItem();
        // Buying the already-bought row starts the password fetch, download, CRC check and unpack.
        row.onBuy();

        // Resources unpack into the type's resource folder under their resId, here sticker/r1.
        String dir = FileUtils.joinDirPath(FileUtils.getResDir("sticker"), "r1");
        // The download runs off the main thread, so the check is repeated until the folder's
        // resource list is valid.
        idleUntil(() -> ResourceDownloaderKt.isResourceListValid(dir));
        assertTrue(ResourceDownloaderKt.isResourceListValid(dir));
        assertEquals("hello sticker", new String(Files.readAllBytes(new File(dir, "readme.txt").toPath()), StandardCharsets.UTF_8));
    }

    // From "my purchases" a row's "Use" opens the sticker's detail page: not yet on the device, it offers "Download",
    // which downloads and unpacks it, and the page then shows it downloaded; the row's delete removes it again.
    @Test
    @Config(application = SnapyGifySnapApplication.class, instrumentedPackages = {"com.elrirel.AppBootstrap"})
    public void detailPageDownloadsTheStickerAndTheRowDeletesIt() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        SearchListFragment<?> store = myPurchases(host, "r3");
        android.view.View row = store.binding.itemList.getRecyclerView().getChildAt(0);
        // The row's preview opens a dialog of actions; item0 is the one that opens the detail
        // page.
        row.findViewById(com.elrirel.R.id.preview).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(com.elrirel.R.id.item0).performClick();
        ShadowLooper.idleMainLooper();
        app.goods.list.ResourceDetailFragment detail = (app.goods.list.ResourceDetailFragment)
                host.getSupportFragmentManager().findFragmentById(com.elrirel.R.id.container);
        // A sticker not yet on the device offers the download text on its button.
        assertEquals(host.getString(com.elrirel.R.string.download), detail.ff.downloadButton.getText().toString());

        detail.ff.downloadButton.performClick();
        String downloaded = host.getString(com.elrirel.R.string.downloaded);
        // The button's text turning to the downloaded text marks that download and unpack have
        // finished.
        idleUntil(() -> downloaded.contentEquals(detail.ff.downloadButton.getText()));
        assertEquals(downloaded, detail.ff.downloadButton.getText().toString());
        File dir = new File(FileUtils.joinDirPath(FileUtils.getResDir("sticker"), "r3"));
        assertEquals("hello sticker", new String(Files.readAllBytes(new File(dir, "readme.txt").toPath()), StandardCharsets.UTF_8));

        // Back returns to the purchases list, whose row view kept earlier is clicked again below.
        detail.ff.backButton.performClick();
        ShadowLooper.idleMainLooper();
        row.findViewById(com.elrirel.R.id.preview).performClick();
        ShadowLooper.idleMainLooper();
        // item1 asks to delete, and ok_text confirms it in the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(com.elrirel.R.id.item1).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(com.elrirel.R.id.ok_text).performClick();
        // Deletion ends with the whole r3 folder gone.
        idleUntil(() -> !dir.exists());
        assertFalse(dir.exists());
    }

    // The purchases page's type tabs, each tapped where the screen shows it (sticker, then font, audio effect, green
    // screen), list that type's bought resources from the server.
    @Test
    @Config(application = SnapyGifySnapApplication.class, instrumentedPackages = {"com.elrirel.AppBootstrap"},
            qualifiers = "w360dp-h740dp")
    public void typeTabsListTheirTypesPurchases() throws Exception {
        // The other types' files are one byte with CRC 0, since these rows are only listed, never
        // downloaded.
        JsonObject font = resource("f1", new byte[1], 0);
        font.addProperty("resType", "font");
        JsonObject audio = resource("a1", new byte[1], 0);
        audio.addProperty("resType", "audio");
        JsonObject green = resource("g1", new byte[1], 0);
        green.addProperty("resType", "greenscreen");
        SearchListFragment<?> store = myPurchases(MainScreen.start(), "s1", font, audio, green);

        // Each tab is paired with the list that shows its rows: the audio tab has its own list,
        // the other three share itemList.
        android.view.View[][] tabs = {{store.binding.sticker, store.binding.itemList}, {store.binding.font, store.binding.itemList},
                {store.binding.audioeffect, store.binding.audioItemList}, {store.binding.greenscreen, store.binding.itemList}};
        String[] ids = {"s1", "f1", "a1", "g1"};
        for (int i = 0; i < tabs.length; i++) {
            tapOnScreen(tabs[i][0]);
            androidx.recyclerview.widget.RecyclerView rows = ((com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView) tabs[i][1]).getRecyclerView();
            String id = ids[i];
            // The resource id is checked as well as the count, since the previous tab's single row
            // would also pass a count check.
            idleUntil(() -> store.getItems().size() == 1 && rows.getChildCount() == 1
                    && id.equals(((app.goods.list.BaseResourceItem<?>) store.getItems().get(0).getItem()).getResourceId()));
            assertTrue(tabs[i][0].isSelected());
            assertTrue(rows.isShown());
            assertEquals(1, rows.getChildCount());
            assertEquals(1, store.getItems().size());
            assertEquals(id, ((app.goods.list.BaseResourceItem<?>) store.getItems().get(0).getItem()).getResourceId());
        }
    }

    /** A finger's tap at the middle of the view where the window shows it, its row scrolled to it first. */
    private static void tapOnScreen(android.view.View view) {
        assertTrue(view.isShown());
        // Scrolls the view's whole area into sight first, so the tap's window coordinates land on
        // the view itself.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // The down and up events go to the root view at window coordinates, so whichever view lies
        // on top at that point receives the tap, as a finger's would.
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down by 50 ms at the same point, which reads as a tap rather
        // than a drag.
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    // A download whose CRC does not match is deleted and nothing is unpacked.
    @Test
    public void crcMismatchUnpacksNothing() throws Exception {
        DataTestApp.signIn("");
        // This test needs no main screen; the data-test host activity is enough to run the
        // downloader.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        byte[] zip = zipWithPassword(host.getCacheDir(), "hello", "pw");
        server.setValue("api/goods/respassword", new JsonPrimitive("pw"));
        layout.ae.goods.data.AECommonResource res = new com.google.gson.Gson().fromJson(
                resource("r2", zip, 12345), layout.ae.goods.data.AECommonResource.class);
        // Starts the same download a buy starts, on the resource parsed from the server's JSON.
        ResourceDownloaderKt.prepareAndDownload(res, false, host, false, null, false, null);
        // Served files are requested under files/, so this waits until the zip has been asked for.
        idleUntil(() -> server.requests.stream().anyMatch(r -> r.contains("files/r2.zip")));
        // The download and CRC check run off the main thread; the sleep gives them time to finish,
        // and idling the main looper then runs whatever they posted back.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        String dir = FileUtils.joinDirPath(FileUtils.getResDir("sticker"), "r2");
        // After the mismatch the folder neither holds a valid resource list nor the zip's file.
        assertFalse(ResourceDownloaderKt.isResourceListValid(dir));
        assertFalse(new File(dir, "readme.txt").exists());
    }

    // The search box filters the loaded list by title or tag, case-insensitively; clearing it shows all again.
    @Test
    public void searchFiltersByTitleOrTag() throws Exception {
        DataTestApp.signIn("");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        JsonArray bought = new JsonArray();
        JsonObject cats = resource("c1", new byte[1], 0);
        // Tags are an array of objects, each with a tag field; only c1 carries kitten.
        cats.add("tags", com.google.gson.JsonParser.parseString("[{\"tag\":\"kitten\"}]"));
        JsonObject dogs = resource("d1", new byte[1], 0);
        dogs.addProperty("title", "Dogs");
        bought.add(cats);
        bought.add(dogs);
        server.setValue("api/goods/bought", bought);
        // The search fragment is added straight into the host under that container id, without
        // passing through the Me page.
        SearchListFragment<?> store = SearchFragmentKt.addSearchFragment(host, android.R.id.content + 1);
        idleUntil(() -> store.loadItemList != null && store.loadItemList.items.size() == 2);

        // Upper-case KITTEN matches c1's lower-case tag, showing the match ignores case and looks
        // at tags as well as titles.
        store.binding.searchView2.setQuery("KITTEN", true);
        idleUntil(() -> store.loadItemList.items.size() == 1);
        assertEquals("c1", ((OwnResourceItem) store.loadItemList.items.get(0).getItem()).getItem().getItem().resId);
        store.binding.searchView2.setQuery("dog", true);
        // The id is checked together with the count, since the previous query also left exactly
        // one row.
        idleUntil(() -> store.loadItemList.items.size() == 1
                && "d1".equals(((OwnResourceItem) store.loadItemList.items.get(0).getItem()).getItem().getItem().resId));
        assertEquals("d1", ((OwnResourceItem) store.loadItemList.items.get(0).getItem()).getItem().getItem().resId);
        // An empty query drops the filter and both loaded rows come back.
        store.binding.searchView2.setQuery("", true);
        idleUntil(() -> store.loadItemList.items.size() == 2);
        assertEquals(2, store.loadItemList.items.size());
    }

    // Store from the Me page: the on-sale list comes from the server, a row opens its detail page, and
    // the favourites list shows what the server keeps as the user's favourites.
    @Test
    public void goodsListOpensDetailAndFavouritesShowServerList() throws Exception {
        DataTestApp.signIn("");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        JsonObject glow = resource("e1", new byte[1], 0);
        // The default effect type, and no dataUri, so this row is only listed and opened, never
        // downloaded.
        glow.addProperty("resType", restype.ResTypes.getDefaultEffect());
        glow.addProperty("title", "Glow");
        glow.remove("dataUri");
        JsonArray list = new JsonArray();
        list.add(glow);
        // The same single-item list answers both the on-sale and the favourites endpoints.
        server.setValue("api/goods/myonsale", list);
        server.setValue("api/goods/favoritelist", list);
        int box = android.R.id.content + 1;

        ListFragment<app.goods.list.CommonResItem> goods = app.goods.list.GoodsListLauncher.showGoods(box, host, restype.ResTypes.getOnSell(), "On sale");
        idleUntil(() -> goods.getItems().size() == 1);
        app.goods.list.CommonResItem row = goods.getItems().get(0).getItem();
        assertEquals("e1", row.getItem().getItem().resId);
        // Submitting the row opens its detail page in the same container, whose title must be the
        // resource's.
        row.submitItem();
        ShadowLooper.idleMainLooper();
        app.goods.list.ResourceDetailFragment detail = (app.goods.list.ResourceDetailFragment)
                host.getSupportFragmentManager().findFragmentById(box);
        assertEquals("Glow", detail.ff.titleText.getText().toString());

        SearchListFragment<?> favs = FavoriteFragmentLauncher.showFavoriteList(host, box);
        idleUntil(() -> favs.getItems().size() == 1);
        // The favourites must come from the server's favourite list, so that request must have
        // been made.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("api/goods/favoritelist")));
        assertEquals("e1", ((app.goods.list.BaseResourceItem<?>) favs.getItems().get(0).getItem()).getResourceId());

        // On the audio tab a row's heart removes it: the server gets the removal and the list reloads.
        favs.binding.audioeffect.performClick();
        // The row's heart, once the list has laid the row out.
        idleUntil(() -> favs.binding.audioItemList.findViewById(com.elrirel.R.id.imageView62) != null
                && favs.binding.audioItemList.findViewById(com.elrirel.R.id.imageView62).isShown());
        // Both replies are set before the heart is clicked, so the reload after the removal finds
        // an empty list.
        server.setValue("api/goods/favoritelist", new JsonArray());
        server.setValue("api/goods/delfavorite", new JsonPrimitive(true));
        favs.binding.audioItemList.findViewById(com.elrirel.R.id.imageView62).performClick();
        idleUntil(() -> favs.getItems().isEmpty());
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("api/goods/delfavorite")));
        assertTrue(favs.getItems().isEmpty());
    }

    // From the Me page's rows: "my shares" opens its list (whose loader asks for nothing), "share records" lists the server's records of
    // the user's shares, and a resource of "my publish" opens its sales with the server's buyers.
    @Test
    public void mySharesShareRecordsAndSalesOpenFromTheMePage() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A decodable 8x8 PNG is served as the avatar here, not empty bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        DataTestApp.signIn(server.putFile("ann.png", png.toByteArray()));
        server.setValue("api/goods/sharerecords", com.google.gson.JsonParser.parseString(
                "[{\"sharedResourceId\":\"s1\",\"title\":\"Cats\",\"totalUser\":3,\"totalComission\":12345}]"));
        JsonObject mine = resource("42", new byte[1], 0);
        // totalRevenue 250 is expected as 2.50 in the sales header, and authorMoney 150 below as
        // 1.50 with a space before the sign.
        mine.addProperty("totalRevenue", 250);
        mine.addProperty("buyUserCount", 1);
        JsonArray onSale = new JsonArray();
        onSale.add(mine);
        server.setValue("api/goods/myonsale", onSale);
        server.setValue("api/goods/buyhistory", com.google.gson.JsonParser.parseString(
                "[{\"whoPaid\":{\"nickName\":\"Bob\"},\"createdTime\":\"2026-12-01T10:00:00 UTC\",\"authorMoney\":150}]"));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        int box = android.R.id.content + 1;
        // Returns whichever fragment currently fills the container, so each step can wait for the
        // page it opened.
        java.util.function.Supplier<androidx.fragment.app.Fragment> top = () -> host.getSupportFragmentManager().findFragmentById(box);
        app.receive.UserPageFragment page = app.userpage2.UserPageLauncher.showUserPage(host.getSupportFragmentManager(), box);
        ShadowLooper.idleMainLooper();
        // The user page's view stays in place under each page opened from it, so its rows are
        // clicked from this one reference.
        android.view.View menu = page.requireView();

        menu.findViewById(com.elrirel.R.id.my_share_container).performClick();
        idleUntil(() -> top.get() instanceof SearchListFragment);
        // The my-shares list is recognised by its header text; its loader asks the server for
        // nothing, so there are no rows to wait for.
        assertEquals(host.getString(com.elrirel.R.string.myshare), ((SearchListFragment<?>) top.get()).binding.textView140.getText().toString());

        menu.findViewById(com.elrirel.R.id.share_container).performClick();
        idleUntil(() -> top.get() instanceof ShareRecordFragment && ((ShareRecordFragment) top.get()).ff.itemList.getRecyclerView().getChildCount() == 1);
        android.view.View row = ((ShareRecordFragment) top.get()).ff.itemList.getRecyclerView().getChildAt(0);
        assertEquals("Cats", ((android.widget.TextView) row.findViewById(com.elrirel.R.id.title)).getText().toString());
        assertTrue(((android.widget.TextView) row.findViewById(com.elrirel.R.id.totalmoney)).getText().toString().endsWith("123.45\uffe5"));

        // Sales open through the launcher of the owner's row menu: that menu shows only on a "ready" row,
        // and this list never marks a row ready.
        menu.findViewById(com.elrirel.R.id.my_publish_container).performClick();
        idleUntil(() -> top.get() instanceof ListFragment && ((ListFragment<?>) top.get()).getItems().size() == 1);
        app.goods.list.CommonResItem item = (app.goods.list.CommonResItem) ((ListFragment<?>) top.get()).getItems().get(0).getItem();
        // The launcher is given the resource inside the row's item and returns the sales fragment
        // it shows.
        ResourceSalesFragment sales = TemplateFragmentLauncher.INSTANCE.showTemplate(box, host, item.getItem().getItem());
        // Waits for the sales view and its one buyer row before reading the header and the row.
        idleUntil(() -> sales.getView() != null && sales.ff.itemList.getRecyclerView().getChildCount() == 1);
        assertTrue(sales.ff.headerText.getText().toString().endsWith("2.50\uffe5"));
        row = sales.ff.itemList.getRecyclerView().getChildAt(0);
        assertEquals("Bob", ((android.widget.TextView) row.findViewById(com.elrirel.R.id.username)).getText().toString());
        assertEquals("1.50 \uffe5", ((android.widget.TextView) row.findViewById(com.elrirel.R.id.money)).getText().toString());
    }

    // An audio favourite (main screen, "Me", favourites, the audio tab) whose file comes back empty: its
    // play button downloads nothing to play, and the row shows its play button again with no progress.
    @Test
    @Config(application = SnapyGifySnapApplication.class, instrumentedPackages = {"com.elrirel.AppBootstrap"})
    public void anAudioThatDownloadsEmptyLeavesItsRowReadyToPlay() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        JsonObject song = resource("a1", new byte[1], 0);
        song.addProperty("resType", restype.ResTypes.getDefaultEffect());
        // The audio's file is replaced by an empty one, so downloading it gives nothing to play.
        song.addProperty("dataUri", server.putFile("a1.mp3", new byte[0]));
        JsonArray list = new JsonArray();
        list.add(song);
        server.setValue("api/goods/favoritelist", list);
        MainScreen.tap(host, com.elrirel.R.string.menu_item_at_me);
        host.findViewById(com.elrirel.R.id.favorite_container).performClick();
        ShadowLooper.idleMainLooper();
        SearchListFragment<?> favs = (SearchListFragment<?>) host.getSupportFragmentManager().findFragmentById(com.elrirel.R.id.container);
        idleUntil(() -> favs.getItems().size() == 1);
        assertTrue(favs.binding.audioeffect.isShown());
        favs.binding.audioeffect.performClick();
        // Waits until the audio tab's list has laid out the row and its play button is visible.
        idleUntil(() -> favs.binding.audioItemList.findViewById(com.elrirel.R.id.svgview2) != null
                && favs.binding.audioItemList.findViewById(com.elrirel.R.id.svgview2).isShown());
        android.view.View play = favs.binding.audioItemList.findViewById(com.elrirel.R.id.svgview2);
        android.view.View progress = favs.binding.audioItemList.findViewById(com.elrirel.R.id.progressBar);

        ResourceTask<?> task = ((app.goods.list.BaseResourceItem<?>) favs.getItems().get(0).getItem()).getItem();
        // The row's state before the click counts as ready; the wait below ends when the state is
        // back to it after the download.
        int ready = task.getState();

        play.performClick();
        idleUntil(() -> task.getState() == ready); // downloading holds the row in another state
        assertEquals(ready, task.getState());
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("a1.mp3")));
        // With the download over, the progress bar is gone and the play button shows again, not
        // selected, ready for another try.
        assertEquals(android.view.View.GONE, progress.getVisibility());
        assertFalse(play.isSelected());
        assertTrue(play.isShown());
    }
}
