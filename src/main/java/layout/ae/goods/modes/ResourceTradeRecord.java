/*
 * A Serializable record with public fields; getAuthorMoney just returns authorMoney, and nothing
 * here checks the values.
 */
package layout.ae.goods.modes;

import com.elrirel.data.TYUserPublicInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * One sale of a resource as the server lists it: who paid (null when unknown), when, and what the
 * author got from it, in cents.
 */
public class ResourceTradeRecord implements Serializable {
    public TYUserPublicInfo whoPaid;
    public Date createdTime;
    public long authorMoney;

    public long getAuthorMoney() {
        return authorMoney;
    }
}
