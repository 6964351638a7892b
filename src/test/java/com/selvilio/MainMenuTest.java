package com.selvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.selvilio.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;

import app.language.LanguageFragment;
import app.language.LocaleHelper;
import app.lorrelin.MySetting;
import app.userpage2.SettingsFragment;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.selvilio.tools.GifToolsFragment;
import welcome.WelcomeState;

/** Each entry of the main screen's tool menu opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class MainMenuTest {
    @BeforeClass
    public static void hostNatives() {
        // As AppStart: without libGDX's natives-desktop jar, its native loader is switched off.
        if (ClassLoader.getSystemResource("libgdx64.so") == null) {
            GdxNativesLoader.disableNativesLoading = true;
        }
    }

    private SelviLioMainActivity main;

    @Before
    public void startMainScreen() {
        // Not a first start, and the privacy terms were accepted before.
        WelcomeState.setShown(true);
        MySetting.getInstance().saveString("k_privacy_config", "ok");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        main = Robolectric.buildActivity(SelviLioMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the menu entry with the given title on whichever tab shows it. */
    private void tap(int titleRes) {
        String title = main.getString(titleRes);
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            ArrayList<View> found = new ArrayList<>();
            pager.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            for (View cell : found) {
                if (cell.isShown()) {
                    assertTrue(cell.performClick());
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private Fragment inContainer() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void weChatAnswerReachesTheMainScreen() {
        // WeChat answers a request the way its side of the SDK sends: an intent to
        // <package>.wxapi.WXEntryActivity with the answer, the sender and the checksum.
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=" + MySetting.getInstance().getWechatId();
        assertTrue(MMessageActV2.send(app, args));
        Intent fromWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
        // WeChat's side adds its token, which IWXAPI.handleIntent checks first.
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(main.getString(R.string.wechat_share_success_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageChosenInSettingsIsAppliedAtTheNextStart() {
        // The settings as the "Me" page opens them, then its language entry.
        SettingsFragment.M(R.id.container);
        ShadowLooper.idleMainLooper();
        View settings = inContainer().getView();
        ArrayList<View> rows = new ArrayList<>();
        settings.findViewsWithText(rows, main.getString(R.string.language_setting), View.FIND_VIEWS_WITH_TEXT);
        View row = rows.get(0);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
        Fragment language = main.getSupportFragmentManager().findFragmentById(R.id.detail);
        assertTrue(language instanceof LanguageFragment);
        ListView choices = (ListView) ((ViewGroup) language.getView()).getChildAt(1);
        choices.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("zh-CN", LocaleHelper.getLanguage(main));

        // The next start shows the app in Chinese: its menu gets the hidden-image entry.
        SelviLioMainActivity next = Robolectric.buildActivity(SelviLioMainActivity.class).setup().get();
        assertTrue(LocaleHelper.isChinese(next));
        assertEquals("zh", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(13, next.getMenuItems().size());
    }

    @Test
    public void gifToolsPanelOpensTheToolsGrid() {
        tap(R.string.gif_tools_panel);
        Fragment tools = main.getSupportFragmentManager().findFragmentByTag("gif_tools");
        assertTrue(tools instanceof GifToolsFragment);
        assertTrue(tools.isVisible());
    }
}
