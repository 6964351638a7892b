/*
 * Checks the VIP package blocks, which turn prices and wallet balances held in cents into
 * two-decimal text followed by the price unit. Each block computes the amount still to pay, shows
 * it, and passes it in cents to the buy callback when its button is clicked. Here the callback
 * collects the amounts in a list, so both the sum and the order of clicks can be checked.
 */
package layout.user;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import layout.user.goods.VipUpgrade;
import layout.user.goods.VipUpgradeResponse;

// Buy VIP: a package block shows its prices in cents as money and hands the amount still to pay
// (after the wallet balance) to the buy callback.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipBlockUITest {

    /**
     * Only the two prices vary, in cents; the name and the other fields are fixed for every
     * package.
     */
    private static VipUpgrade upgrade(int orginalPrice, int upgradePrice) {
        VipUpgrade u = new VipUpgrade();
        u.resId = "vip12";
        u.name = "12 months";
        u.orginalPrice = orginalPrice;
        u.upgradePrice = upgradePrice;
        u.expandDays = 365;
        return u;
    }

    private static VipUpgradeResponse wallet(int balance) {
        VipUpgradeResponse r = new VipUpgradeResponse();
        r.balance = balance;
        // The unit is shown after each amount, as in "30.00 CNY".
        r.priceunit = "CNY";
        return r;
    }

    @Test
    public void buyBlockChargesPriceLessBalance() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> paid = new ArrayList<>();
        // 3000 cents shows as 30.00, the 1250 balance as a deduction of 12.50, and 3000 - 1250 =
        // 1750 cents remains to pay, shown as 17.50.
        BuyVipBlockUI block = new BuyVipBlockUI(context, upgrade(3000, 0), wallet(1250), paid::add);
        assertEquals("12 months", block.getFf().tvName.getText().toString());
        assertEquals("30.00 CNY", block.getFf().tvOriginalPrice.getText().toString());
        assertEquals("- 12.50 CNY", block.getFf().tvBalance.getText().toString());
        assertEquals("17.50 CNY", block.getFf().tvPayPrice.getText().toString());
        block.getFf().btnBuy.performClick();
        assertEquals(List.of(1750), paid);
    }

    @Test
    public void upgradeAndBalanceBeyondThePriceFloorAtZero() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> paid = new ArrayList<>();
        // An upgrade starts from the upgrade price: 5000 original, 3000 upgrade, 1000 balance.
        UpgradeVipBlockUI up = new UpgradeVipBlockUI(context, upgrade(5000, 3000), wallet(1000), paid::add);
        // The discount is 5000 - 3000 = 2000, and the amount to pay is the upgrade price less the
        // balance: 3000 - 1000 = 2000.
        assertEquals("- 20.00 CNY", up.getFf().tvUpgradeDiscount.getText().toString());
        assertEquals("20.00 CNY", up.getFf().tvPayPrice.getText().toString());
        up.getFf().btnBuy.performClick();
        // A balance above the price leaves nothing to pay: the wallet path (0).
        BuyVipBlockUI buy = new BuyVipBlockUI(context, upgrade(3000, 0), wallet(4500), paid::add);
        // 3000 - 4500 would be negative, so the amount to pay stops at 0.
        assertEquals("0.00 CNY", buy.getFf().tvPayPrice.getText().toString());
        buy.getFf().btnBuy.performClick();
        // The two clicks are recorded in order: the upgrade's 2000, then the fully covered
        // purchase's 0.
        assertEquals(List.of(2000, 0), paid);
    }
}
