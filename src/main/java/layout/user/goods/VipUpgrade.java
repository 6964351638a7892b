/*
 * Holds one package's fields and classes it as monthly by its length in days.
 */
package layout.user.goods;

/**
 * One membership package offered by api/goods/vipupgradelist. Prices are in cents: orginalPrice
 * buys it new, upgradePrice upgrades a running membership to it. expandDays is how many days it
 * grants.
 */
public class VipUpgrade {
    private static final int MONTH_DAYS = 31;

    public String resId;
    public String name;
    public int orginalPrice;
    public int upgradePrice;
    public int expandDays;

    public int getExpandDays() {
        return expandDays;
    }

    /** A package of a month or less. */
    public boolean isMonthVip() {
        // Any length up to 31 days counts, so 28, 30 and 31 are monthly and 32 is not.
        return expandDays <= MONTH_DAYS;
    }
}
