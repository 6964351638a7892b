/*
 * Drives the profile editor end to end against the test server rule: sign in, open the Me page's
 * edit row, rename the user through the nickname editor, then hand the page a cropped PNG. Both
 * changes reach the server as posts to the same updateuserinfo path, so the test counts those
 * posts to know which step has finished, and lastUpdate always reads the newest one. The shared
 * LoginManager profile is checked last, to show that what the server accepted is what the app now
 * holds.
 */
package app.receive;

import static com.elrirel.network.DataTestApp.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrirel.R;
import com.elrirel.network.DataTestApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.login.LoginManager;

// Edit the profile (main screen, "Me", its edit row): the nickname editor sends the new name to the
// server; a cropped avatar is hashed, given an upload token, uploaded (Qiniu stand-in) and its URL
// saved in the profile.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class UserInfoFragmentTest {
    // A JUnit rule field, so each test gets its own server with its own record of posts and files.
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    // Parses the newest body posted to updateuserinfo and returns its userInfo object; with no
    // posts yet, get(size - 1) throws, so callers wait for a post first.
    private JsonObject lastUpdate() {
        List<String> posts = server.postedTo("api/useraccount/updateuserinfo");
        return JsonParser.parseString(posts.get(posts.size() - 1)).getAsJsonObject().getAsJsonObject("userInfo");
    }

    @Test
    public void editsNicknameAndUploadsAvatar() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        // The signed-in profile's avatar is an empty file put on the test server; the name checked
        // below, Ann, comes from this sign-in.
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        MainScreen.tap(host, R.string.menu_item_at_me);
        host.findViewById(R.id.edit_container).performClick();
        // The edit page is added asynchronously, so the looper runs until the "userinfo" tag
        // resolves.
        idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag("userinfo") != null);
        UserInfoFragment page = (UserInfoFragment) host.getSupportFragmentManager().findFragmentByTag("userinfo");
        assertEquals("Ann", page.nicknameView.getText().toString());
        assertEquals(PixelFormat.OPAQUE, page.getView().getBackground().getOpacity()); // the Me page doesn't show through

        // The editor is looked up by type rather than by tag: the loop scans every fragment and
        // keeps the last UserInfoEditFragment it finds.
        page.nicknameLayout.performClick();
        ShadowLooper.idleMainLooper();
        UserInfoEditFragment editor = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserInfoEditFragment) editor = (UserInfoEditFragment) f;
        }
        assertNotNull(editor);
        assertEquals("Ann", editor.editText.getText().toString());
        editor.editText.setText("Bob");
        editor.confirmButton.performClick();
        // Waits only for the first post; lastUpdate then reads that post, whose nickName must be
        // the typed text.
        idleUntil(() -> !server.postedTo("api/useraccount/updateuserinfo").isEmpty());
        assertEquals("Bob", lastUpdate().get("nickName").getAsString());

        // The crop step hands back a PNG file; it is shown, uploaded and saved as the avatar.
        java.awt.image.BufferedImage pic = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(pic, "png", png);
        File cropped = new File(host.getCacheDir(), "cropImage.png");
        Files.write(cropped.toPath(), png.toByteArray());
        // Hands the file straight to the page, skipping the crop screen; the upload and the
        // profile post finish later, so the test waits until a second post arrives.
        UserInfoFragment.onCropResult(page, Uri.fromFile(cropped));
        idleUntil(() -> server.postedTo("api/useraccount/updateuserinfo").size() > 1);

        // Exactly two posts, one per change.
        assertEquals(2, server.postedTo("api/useraccount/updateuserinfo").size());
        String url = lastUpdate().get("userImageUrl").getAsString();
        assertTrue(url.startsWith(server.getUrl() + "files/"));
        // The part of the saved URL after files/ names the stored upload, which must hold exactly
        // the PNG bytes written above.
        assertArrayEquals(png.toByteArray(), server.getFile(url.substring((server.getUrl() + "files/").length())));
        // What the server accepted is the profile that the app shows from now on.
        assertEquals("Bob", LoginManager.INSTANCE.getUserInfo().nickName);
        assertEquals(url, LoginManager.INSTANCE.getUserInfo().userImageUrl);
        // The user leaves the page, which stops its listening for profile changes.
        host.getSupportFragmentManager().popBackStackImmediate("userinfo", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
