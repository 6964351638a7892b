/*
 * A plain holder that the JSON reply is read into; it does nothing with the values itself.
 */
package layout.user.goods;

import java.util.List;

/**
 * The answer of api/goods/vipupgradelist: the packages, the days left on the current membership,
 * the wallet balance (cents) that pays part of the price, and the price unit shown.
 */
public class VipUpgradeResponse {
    public List<VipUpgrade> upgrades;
    public int expiredDays;
    public int balance;
    public String priceunit;
}
