/*
 * A plain data holder filled from the server's reply, with no behaviour.
 */
package layout.user;

/**
 * One apprentice of a master, as api/useraccount/apprenticelist returns it; contributeMoney is in
 * cents.
 */
public class ApprenticeItem {
    public String userId;
    public String nickName;
    public long contributeMoney;
}
