/*
 * Builds the main activity in the state a returning user sees it, under Robolectric, for tests
 * that start a job from there; taps a tool menu entry on whichever pager page holds it; and makes
 * the intent an SDK answer arrives with. start() stops render threads left by earlier tests, keeps
 * stopping them from a background sweeper until the new screen's main looper has run idle, and
 * sets the welcome, privacy and permission state before the activity is built. tap() expects a
 * screen from start(), and weChatAnswer() reads the application's next started activity, so
 * earlier unread starts must be taken first.
 */
package com.selvilio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elrirel.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import app.lorrelin.MySetting;
import app.render2.RenderBufferQueue;
import welcome.WelcomeState;

/** The main screen as a returning user sees it, and its tool menu, for the tests that start a job there. */
public final class MainScreen {
    /**
     * Only static helpers; no instance is ever made.
     */
    private MainScreen() {
    }

    /** Starts the main screen: not a first start, the privacy terms accepted before, the album allowed. */
    public static SelviLioMainActivity start() {
        // One sweep on the calling thread first, so queues already running are stopped before the
        // sweeper or any setup begins.
        stopEarlierRenderThreads();
        // An earlier screen's queue that had no render thread just now may start one while this
        // screen is set up (late background work of its test); the main screen has no queue of its
        // own, so until it is idle every queue that turns up is stopped as well.
        Thread sweeper = new Thread(() -> {
            // The loop ends on the interrupt sent once the looper is idle; an interrupt that lands
            // during sleep clears the flag and throws, so that case returns from the catch
            // instead.
            while (!Thread.currentThread().isInterrupted()) {
                stopEarlierRenderThreads();
                try {
                    // Sweeps every 20 ms, which bounds how long a restarted queue can post frames
                    // before it is stopped again.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon, so if setup throws and the interrupt is never sent, this thread does not keep
        // the test JVM alive.
        sweeper.setDaemon(true);
        sweeper.start();
        // Both are set before buildActivity because the activity reads them while it is set up:
        // with the welcome flag false it finishes and opens the welcome screen instead.
        WelcomeState.setShown(true);
        MySetting.getInstance().saveString("k_privacy_config", "ok");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // setup() drives create, start and resume, so the returned screen is resumed and visible.
        SelviLioMainActivity main = Robolectric.buildActivity(SelviLioMainActivity.class).setup().get();
        // As on a device, the app's own task is listed among the running tasks (the search page asks).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        // setTasks replaces the list, so exactly this one task is reported.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ShadowLooper.idleMainLooper();
        // Only after the idle: until then an earlier queue could still start up and keep posting
        // to this looper.
        sweeper.interrupt();
        // Robolectric's native graphics fill their table of JNI classes on the first decode from a
        // file; two first decodes at once on the app's image threads abort the process ("JniConstants:
        // Class not found"). One decode here, on the main thread, fills it first.
        File png = new File(main.getCacheDir(), "first-decode.png");
        // The stream is closed by try-with-resources before the decode, so the file is complete
        // when it is read.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 1 by 1 ARGB bitmap is the smallest picture that still goes through a real PNG
            // decode; PNG is lossless, so the quality argument has no effect.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The decoded bitmap is thrown away; only the side effect of this first decode is needed.
        BitmapFactory.decodeFile(png.getPath());
        return main;
    }

    /**
     * Stops the render queues that earlier tests' screens left running (no test closes its screen).
     * Each frame they render posts to the main looper, and each Choreographer callback that follows
     * moves Robolectric's clock on, so under load the new screen's looper never ran idle. Their
     * frame task is emptied too: an earlier test's late background work (a seek or a restart) sets
     * a stopped queue running again, and its frames then looped on the new screen's looper.
     */
    private static void stopEarlierRenderThreads() {
        try {
            // Thread's private Runnable field shows which threads were built to run a queue's
            // task.
            Field target = Thread.class.getDeclaredField("target");
            target.setAccessible(true);
            // The key set is a snapshot of the live threads at the time of the call.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Threads built without a Runnable hold null here and are skipped.
                Object task = target.get(thread);
                // The prefix matches any class nested in RenderBufferQueue, whether anonymous or
                // named.
                if (task != null && task.getClass().getName().startsWith(RenderBufferQueue.class.getName() + "$")) {
                    // this$0 is the field through which a non-static inner class holds its
                    // enclosing queue.
                    Field queue = task.getClass().getDeclaredField("this$0");
                    queue.setAccessible(true);
                    Object render = queue.get(task);
                    // stop and frameTask are looked up by name at run time, so renaming either one
                    // fails this sweep with an AssertionError.
                    render.getClass().getMethod("stop").invoke(render);
                    // The cast gives the lambda a target type, which Field.set, taking an Object,
                    // cannot supply.
                    render.getClass().getField("frameTask").set(render, (Runnable) () -> { });
                }
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the calling test at once rather than leaving a queue
            // running.
            throw new AssertionError(e);
        }
    }

    /** Taps the menu entry with the given title on whichever tab shows it. */
    public static void tap(SelviLioMainActivity main, int titleRes) {
        String title = main.getString(titleRes);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Pages are searched in order and the first shown match is tapped, so an entry present on
        // two pages is tapped on the lower one.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // The switch is made without animation, and the idle lets the page's views be created
            // before they are searched.
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            ArrayList<View> found = new ArrayList<>();
            // Matching is on content description, not on the visible label.
            pager.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            for (View cell : found) {
                // Only a cell whose own and parents' visibility lets it be shown is tapped.
                if (cell.isShown()) {
                    // performClick returns true only when a click listener handled the tap.
                    assertTrue(cell.performClick());
                    // Idling runs the work the tap posted, such as a fragment transaction, before
                    // the caller looks for its result.
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * WeChat's answer as its side of the SDK sends it: an intent to &lt;package&gt;.wxapi.{entry} with the
     * answer, the sender, the checksum and WeChat's token, which IWXAPI.handleIntent checks first.
     */
    public static Intent weChatAnswer(BaseResp resp, String entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The answer writes its own fields into the bundle that travels with the intent.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // For example, entry "X" gives the class name <package>.wxapi.X.
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.bundle = bundle;
        args.token = "com.tencent.mm.openapi.token";
        // The app id comes from the settings, so the answer names the id the app is set up with.
        args.content = "weixin://sendresp?appid=" + MySetting.getInstance().getWechatId();
        assertTrue(MMessageActV2.send(app, args));
        // getNextStartedActivity takes the oldest unread start of the application, which is the
        // one send just made only when no earlier start was left unread.
        Intent fromWeChat = shadowOf(app).getNextStartedActivity();
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return fromWeChat;
    }
}
