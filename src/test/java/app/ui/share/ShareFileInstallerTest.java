/*
 * Feeds ShareFileInstaller both kinds of share intent: a single stream, and a list of streams sent
 * with ACTION_SEND_MULTIPLE. It then polls the destination folders until the installs land. The
 * font and the SVG must arrive byte for byte; the text file, which holds the same SVG markup, must
 * be copied into neither folder, so content alone does not make a file install.
 */
package app.ui.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.elrirel.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import com.elrirel.network.DataTestApp;

// Files shared into the app: a font goes into the fonts folder, an SVG into the SVG library, and a
// file of another type is not installed anywhere.
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShareFileInstallerTest {
    @Test
    public void installsSharedFontAndSvg() throws Exception {
        // A plain FragmentActivity hosts the calls, and the same class is passed as the
        // activity-class argument.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File in = new File(activity.getCacheDir(), "shared");
        in.mkdirs();
        byte[] font = {0, 1, 0, 0, 0, 4, 0, (byte) 0x80};
        byte[] svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"4\" height=\"4\"/>".getBytes(StandardCharsets.UTF_8);
        File fontFile = new File(in, "Hand.ttf");
        File svgFile = new File(in, "star.svg");
        File other = new File(in, "notes.txt");
        Files.write(fontFile.toPath(), font);
        Files.write(svgFile.toPath(), svg);
        // notes.txt holds the SVG markup too, so only its name sets it apart from star.svg.
        Files.write(other.toPath(), svg);

        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fontFile));
        ShareFileInstaller.shareFile(activity, send, FragmentActivity.class, null);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(svgFile));
        uris.add(Uri.fromFile(other));
        Intent sendMany = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        ShareFileInstaller.shareMultipleFiles(activity, sendMany, FragmentActivity.class, null);

        File fontOut = new File(FileUtils.getFontsDir(activity), "Hand.ttf");
        File svgOut = new File(FileUtils.getSvgsDir(), "star.svg");
        // Installs finish asynchronously: each turn runs the main looper and sleeps 50 ms, for at
        // most 100 turns (about 5 s), after which readAllBytes below fails on a missing file.
        for (int i = 0; i < 100 && !(fontOut.exists() && svgOut.exists()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The extra 200 ms and final idle give a late copy of notes.txt time to appear, so the
        // absence checks below don't pass merely because a copy hadn't started yet.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(font, Files.readAllBytes(fontOut.toPath()));
        assertArrayEquals(svg, Files.readAllBytes(svgOut.toPath()));
        assertFalse(new File(FileUtils.getSvgsDir(), "notes.txt").exists());
        assertFalse(new File(FileUtils.getFontsDir(activity), "notes.txt").exists());
    }
}
