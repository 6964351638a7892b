package layout.useraccount;

import java.util.Date;

/**
 * One withdrawal the user asked for (api/useraccount/withdrawrecords): where it goes, how much
 * (cents), when it was asked and when it is expected to be paid, and its state.
 */
public class WithdrawRecord {
    public String withdrawMethod;
    public String account;
    public String realName;
    public long moneyByCent;
    public Date createTime;
    public Date expectFinishTime;
    public String status;
}
