package layout.useraccount;

/**
 * The state of a payment as api/useraccount/userqpaystatus and alipay_query return it:
 * paystatus 1 paid, 0 still waiting, anything else failed or cancelled.
 */
public class WechatPayQuery {
    public static final int PAID = 1;
    public static final int PENDING = 0;

    public int paystatus;

    public boolean isSucceed() {
        return paystatus == PAID;
    }

    public boolean isPending() {
        return paystatus == PENDING;
    }
}
