/*
 * Reaches ItemDetailFragment the way the cut-out tool does. A two-frame GIF in the cache folder is
 * picked; once CutoutFragment has loaded, OK opens a dialog whose GIF option saves the file and
 * opens the result page. The test checks the loaded GIF and the remove-watermark button, then that
 * pressing the button for a signed-out user without membership shows LoginFragment and no
 * BuyVipFragment. LoginManager and VipRepository keep state across tests, so both are reset first,
 * and the back stack is emptied at the end.
 */
package app.maker;

import static com.elrirel.network.DataTestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.function.Supplier;

import app.album.MediaPickerFragment;
import app.login.LoginManager;
import app.login2.LoginFragment;
import app.matte.CutoutFragment;
import app.receive.BuyVipFragment;
import layout.mydrawbles.GifTestFiles;
import layout.user.UserVipStatus;
import receive.VipRepository;

// Result page, as the main screen's cut-out tool opens it for the GIF it saved: the GIF is loaded and
// shown; without a membership the remove-watermark button leads to the VIP page, which for a signed-out
// user starts with sign-in.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemDetailFragmentTest {
    @Test
    public void showsGifAndWatermarkButtonOpensVip() throws Exception {
        // Signed out, no membership (state left by an earlier test in this process is replaced).
        LoginManager.INSTANCE.refreshSession();
        // Overwrites any cached status for the membership goods key with a default-constructed
        // UserVipStatus.
        VipRepository.cacheVipStatus(VipRepository.goodsStatusKey("membershipverifyid"), new UserVipStatus(), null);
        // The main screen's cut-out entry on a two-frame GIF, saved as a GIF.
        SelviLioMainActivity host = MainScreen.start();
        // A 16x16 GIF with a red and a blue frame of 100 ms each.
        File gif = GifTestFiles.write(new File(host.getCacheDir(), "cut.gif"), 16, 16, new int[]{0xFF0000, 0x0000FF}, new int[]{100, 100});
        MainScreen.tap(host, R.string.cutout);
        ((MediaPickerFragment) host.getSupportFragmentManager().findFragmentById(R.id.container)).getConfig()
                .finishSelection(Collections.singletonList(new ItemIsStringOrVideo(gif.getPath(), false)));
        // Fragment transactions replace the container's fragment, so every check reads it again.
        Supplier<Fragment> top = () -> host.getSupportFragmentManager().findFragmentById(R.id.container);
        // OK is only clicked once the cut-out editor is on top, has a view and has finished
        // loading.
        idleUntil(() -> top.get() instanceof CutoutFragment && top.get().getView() != null && !((CutoutFragment) top.get()).isLoading());
        top.get().getView().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        // The GIF option of the save dialog that OK opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.gif).performClick();
        // Waits until the result page reports that its GIF has loaded.
        idleUntil(() -> top.get() instanceof ItemDetailFragment && ((ItemDetailFragment) top.get()).gifLoaded);
        ItemDetailFragment page = (ItemDetailFragment) top.get();
        assertTrue(page.gifLoaded);
        assertNotNull(page.gifView.getDrawable());
        assertEquals(View.VISIBLE, page.removeWatermarkButton.getVisibility());

        // Signed out: the VIP page first asks for a sign-in; no VIP page opens without it.
        page.removeWatermarkButton.performClick();
        // The sign-in page may not be the container's fragment, so all fragments are searched.
        idleUntil(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginFragment));
        boolean loginShown = false;
        boolean vipShown = false;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            loginShown |= f instanceof LoginFragment;
            vipShown |= f instanceof BuyVipFragment;
        }
        assertTrue(loginShown);
        assertFalse(vipShown);
        // Closes the sign-in page, which admits one instance at a time (LoginFragment.isShowing).
        while (host.getSupportFragmentManager().popBackStackImmediate()) {
            ShadowLooper.idleMainLooper();
        }
    }
}
