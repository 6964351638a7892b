/*
 * Tracks URLs whose loads failed, with one persisted row per url holding the last failure type and
 * time. updateFailedCount turns a failure type into an insert or update of that row. A lock makes
 * concurrent calls do their load-then-save one at a time, and the saved record is mirrored into an
 * in-memory map. fromStatus converts network statuses into the failure types that
 * updateFailedCount accepts, and clearExpiredData deletes rows older than a week.
 */
package com.elrirel.data.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.elrirel.data.eUrlFailedType;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.LogUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import sql.DeleteQueryBuilder;
import sql.QueryBuilder;

@Table(name = "FailedUrlRecords")
public class FailedUrlRecord extends Model {
    static final String TAG = "FailedUrlRecord";
    @Column(name = "lastError")
    public int lastError;
    @Column(name = "lastFailedTime")
    public Date lastFailedTime;

    @Column(name = "url", unique = true, index = true)
    public String url;

    public FailedUrlRecord() {
        lastFailedTime = new Date();
    }

    public static FailedUrlRecord loadByUrl(String url) {

        return new QueryBuilder().from(FailedUrlRecord.class).where("url=?", url).
                executeSingle();
    }

    /**
     * Uses three separate monitors: lockUpdate serializes the database load-and-save, while each
     * collection is synchronized on itself.
     */
    static Object lockUpdate = new Object();
    static HashSet<String> mRightUrl = new HashSet<>();
    static HashMap<String, FailedUrlRecord> mErrorUrl2Stamp = new HashMap<>();
    /**
     * Returns false for any url.
     */
    public static boolean isErrorUrl(String url) {
        return false;
    }

    /**
     * An Ok type changes nothing. Otherwise the url is removed from mRightUrl, its row is created
     * or updated with the new error ordinal, and the saved record is cached in mErrorUrl2Stamp. A
     * new record takes its time from the constructor, while an existing one is restamped. Any
     * exception is logged and swallowed, so callers never see a failure.
     */
    public static void updateFailedCount(String url, eUrlFailedType shouldRecordType) {
        try {
            if (shouldRecordType != eUrlFailedType.Ok) {
                FailedUrlRecord record = null;
                synchronized (mRightUrl) {
                    mRightUrl.remove(url);
                }
                synchronized (lockUpdate) {
                    record = loadByUrl(url);
                    if (record == null) {
                        record = new FailedUrlRecord();
                        record.url = url;
                        record.lastError = shouldRecordType.ordinal();
                    } else {
                        record.lastFailedTime = new Date();
                        record.lastError = shouldRecordType.ordinal();
                    }
                    record.save();
                }
                synchronized (mErrorUrl2Stamp) {
                    mErrorUrl2Stamp.put(url, record);
                }
            }
        } catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, e);
        }
    }

    /**
     * NetworkOff maps to Ok, so updateFailedCount records nothing for it. ServerTimeout and
     * InternalError both become Timeout, and any status not listed falls through to LoadFailed.
     */
    public static eUrlFailedType fromStatus(HttpManage.eTYNetworkStatus status) {
        switch (status) {
            default:
                return eUrlFailedType.LoadFailed;
            case NeedLogin:
                return eUrlFailedType.NotAuthorized;
            case ServerTimeout:
                return eUrlFailedType.Timeout;
            case InternalError:
                return eUrlFailedType.Timeout;
            case NetworkOff:
                return eUrlFailedType.Ok;
            case NotFound:
                return eUrlFailedType.NotFound;
        }
    }

    public static void clearExpiredData() {
        try {
            Date lastValidDate = new Date();
            // 1000*60*60*24*7 = 604,800,000, which still fits in an int before it is widened to
            // long.
            long millisecondsInWeek = 1000 * 60 * 60 * 24 * 7;
            lastValidDate.setTime(new Date().getTime() - millisecondsInWeek);
            new DeleteQueryBuilder().from(FailedUrlRecord.class).where("lastFailedTime < ?", lastValidDate).execute();
        } catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, e);
        }
    }

}
