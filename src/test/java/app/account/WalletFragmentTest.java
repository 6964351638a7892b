/*
 * Drives the wallet screens against a scripted server. Each test sets JSON answers per path, opens
 * the wallet, and checks the shown balance, the withdrawal request and the records list. find and
 * withdraw are shared by all tests, and every wait goes through idleUntil, since loads and answers
 * complete asynchronously.
 */
package app.account;

import static com.elrirel.network.DataTestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrirel.R;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.network.DataTestApp;
import com.elrirel.network.DataTestApp.Host;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;
import com.selvilio.SnapyGifySnapApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;



// Wallet (main screen, "Me", its wallet row): the balance comes from the server; withdrawing sends the
// whole balance to the given Alipay account and zeroes it; the withdrawal history lists the server's records.
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class WalletFragmentTest {
    /**
     * A new server for every test, because JUnit builds a new test instance for each test method.
     */
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    /** Opens the wallet's withdrawal form and sends the balance to Ann's Alipay account. */
    private static void withdraw(FragmentActivity host, WalletFragment wallet) throws InterruptedException {
        wallet.startWithdraw();
        // The form opens asynchronously, so the test waits for both the fragment and its view
        // before touching the inputs.
        idleUntil(() -> find(host, WithdrawFragment.class) != null && find(host, WithdrawFragment.class).getView() != null);
        WithdrawFragment form = find(host, WithdrawFragment.class);
        form.alipayInput.setText("ann@pay");
        form.nameInput.setText("Ann");
        View submit = form.getView().findViewById(R.id.withdraw);
        // performClick works even on a hidden view, so isShown makes a hidden submit button fail
        // the test instead of passing unnoticed.
        assertTrue(submit.isShown());
        submit.performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    @Test
    @Config(application = SnapyGifySnapApplication.class, instrumentedPackages = {"com.elrirel.AppBootstrap"})
    public void showsBalanceWithdrawsAndListsWithdrawals() throws Exception {
        // Money is in cents: 2500 is shown as 25.00 and sent as money=2500.
        server.setValue("api/useraccount/balance", new JsonPrimitive(2500));
        server.setValue("api/useraccount/withdraw", new JsonPrimitive(true));
        server.setValue("api/useraccount/withdrawrecords", JsonParser.parseString(
                "[{\"withdrawMethod\":\"alipay\",\"account\":\"ann@pay\",\"realName\":\"Ann\",\"moneyByCent\":2500,\"status\":\"pending\"}]"));
        SelviLioMainActivity host = MainScreen.start();
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        MainScreen.tap(host, R.string.menu_item_at_me);
        host.findViewById(R.id.money_container).performClick();
        // Runs the fragment transaction started by the click, so the wallet can then be found.
        ShadowLooper.idleMainLooper();
        WalletFragment wallet = find(host, WalletFragment.class);
        idleUntil(() -> wallet.balanceText != null && wallet.balanceText.getText().length() > 0);
        assertEquals("25.00", wallet.balanceText.getText().toString());
        assertEquals(PixelFormat.OPAQUE, wallet.getView().getBackground().getOpacity()); // the Me page doesn't show through

        withdraw(host, wallet);
        // A true answer from withdraw zeroes the balance, which is then shown as 0, without
        // decimals.
        idleUntil(() -> wallet.balanceCents == 0);
        assertEquals("0", wallet.balanceText.getText().toString());
        // The account is URL-encoded in the query string, so @ arrives as %40.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET api/useraccount/withdraw?")
                && r.contains("money=2500") && r.contains("account=ann%40pay")));

        wallet.openWithdrawRecords();
        // Records load after the fragment opens, so the wait also covers a null loader and an
        // empty list.
        idleUntil(() -> find(host, WithdrawRecordsFragment.class) != null
                && find(host, WithdrawRecordsFragment.class).recordLoader != null
                && find(host, WithdrawRecordsFragment.class).recordLoader.items.size() == 1);
        WithdrawRecordsFragment records = find(host, WithdrawRecordsFragment.class);
        assertNotNull(records);
        assertEquals(1, records.recordLoader.items.size());
        assertEquals("ann@pay", records.recordLoader.items.get(0).account);
    }

    // Leaving the withdrawal form before the server has answered: the late answer is still handled
    // (the wallet is told, its balance zeroed) and leaves the wallet shown.
    @Test
    @Config(application = SnapyGifySnapApplication.class, instrumentedPackages = {"com.elrirel.AppBootstrap"})
    public void leavingTheFormBeforeTheWithdrawalAnswerKeepsTheWallet() throws Exception {
        server.setValue("api/useraccount/balance", new JsonPrimitive(2500));
        server.setValue("api/useraccount/withdraw", new JsonPrimitive(true));
        SelviLioMainActivity host = MainScreen.start();
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        MainScreen.tap(host, R.string.menu_item_at_me);
        assertTrue(host.findViewById(R.id.money_container).isShown());
        host.findViewById(R.id.money_container).performClick();
        ShadowLooper.idleMainLooper();
        WalletFragment wallet = find(host, WalletFragment.class);
        // The balance must be loaded first, so the withdrawal sends 2500 and clears the 10-yuan
        // minimum.
        idleUntil(() -> wallet.balanceCents == 2500);

        // A slow server: the stand-in answers under its own lock. While the test holds it the request
        // goes out, back closes the loading dialog and the form's close button leaves the form.
        synchronized (server) {
            withdraw(host, wallet);
            ShadowLooper.idleMainLooper();
            Dialog loading = ShadowDialog.getLatestDialog();
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Back closes the loading dialog without waiting for the answer.
            assertFalse(loading.isShowing());
            View close = find(host, WithdrawFragment.class).getView().findViewById(R.id.btn_cancel);
            assertTrue(close.isShown());
            close.performClick();
        }
        // Leaving the block frees the lock, so the answer arrives; a zero balance shows it was
        // applied after the form had closed.
        idleUntil(() -> wallet.balanceCents == 0);
        // The form is gone, and the wallet below it must still be added and visible.
        assertNull(find(host, WithdrawFragment.class));
        assertEquals("0", wallet.balanceText.getText().toString());
        assertTrue(wallet.isAdded() && wallet.getView().isShown());
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET api/useraccount/withdraw?")));
    }

    // Under 10 yuan no withdrawal form opens; a refused withdrawal keeps the balance shown.
    @Test
    public void withdrawRulesAndRefusal() throws Exception {
        // 900 cents is 9 yuan, under the 10-yuan minimum, so startWithdraw opens no form.
        server.setValue("api/useraccount/balance", new JsonPrimitive(900));
        TYUserPublicInfo user = new TYUserPublicInfo();
        user.userId = "u1";
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        WalletFragment wallet = WalletFragment.newInstance(host.getSupportFragmentManager(), android.R.id.content + 1, user);
        idleUntil(() -> wallet.balanceText != null && wallet.balanceText.getText().length() > 0);
        wallet.startWithdraw();
        ShadowLooper.idleMainLooper();
        assertNull(find(host, WithdrawFragment.class));

        // Same wallet, now with enough balance; failWith makes the withdraw path answer with HTTP
        // 500.
        server.setValue("api/useraccount/balance", new JsonPrimitive(2500));
        server.failWith.put("api/useraccount/withdraw", 500);
        // loadBalance fetches again, and the old 900 stays until the new value arrives.
        wallet.loadBalance();
        idleUntil(() -> wallet.balanceCents == 2500);
        withdraw(host, wallet);
        // Seeing the request does not show that its failure has been handled, so a short sleep and
        // an idle give the error time to reach the wallet before the asserts.
        idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET api/useraccount/withdraw?")));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // A failed withdrawal keeps both the 2500 cents and the 25.00 text.
        assertEquals(2500, wallet.balanceCents);
        assertEquals("25.00", wallet.balanceText.getText().toString());
    }
}
