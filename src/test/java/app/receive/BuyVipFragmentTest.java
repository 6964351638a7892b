package app.receive;

import static com.elrirel.network.DataTestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elrirel.R;
import com.elrirel.network.DataTestApp;
import com.elrirel.network.DataTestApp.Host;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;
import com.selvilio.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.language.LocaleHelper;
import layout.user.BuyVipBlockUI;
import layout.user.UserVipStatus;
import payment2.PaymentFragment;
import payment2.PaymentUiImpl;
import receive.VipRepository;

// Buy VIP: the member centre (main screen, "Me", its VIP row) opens the shop, which lists the server's
// packages; buying one goes to the payment page, and the Alipay stand-in answers unpaid: the order is
// cancelled and VIP stays off.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
public class BuyVipFragmentTest {
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();

    @Before
    public void setUp() throws Exception {
        VipRepository.vipStatusCache.clear(); // one key for every user: an earlier test's VIP days stay
    }

    @SuppressWarnings("unchecked")
    /** Taps the payment method with the label the page shows. */
    private static void choose(PaymentFragment payment, String label) {
        ArrayList<View> found = new ArrayList<>();
        payment.getView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static <T extends Fragment> T find(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    @Test
    public void shopListsServerPackagesAndUnpaidAlipayLeavesVipOff() throws Exception {
        server.setValue("api/goods/status1", JsonParser.parseString("{\"validDays\":0}"));
        server.setValue("api/goods/vipupgradelist", JsonParser.parseString(
                "{\"upgrades\":[{\"resId\":\"vip12\",\"name\":\"12 months\",\"orginalPrice\":3000,\"upgradePrice\":0,\"expandDays\":365}],"
                        + "\"expiredDays\":0,\"balance\":0,\"priceunit\":\"CNY\"}"));
        server.setValue("api/useraccount/alipay_req3", JsonParser.parseString("{\"TransId\":\"t1\",\"SigedStr\":\"signed-order\"}"));

        SelviLioMainActivity host = MainScreen.start();
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        MainScreen.tap(host, R.string.menu_item_at_me);
        host.findViewById(R.id.vip_container).performClick();
        idleUntil(() -> find(host, BuyVipFragment.class) != null && find(host, BuyVipFragment.class).getView() != null);
        BuyVipFragment center = find(host, BuyVipFragment.class);
        assertEquals(View.VISIBLE, center.noVipGroup.getVisibility());

        center.getView().findViewById(R.id.buyvip).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.ok).performClick();
        idleUntil(() -> find(host, VipShopFragment.class) != null
                && find(host, VipShopFragment.class).vipContainer.getChildCount() > 0);
        VipShopFragment shop = find(host, VipShopFragment.class);
        assertEquals(1, shop.vipContainer.getChildCount());
        BuyVipBlockUI block = (BuyVipBlockUI) shop.vipContainer.getChildAt(0);
        assertEquals("12 months", block.getFf().tvName.getText().toString());

        block.getFf().btnBuy.performClick();
        idleUntil(() -> find(host, PaymentFragment.class) != null && find(host, PaymentFragment.class).getView() != null);
        PaymentFragment payment = find(host, PaymentFragment.class);
        assertEquals(3000, payment.amount);
        choose(payment, "Alipay");
        assertTrue(payment.isAlipaySelected());
        payment.getView().findViewById(R.id.payaction).performClick();
        idleUntil(() -> server.requests.stream().anyMatch(r -> r.contains("api/useraccount/alipay_cancel")));

        assertTrue(server.requests.stream().anyMatch(r -> r.contains("api/useraccount/alipay_req3")));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("api/useraccount/alipay_cancel")));
        UserVipStatus status = VipRepository.getMembershipStatus();
        assertFalse(status != null && status.isValid());
        assertEquals(View.VISIBLE, center.noVipGroup.getVisibility());
    }

    // Upgrade mode leaves out month packages and packages no longer than the days left; with no
    // days left the shop switches to buy mode and lists every package.
    @Test
    public void upgradeModeFiltersAndExpiryForcesBuyMode() throws Exception {
        String packages = "{\"resId\":\"m1\",\"name\":\"1 month\",\"orginalPrice\":500,\"expandDays\":30},"
                + "{\"resId\":\"m3\",\"name\":\"3 months\",\"orginalPrice\":1200,\"expandDays\":90},"
                + "{\"resId\":\"m12\",\"name\":\"12 months\",\"orginalPrice\":3000,\"expandDays\":365}";
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        server.setValue("api/goods/vipupgradelist", JsonParser.parseString(
                "{\"upgrades\":[" + packages + "],\"expiredDays\":100,\"balance\":0,\"priceunit\":\"CNY\"}"));
        VipShopFragment upgrade = VipShopFragment.showVipShop(host.getSupportFragmentManager(), false, android.R.id.content + 1, "u1", null);
        idleUntil(() -> upgrade.upgradeResponse != null);
        assertEquals(1, upgrade.vipContainer.getChildCount());
        assertTrue(upgrade.vipContainer.getChildAt(0) instanceof layout.user.UpgradeVipBlockUI);

        server.setValue("api/goods/vipupgradelist", JsonParser.parseString(
                "{\"upgrades\":[" + packages + "],\"expiredDays\":0,\"balance\":0,\"priceunit\":\"CNY\"}"));
        VipShopFragment expired = VipShopFragment.showVipShop(host.getSupportFragmentManager(), false, android.R.id.content + 1, "u1", null);
        idleUntil(() -> expired.upgradeResponse != null);
        assertTrue(expired.isBuyMode);
        assertEquals(3, expired.vipContainer.getChildCount());
        assertTrue(expired.vipContainer.getChildAt(0) instanceof BuyVipBlockUI);
    }

    // WeChat Pay: the order goes to WeChat, whose answer (here: the user cancelled) comes back through
    // <package>.wxapi.WXPayEntryActivity to the payment page, which cancels the order and closes.
    @Test
    public void cancelledWechatPayCancelsTheOrder() throws Exception {
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        LocaleHelper.setLanguage(RuntimeEnvironment.getApplication(), "zh-CN"); // WeChat Pay shows in a Chinese UI
        server.setValue("api/useraccount/wechatrcsr4", JsonParser.parseString("{\"trancationId\":\"w1\",\"prepayid\":\"p1\"}"));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Boolean[] paid = {null};
        PaymentFragment payment = openPayment(host, paid);
        choose(payment, "WeChat Pay");
        assertTrue(payment.isWechatSelected());
        payment.getView().findViewById(R.id.payaction).performClick();
        idleUntil(() -> payment.wechatOrder != null);

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = "p1";
        Intent fromWeChat = MainScreen.weChatAnswer(resp, "WXPayEntryActivity");
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup();

        idleUntil(() -> server.requests.stream().anyMatch(r -> r.contains("api/useraccount/usercancelpay")));
        idleUntil(() -> find(host, PaymentFragment.class) == null);
        assertEquals(Boolean.FALSE, paid[0]);
    }

    // The server takes the Alipay order but sends no order back: as for a refused order, the page's
    // loading dialog closes and the reply is shown; the page stays and nothing is paid or cancelled.
    @Test
    public void anAlipayOrderAnsweredWithoutOrderFailsOnThePage() throws Exception {
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        server.setValue("api/useraccount/alipay_req3", JsonNull.INSTANCE);
        PaymentFragment payment = payUntilRefused("Alipay");
        assertTrue(payment.isAlipaySelected());
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("api/useraccount/alipay_cancel")));
    }

    // The same for WeChat Pay: the charge is taken but no order comes back, so WeChat is not asked.
    @Test
    public void aWechatChargeAnsweredWithoutOrderFailsOnThePage() throws Exception {
        DataTestApp.signIn(server.putFile("ann.png", new byte[0]));
        LocaleHelper.setLanguage(RuntimeEnvironment.getApplication(), "zh-CN"); // WeChat Pay shows in a Chinese UI
        server.setValue("api/useraccount/wechatrcsr4", JsonNull.INSTANCE);
        PaymentFragment payment = payUntilRefused("WeChat Pay");
        assertTrue(payment.isWechatSelected());
        assertNull(payment.wechatOrder);
    }

    /**
     * Opens the payment page for 12 months of VIP, pays with the method of the label and waits for the
     * page's word: the server's reply, the loading dialog closed, the page still shown and nothing paid.
     */
    private static PaymentFragment payUntilRefused(String label) throws Exception {
        Boolean[] paid = {null};
        PaymentFragment payment = openPayment(Robolectric.buildActivity(Host.class).setup().get(), paid);
        choose(payment, label);
        payment.getView().findViewById(R.id.payaction).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("MyHttpReturnValue{statuscode=1, statusdesc=Ok, ver=0}", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(payment.getView().isShown());
        assertNull(paid[0]);
        return payment;
    }

    /** The payment page for 12 months of VIP, opened on host as the shop opens it; paid[0] gets its outcome. */
    private static PaymentFragment openPayment(Host host, Boolean[] paid) throws Exception {
        new PaymentUiImpl().startPay(host.getSupportFragmentManager(), android.R.id.content + 1, "u1", 3000, "vip",
                "vip12", "12 months", null, result -> paid[0] = result);
        idleUntil(() -> find(host, PaymentFragment.class) != null && find(host, PaymentFragment.class).getView() != null);
        return find(host, PaymentFragment.class);
    }
}
