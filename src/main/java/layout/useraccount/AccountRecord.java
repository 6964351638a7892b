/*
 * A plain data holder for one wallet record, filled from the reply, with no behaviour.
 */
package layout.useraccount;

import java.util.Date;

/**
 * One income or expense of the user's wallet (api/useraccount/accountrecords); changeMoney is in
 * cents, positive for income.
 */
public class AccountRecord {
    public String description;
    public long changeMoney;
    public Date createdTime;
}
