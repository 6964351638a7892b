/*
 * Drives SelviLioMainActivity, built fresh by MainScreen.start before each test, through its tool
 * menu and the intents it handles. Most tests tap a menu title with MainScreen.tap. They then
 * check either the fragment in R.id.container or the next activity recorded by Robolectric's
 * shadow, idling the main looper so queued fragment transactions and posted work run. Other tests
 * call the media picker's finish action directly to follow cropping and compression. They also
 * deliver VIEW and SEND_MULTIPLE intents and a WeChat answer, change the language in settings, and
 * watch the CacheManager cleaning timer. The shadow hands out each started intent only once, so it
 * is read right after the action that should start it.
 */
package com.selvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.selvilio.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import app.album.MediaPickerFragment;
import app.maker.ItemDetailFragment;
import com.cropper.CropFragment;
import com.cropper.CropOverlayView;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import layout.mydrawbles.GifTestFiles;
import app.jallerio.PreviewFragment;
import cache.CacheManager;
import callback.ResultCallback;
import layout.compressimage.CompressGifActivity;
import com.elrirel.utils.FileUtils;
import feedback.EnFeedbackFragment;
import layout.hideImage.HideImageActivity;
import layout.maker.calverel.AddCompositorImageFragment;
import layout.maker.search.MyCommonSearchResultFragment;
import layout.puzzle.PuzzleActivity;
import tabs.ToolMenu;

import app.language.LanguageFragment;
import app.language.LocaleHelper;
import app.userpage2.SettingsFragment;
import com.selvilio.tools.GifToolsFragment;

/** Each entry of the main screen's tool menu opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class MainMenuTest {
    // Replaced by a second instance in searchBarAndSearchExtraOpenTheSearch; inContainer always
    // reads from whichever instance this field holds.
    private SelviLioMainActivity main;

    @Before
    public void startMainScreen() {
        // Runs before every test, so each test starts from a new main screen.
        main = MainScreen.start();
    }

    private void tap(int titleRes) {
        MainScreen.tap(main, titleRes);
    }

    private Fragment inContainer() {
        // Returns null when nothing has been put in the container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void weChatAnswerReachesTheMainScreen() {
        // WeChat answers a request the way its side of the SDK sends (MainScreen.weChatAnswer).
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_OK together with an auth code is a successful sign-in answer.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code";
        Intent fromWeChat = MainScreen.weChatAnswer(resp, "WXEntryActivity");
        // First confirms the answer is addressed to WXEntryActivity, then starts that activity
        // with it.
        assertEquals(WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        // The entry activity finishes during setup and leaves the share-success toast as the
        // latest toast text.
        assertTrue(entry.isFinishing());
        assertEquals(main.getString(R.string.wechat_share_success_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageChosenInSettingsIsAppliedAtTheNextStart() {
        // The settings as the "Me" page opens them, then its language entry.
        SettingsFragment.show(R.id.container);
        ShadowLooper.idleMainLooper();
        View settings = inContainer().getView();
        ArrayList<View> rows = new ArrayList<>();
        // The language row is found by its visible text; the first match is used.
        settings.findViewsWithText(rows, main.getString(R.string.language_setting), View.FIND_VIEWS_WITH_TEXT);
        View row = rows.get(0);
        // The matched text view may not take clicks itself, so the loop climbs to the first
        // ancestor that has a click listener. It assumes such an ancestor exists.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
        // The language page opens in R.id.detail, not in the container.
        Fragment language = main.getSupportFragmentManager().findFragmentById(R.id.detail);
        assertTrue(language instanceof LanguageFragment);
        // The choice list is taken to be the second child of the page's root view.
        ListView choices = (ListView) ((ViewGroup) language.getView()).getChildAt(1);
        // Position 2 is the entry the test expects to set "zh-CN".
        choices.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("zh-CN", LocaleHelper.getLanguage(main));

        // The next start shows the app in Chinese: its menu gets the hidden-image entry.
        SelviLioMainActivity next = Robolectric.buildActivity(SelviLioMainActivity.class).setup().get();
        assertTrue(LocaleHelper.isChinese(next));
        assertEquals("zh", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // 13 is the 12 entries from the expected table in the next test, plus the hidden-image
        // entry that appears only in a Chinese UI.
        assertEquals(13, next.getMenuItems().size());
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        // Help opens the help page in a browser: one is installed.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, web);
        // Each row holds a title resource and what that entry should open: an app fragment or
        // activity class, or, for help, the registered browser's class name as a string.
        Object[][] expected = {
                {R.string.tools_quick_start, MediaPickerFragment.class},
                {R.string.gif_tool_group, PreviewFragment.class},
                {R.string.gif_tools_panel, GifToolsFragment.class},
                {R.string.tools_compress, MediaPickerFragment.class},
                {R.string.cutout, MediaPickerFragment.class},
                {R.string.remove_watermark, MediaPickerFragment.class},
                {R.string.tools_puzzle_collage, PuzzleActivity.class},
                {R.string.gif_merger, AddCompositorImageFragment.class},
                {R.string.tools_crop_gif, MediaPickerFragment.class},
                {R.string.help, "com.example.browser.Browser"},
                {R.string.tools_feedback, EnFeedbackFragment.class},
                {R.string.menu_item_at_me, app.userpage2.UserPageFragment.class},
                // Shown only in a Chinese UI; its entry is matched by title alone.
                {R.string.tools_hidden_image, HideImageActivity.class},
        };
        for (Object[] item : expected) {
            int title = (Integer) item[0];
            // Outside a Chinese UI this entry is not in the menu, so an item carrying only its
            // title is passed to switchToFunction.
            if (title == R.string.tools_hidden_image) {
                ToolMenu.ToolMenuItem hidden = new ToolMenu.ToolMenuItem();
                hidden.title = main.getString(title);
                main.switchToFunction(hidden);
            } else {
                tap(title);
            }
            Intent started = shadowOf(main).getNextStartedActivity();
            String opened;
            // No started activity means the entry replaced the fragment in the container instead.
            if (started == null) {
                Fragment top = inContainer();
                // The failure message is the entry's title, so a failure shows which entry broke.
                assertTrue(main.getString(title), top != null && top.isVisible());
                opened = top.getClass().getName();
            } else {
                // resolveActivity works for implicit intents too, which is how help resolves to
                // the browser's class name.
                opened = main.getPackageManager().resolveActivity(started, 0).activityInfo.name;
                // Only intents with an explicit component are the app's own screens. They are
                // started for real, must not finish during setup, and are destroyed afterwards so
                // they don't linger.
                if (started.getComponent() != null) {
                    // The app's own screen starts for real.
                    ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(opened).asSubclass(Activity.class), started).setup();
                    assertFalse(screen.get().isFinishing());
                    screen.pause().stop().destroy();
                }
            }
            assertEquals(main.getString(title), item[1] instanceof Class ? ((Class<?>) item[1]).getName() : item[1], opened);
            // popBackStackImmediate returns false once the back stack is empty, so every entry
            // starts from the bare main screen.
            while (main.getSupportFragmentManager().popBackStackImmediate()) {
                ShadowLooper.idleMainLooper();
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropGifCropsEachFrameOfThePickedGif() throws Exception {
        // A 40 x 20 GIF with two frames, written to the cache folder.
        File gif = GifTestFiles.write(new File(main.getCacheDir(), "crop.gif"), 40, 20,
                new int[]{0xFF0000, 0x0000FF}, new int[]{100, 100});
        tap(R.string.tools_crop_gif);
        MediaPickerFragment picker = (MediaPickerFragment) inContainer();
        // Calls the picker's finish action with this one file, marked not a video, as if the user
        // had picked it.
        picker.getConfig().getFinishAction().onResult(new ArrayList<>(Collections.singletonList(new ItemIsStringOrVideo(gif.getPath(), false))));
        // Advances the looper by 100 ms of its clock so the crop fragment gets shown.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View cropper = main.getSupportFragmentManager().findFragmentByTag(CropFragment.TAG).getView();
        // The user narrows the crop window to the right half of the frame, then confirms.
        CropOverlayView window = (CropOverlayView) ((ViewGroup) ((ViewGroup) cropper).getChildAt(0)).getChildAt(1);
        RectF rect = window.getCropWindowRect();
        // Moving the left edge to the centre keeps the right half: with a 40 px wide frame, the
        // crop keeps x 20 to 40, so 20 x 20.
        rect.left = rect.centerX();
        window.setCropWindowRect(rect);
        ArrayList<View> ok = new ArrayList<>();
        cropper.findViewsWithText(ok, main.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The result arrives later. The loop sleeps and idles for up to 200 rounds of 50 ms, about
        // ten seconds, until the detail fragment is in the container.
        for (int i = 0; i < 200 && !(inContainer() instanceof ItemDetailFragment); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The result screen shows the new GIF: both frames, cropped to 20 x 20.
        File out = new File(((ItemDetailFragment) inContainer()).imageUrl);
        // The output is read with the JVM's ImageIO, independent of Android's decoders.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(out)) {
            reader.setInput(in);
            // getNumImages(true) reads the whole stream, which shows both frames were kept.
            assertEquals(2, reader.getNumImages(true));
            BufferedImage first = reader.read(0);
            assertEquals(20, first.getWidth());
            assertEquals(20, first.getHeight());
            // Pixel (10, 10) of the crop is (30, 10) of the original frame. The mask drops alpha
            // before comparing with the first frame's color.
            assertEquals(0xFF0000, first.getRGB(10, 10) & 0xFFFFFF);
        } finally {
            reader.dispose();
        }
    }

    @Test
    public void compressTakesSeveralFilesOnlyWhenAllAreGifs() {
        tap(R.string.tools_compress);
        ResultCallback<List<ItemIsStringOrVideo>> picked = ((MediaPickerFragment) inContainer()).getConfig().getFinishAction();
        // A mix of GIF and PNG starts no activity and only shows the tip toast.
        picked.onResult(Arrays.asList(new ItemIsStringOrVideo("/m/a.gif", false), new ItemIsStringOrVideo("/m/b.png", false)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.compress_multiple_image_tip), ShadowToast.getTextOfLatestToast());

        // The extension check ignores case, so ".GIF" counts. The batch intent lists every source
        // in picked order, and "url" holds the first one.
        picked.onResult(Arrays.asList(new ItemIsStringOrVideo("/m/a.gif", false), new ItemIsStringOrVideo("/m/b.GIF", false)));
        Intent batch = shadowOf(main).getNextStartedActivity();
        assertEquals(CompressGifActivity.class.getName(), batch.getComponent().getClassName());
        assertEquals(Arrays.asList("/m/a.gif", "/m/b.GIF"), batch.getStringArrayListExtra("gif_compress_sources"));
        assertEquals("/m/a.gif", batch.getStringExtra("url"));

        // A single non-GIF still starts an activity, but without the list extra.
        picked.onResult(Collections.singletonList(new ItemIsStringOrVideo("/m/c.png", false)));
        Intent single = shadowOf(main).getNextStartedActivity();
        assertEquals(null, single.getStringArrayListExtra("gif_compress_sources"));
        assertEquals("/m/c.png", single.getStringExtra("url"));
    }

    @Test
    public void searchBarAndSearchExtraOpenTheSearch() {
        // The search bar opens the search results in the container.
        main.findViewById(R.id.layout_search_customer).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(inContainer() instanceof MyCommonSearchResultFragment);

        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), SelviLioMainActivity.class).putExtra("search", "cat");
        // The field is reassigned so inContainer reads the new activity started with the "search"
        // extra.
        main = Robolectric.buildActivity(SelviLioMainActivity.class, pushed).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(inContainer() instanceof MyCommonSearchResultFragment);
    }

    @Test
    public void sharedFontAndSvgFilesAreInstalled() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File font = new File(dir, "shared.ttf");
        File svg1 = new File(dir, "one.svg");
        File svg2 = new File(dir, "two.svg");
        // Each file's content includes its own name, so a copy can be told apart from the others.
        for (File f : new File[]{font, svg1, svg2}) {
            Files.write(f.toPath(), ("data of " + f.getName()).getBytes(StandardCharsets.UTF_8));
        }
        Application app = RuntimeEnvironment.getApplication();
        // The font arrives as a VIEW intent at creation. The SEND_MULTIPLE intent after it reaches
        // the existing activity through onNewIntent, so both ways in are covered.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(font), app, SelviLioMainActivity.class);
        Robolectric.buildActivity(SelviLioMainActivity.class, view).setup();
        ArrayList<Uri> streams = new ArrayList<>(Arrays.asList(Uri.fromFile(svg1), Uri.fromFile(svg2)));
        main.onNewIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));

        File installedFont = new File(FileUtils.getFontsDir(app), "shared.ttf");
        File installedSvg = new File(FileUtils.getSvgsDir(), "two.svg");
        // Installation finishes later. The loop waits, for at most about five seconds, until the
        // font and the last SVG exist.
        for (int i = 0; i < 100 && !(installedFont.exists() && installedSvg.exists()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The installed font must have exactly the shared file's content.
        assertEquals("data of shared.ttf", new String(Files.readAllBytes(installedFont.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(FileUtils.getSvgsDir(), "one.svg").exists());
        assertTrue(installedSvg.exists());
    }

    @Test
    public void cacheIsCleanedEveryFiveSeconds() throws Exception {
        CacheManager.getInstance().put("short-lived", "value", 1);
        // The private field entries is read by reflection; renaming it breaks this test.
        Field entries = CacheManager.class.getDeclaredField("entries");
        entries.setAccessible(true);
        Map<?, ?> held = (Map<?, ?>) entries.get(CacheManager.getInstance());
        assertTrue(held.containsKey("short-lived"));
        // At 4 s of looper time the entry, put with a lifetime argument of 1, is still held. By 6
        // s it is gone, which fits one cleaning pass at the 5 s mark.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(held.containsKey("short-lived"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(held.containsKey("short-lived"));
        // The timer goes on.
        assertTrue(main.timerhandler.hasMessages(SelviLioMainActivity.kTimer));
    }
}
