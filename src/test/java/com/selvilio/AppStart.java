/*
 * Runs the app's launch flow under Robolectric as a single JUnit test that main can also start.
 * Before the class runs, a server is started and its URL placed in the system property
 * app.server.url. start then follows the launcher intent and any next-started activity, accepts
 * the privacy dialog if one is showing, and prints the main screen's menu items and each tab's
 * visible texts. Last, it draws the window into a bitmap saved as main.png. The server is a static
 * field shared by the class-level hooks and the test.
 */
package com.selvilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;


import server.StandInServer;
import tabs.ToolMenu;

/**
 * The app's start command (see README): runs the app under Robolectric from its launcher, with the
 * server stand-in on loopback. The Application from the manifest starts first; then the manifest's
 * launcher activity starts as Android starts it; on the first start it hands over to the welcome
 * screen, which comes back to the main screen. It prints what the main screen shows (its tool tabs
 * and menu items) and saves a screenshot of it to main.png in the build folder.
 *
 * Run: {@code mvn -q test -Dtest=AppStart} (a plain {@code mvn test} skips it: surefire's default
 * includes don't match the name). The native libraries the app loads with System.loadLibrary are not
 * on this host: Robolectric's interceptor makes those calls no-ops in the classes it instruments,
 * here AppBootstrap, the class that loads them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class AppStart {
    // Static because the @BeforeClass and @AfterClass methods that set and stop it are static.
    private static StandInServer server;

    // Runs this class through JUnitCore so it works without surefire. It prints every failure's
    // stack trace and exits with 0 only when all tests passed, so a shell can check the status.
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(0).start();
        // Set before any activity starts, so code that reads this property finds the running
        // server's address.
        System.setProperty("app.server.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Null when startServer threw before the server existed.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + ", server " + server.getUrl());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        Activity main = startActivity(launch);
        Activity shown = main;
        Intent next = shadowOf(main).getNextStartedActivity();
        // The launcher is taken as handing over only when it finishes itself and has started
        // another activity. Otherwise it is the main screen.
        if (main.isFinishing() && next != null) {
            // First start: the welcome screen, which goes back to the main screen.
            Activity welcome = startActivity(next);
            System.out.println("First start: " + welcome.getClass().getSimpleName());
            Intent back = shadowOf(welcome).getNextStartedActivity();
            if (back == null) {
                throw new AssertionError("the welcome screen did not go on to the main screen");
            }
            shown = startActivity(back);
        }
        // Runs after the screen that will be shown has been set up. Only the most recent dialog is
        // looked at.
        acceptPrivacyTerms();
        // Runs work queued during setup or by the dialog click before anything is read from the
        // screen.
        ShadowLooper.idleMainLooper();
        System.out.println("Main screen: " + shown.getClass().getName());
        printMenu(shown);
        File png = screenshot(shown);
        System.out.println("Screenshot: " + png);
    }

    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        // The intent must name its component. The class is loaded by that name, and asSubclass
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Start " + type.getName());
        // setup() takes the activity through create, start and resume, so it is fully shown when
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first start asks to accept the privacy terms: the user accepts them. */
    private static void acceptPrivacyTerms() {
        // Returns null when no dialog has been shown, and then nothing is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View ok = dialog.findViewById(R.id.ok);
            if (ok != null) {
                System.out.println("Privacy terms: accepted");
                ok.performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void printMenu(Activity main) throws Exception {
        // Called by reflection because main is typed as a plain Activity. It throws
        // NoSuchMethodException if the shown activity has no public getMenuItems.
        List<ToolMenu.ToolMenuItem> items = (List<ToolMenu.ToolMenuItem>) main.getClass().getMethod("getMenuItems").invoke(main);
        System.out.println("Menu items (" + items.size() + "):");
        for (ToolMenu.ToolMenuItem item : items) {
            // Items without an action are marked, because the app matches them by title alone.
            System.out.println("  " + item.title + (item.action != null ? "" : "  (by title)"));
        }
        ViewPager pager = main.findViewById(R.id.viewpager);
        // A pager with no adapter is reported as zero tabs.
        int pages = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        System.out.println("Tabs (" + pages + "):");
        for (int i = 0; i < pages; i++) {
            // Jumps straight to the page without animation, then idles the looper so that page's
            // fragment gets created and attached.
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            // The tag "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter
            // gives its pages. A page added any other way is not found, and its text list stays
            // empty.
            Fragment page = ((FragmentActivity) main).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            List<String> texts = new ArrayList<>();
            if (page != null && page.getView() != null) {
                collectTexts(page.getView(), texts);
            }
            System.out.println("  tab " + (i + 1) + ": " + texts);
        }
        // Returns to the first tab so the screenshot shows it.
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
    }

    // Depth-first, in child order. Visibility is tested on each TextView alone, and Button and
    // other TextView subclasses are included.
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080 x 1920 size. Measuring with EXACTLY forces the window to that size whatever
        // Robolectric's display reports.
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        File png = new File(buildDir(), "main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The build folder: the one that holds resources.ap_, as the test configuration names it. */
    private static File buildDir() throws Exception {
        Properties config = new Properties();
        // The test configuration names the resource package. When it is absent, the fallback is a
        // target folder relative to the working directory.
        try (InputStream in = ClassLoader.getSystemResourceAsStream("com/android/tools/test_config.properties")) {
            if (in != null) {
                config.load(in);
            }
        }
        String apk = config.getProperty("android_resource_apk");
        // Uses the folder that contains the file named by android_resource_apk.
        return apk != null ? new File(apk).getParentFile() : new File("target");
    }
}
