/*
 * Serializable record of a saved work. ctime holds the creation time as epoch milliseconds, and
 * createdCalendar is a lazily built cache of it that is left out of JSON and Java serialization.
 * equals compares a set of fields and logs the first mismatch; hashCode uses only workId, which
 * equal items always share.
 */
package layout.ae.ui.works;

import com.alibaba.fastjson.annotation.JSONField;
import com.elrirel.utils.AppLog;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

import org.nustaq.serialization.annotations.Version;

public class WorkItem2 implements Serializable{
    static final String TAG = WorkItem2.class.getSimpleName();
    /**
     * Duration in milliseconds.
     */
    public long work_duration_ms;
    public String work_dir;
    public String maker_url;
    public String title;
    public String workId;
    public String previewimagepath;
    public int saveFormat;
    @Version(4)
    public String orginal_work_dir;
    /**
     * Transient and excluded from JSON, so after loading it is rebuilt from ctime on first access.
     */
    @JSONField(serialize = false)
    public transient GregorianCalendar createdCalendar;
    @Version(4)
    public long ctime;

    @JSONField(serialize = false)
    public GregorianCalendar getCreatedTime() {
        if(createdCalendar != null)
            return createdCalendar;
        createdCalendar = new GregorianCalendar();
        createdCalendar.setTime(new Date(ctime));
        return createdCalendar;
    }
    /**
     * A null argument means the current time; ctime is kept in step with the calendar.
     */
    public void setCreatedTime(GregorianCalendar time) {
        createdCalendar = time;
        if(createdCalendar == null)
            createdCalendar = new GregorianCalendar();
        ctime = createdCalendar.getTime().getTime();
    }

    @JSONField(serialize = false)
    public String getKey() {
        return workId;
    }

    /**
     * Compares duration, workId, work_dir, title, previewimagepath, maker_url and ctime;
     * saveFormat and orginal_work_dir are not compared. Each mismatch except ctime is logged
     * before returning false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        WorkItem2 workItem2 = (WorkItem2) o;

        if(work_duration_ms != workItem2.work_duration_ms) {
            AppLog.e(TAG, "duration is not equal");
            return false;
        }

        if(workId != null ? !workId.equals(workItem2.workId) : workItem2.workId != null) {
            AppLog.e(TAG, "workId is not equal");
            return false;
        }

        if(work_dir != null ? !work_dir.equals(workItem2.work_dir) : workItem2.work_dir != null) {
            AppLog.e(TAG, "work_dir is not equal");
            return false;
        }

        if(title != null ? !title.equals(workItem2.title) : workItem2.title != null) {
            AppLog.e(TAG, "title is not equal");
            return false;
        }

        if(previewimagepath != null ? !previewimagepath.equals(workItem2.previewimagepath) : workItem2.previewimagepath != null) {
            AppLog.e(TAG, "previewimagepath is not equal");
            return false;
        }

        if(maker_url != null ? !maker_url.equals(workItem2.maker_url) : workItem2.maker_url != null) {
            AppLog.e(TAG, "maker_url is not equal");
            return false;
        }

        if(ctime != workItem2.ctime) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Based on workId alone, with 0 for null.
        return workId != null ? workId.hashCode() : 0;
    }
}
