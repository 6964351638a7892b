package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elrirel.R;
import com.elrirel.network.DataTestApp;
import com.global.LogcatHelper;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.language.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Job 6: the main screen's feedback entry; "email" zips the app's log folder and hands it to a mail
// app as the attachment of a mail.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class EnFeedbackFragmentTest {
    @Test
    public void emailFeedbackAttachesTheZippedLogs() throws Exception {
        DataTestApp.forgetFileRoots();
        SelviLioMainActivity main = MainScreen.start();
        // a log line as the logcat copy writes it into this run's log folder
        Files.write(new File(LogcatHelper.logDir, "log-1.txt").toPath(), "E/test: it broke\n".getBytes(StandardCharsets.UTF_8));
        MainScreen.tap(main, R.string.tools_feedback);
        EnFeedbackFragment feedback = (EnFeedbackFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        feedback.emailView.performClick();

        Intent mail = awaitMail(main);
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(zip);
        try (InputStream in = main.getContentResolver().openInputStream(zip); ZipInputStream entries = new ZipInputStream(in)) {
            ZipEntry e;
            String found = null;
            while ((e = entries.getNextEntry()) != null) {
                if (e.getName().endsWith("log-1.txt")) {
                    found = new String(entries.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            assertEquals("E/test: it broke\n", found);
        }

        // with no mail app on the device the user is told so
        shadowOf(main.getApplication()).checkActivities(true);
        feedback.emailView.performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(main.getString(R.string.email_fail), ShadowToast.getTextOfLatestToast());
    }

    // Email, then the page closed (its back button) before the logs are zipped: the mail still opens.
    @Test
    public void theMailOpensWhenThePageIsClosedWhileTheLogsAreZipped() throws Exception {
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.tools_feedback);
        EnFeedbackFragment feedback = (EnFeedbackFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        mailOpensWhenClosedWhileZipping(main, feedback, feedback.emailView, feedback.cancelButton);
    }

    // The same on the Chinese page that a Chinese UI shows instead.
    @Test
    public void theChinesePageOpensTheMailWhenClosedWhileTheLogsAreZipped() throws Exception {
        LocaleHelper.setLanguage(RuntimeEnvironment.getApplication(), "zh-CN");
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.tools_feedback);
        ZhFeedbackFragment feedback = (ZhFeedbackFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        mailOpensWhenClosedWhileZipping(main, feedback, feedback.emailView, feedback.cancelButton);
    }

    /**
     * Taps the page's email and closes the page with its back button while the logs are zipped; the
     * mail opens all the same.
     */
    private static void mailOpensWhenClosedWhileZipping(SelviLioMainActivity main, Fragment page, View email, View back)
            throws InterruptedException {
        email.performClick();
        assertTrue(back.isShown());
        back.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isAdded());

        Intent mail = awaitMail(main);
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }

    /** The mail app started once the logs are zipped (null if none within 5 s). */
    private static Intent awaitMail(SelviLioMainActivity main) throws InterruptedException {
        Intent mail = null;
        for (int i = 0; i < 100 && mail == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            mail = shadowOf(main).getNextStartedActivity();
        }
        return mail;
    }
}
