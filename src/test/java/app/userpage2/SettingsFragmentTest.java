/*
 * Drives the settings screen that the Me page's settings button opens, against the fake server
 * that the rule sets up for each test. openSettings clicks that button, finds the list inside
 * whatever fragment then fills R.id.container, and reads the titles straight from the adapter.
 * tapRow picks a row by the text it shows and idles the main looper afterwards, so its dialog or
 * started activity exists before the test checks it. The single test runs in a fixed order: send
 * the logs, clear the cache, log out, then reopen the settings. Logout is done last because the
 * later steps and the reopened list depend on being signed out.
 */
package app.userpage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;


import com.global.LogcatHelper;
import com.selvilio.R;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;
import com.elrirel.network.DataTestApp;
import com.elrirel.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.editor.ActionItem;
import app.login.LoginManager;
import app.lorrelin.CacheDirs;

// Job 3: the settings that the "Me" page opens, their list as the user's sign-in has it: send the logs
// to QQ through the FileProvider, clear the cache, log out.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class SettingsFragmentTest {
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    // Clicks the first row that shows the title anywhere in its views, and fails with an
    // AssertionError naming the title when no row does.
    private static void tapRow(ListView list, String title) {
        // A ListView makes child views only when it is laid out, and only for rows that fit. An
        // exact 480 by 4000 pixel layout is tall enough for this list, so getChildCount sees the
        // rows; a row placed below 4000 pixels would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                row.performClick();
                // Runs the click's posted main-thread work, so a dialog or started activity is
                // there when tapRow returns.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The settings that the Me page's settings button opens, and their rows' titles. */
    private static ListView openSettings(SelviLioMainActivity main, List<String> titles) {
        main.findViewById(R.id.setting).performClick();
        ShadowLooper.idleMainLooper();
        // The settings page is whatever fragment sits in R.id.container after the click.
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listview);
        // Titles come from the adapter rather than the views, so rows that are not laid out still
        // count. Entries that are not ActionItem are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ActionItem) {
                titles.add(((ActionItem) list.getAdapter().getItem(i)).title);
            }
        }
        return list;
    }

    // Runs both before and after, so file roots left by an earlier test are cleared and this
    // test's roots don't carry over to the next one.
    @Before
    @After
    public void forgetFileRoots() throws Exception {
        DataTestApp.forgetFileRoots();
    }

    @Test
    public void rowsSendLogsClearTheCacheAndLogOut() throws Exception {
        SelviLioMainActivity main = MainScreen.start();
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        MainScreen.tap(main, R.string.menu_item_at_me);
        List<String> titles = new ArrayList<>();
        ListView list = openSettings(main, titles);
        View settings = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // A signed-in user's list.
        assertTrue(titles.contains(main.getString(R.string.setting_clear_find_history)));
        assertFalse(titles.contains(main.getString(R.string.notLogin)));

        // Logs go to QQ's share screen as content:// uris of this run's log files.
        Files.write(new File(LogcatHelper.logDir, "log-1.txt").toPath(), "E/test: it broke\n".getBytes(StandardCharsets.UTF_8));
        // QQ is installed in the shadow package manager so the send-log row has a target; the
        // started intent is expected to name QQ's JumpActivity.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        tapRow(list, main.getString(R.string.setting_send_log));
        // The intent the row started, or null if it started none.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"), sent.getComponent());
        ArrayList<Uri> logs = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", logs.get(0).getScheme());
        // Reading through the content resolver shows that the shared uri resolves to the log file
        // written above.
        try (InputStream in = main.getContentResolver().openInputStream(logs.get(0))) {
            assertEquals("E/test: it broke\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // Clearing the cache empties the app's cache folder once the user confirms. In the download
        // cache a download's .tmp written now (still downloading) stays; one left two hours ago goes.
        File cached = new File(CacheDirs.getAppCacheDir(), "old.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[16]);
        File downloading = new File(FileUtils.getCacheRoot(main), "song.mp3.tmp");
        Files.write(downloading.toPath(), new byte[16]);
        File leftOver = new File(FileUtils.getCacheRoot(main), "old.mp3.tmp");
        Files.write(leftOver.toPath(), new byte[16]);
        // Dated two hours back, so clearing treats it as left over, while the file written just
        // now counts as still downloading.
        leftOver.setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        tapRow(list, main.getString(R.string.settings_delete_cache));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The files may be deleted after the click returns, so the test waits until the cached
        // file is gone.
        DataTestApp.idleUntil(() -> !cached.exists());
        assertFalse(cached.exists());
        assertTrue(downloading.exists());
        assertFalse(leftOver.exists());

        // Logging out, confirmed, ends the sign-in.
        assertFalse(LoginManager.INSTANCE.isAnonymous());
        // The logout row is matched by its literal Chinese title, not by a string resource.
        tapRow(list, "注销");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LoginManager.INSTANCE.isAnonymous());
        // After logging out, the still-open settings page hides its logout view.
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());

        // Back on the Me page, the settings show the signed-out list.
        settings.findViewById(R.id.back).performClick();
        ShadowLooper.idleMainLooper();
        // Cleared so the reopened list's titles are not mixed with the signed-in ones.
        titles.clear();
        openSettings(main, titles);
        assertTrue(titles.contains(main.getString(R.string.notLogin)));
        assertFalse(titles.contains("注销"));
    }
}
