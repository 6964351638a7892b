/*
 * Holds the server's answer and turns it into a yes-or-no and an expiry date counted from
 * queryTime.
 */
package layout.user;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's status for one goods id (the membership is the goods "membershipverifyid"), as the
 * server's api/goods/status1 and api/goods/buy3 return it: the days still valid, or a lifetime
 * grant. Cached as bytes, so it is Serializable.
 */
public class UserVipStatus implements Serializable {
    /**
     * Because this is a long, validDays * DAY_MS is computed in long arithmetic and cannot
     * overflow int.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Days of membership left; 0 or less means none. */
    public int validDays;
    /** True for a lifetime membership. */
    public boolean lifetime;
    /** When this status was made (from the server's answer); the expiry is counted from here. */
    public long queryTime = System.currentTimeMillis();

    public boolean isValid() {
        return lifetime || validDays > 0;
    }

    public boolean isLifeTime() {
        return lifetime;
    }

    public Date getExpiredDate() {
        // For a lifetime status the date is still queryTime plus validDays; 30 days from queryTime
        // t gives t + 2,592,000,000 ms.
        return new Date(queryTime + validDays * DAY_MS);
    }
}
