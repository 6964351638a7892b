/*
 * Uploads report data and log text through two RPC service proxies held by a single static
 * instance. reportData takes turns on REPORT_LOCK and starts a ReportTask thread that writes the
 * static lastResult. It then polls that field every 50 ms for up to five minutes. collectLog calls
 * the log service on the caller's thread and reads the success flag from its JSON reply.
 */
package report;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtil;

public class ReportClient implements ReportUploader {

    public w rpcFactory = null;
    public DataReportService dataReportService = null;
    public BugTrackMessageService bugTrackService = null;

    public ReportClient(Context context, String appKey) {
        aa config = new aa();
        config.a(appKey);
        rpcFactory = new h(context);
        bugTrackService = rpcFactory.a(BugTrackMessageService.class, config);
        dataReportService = rpcFactory.a(DataReportService.class, config);
    }

    /**
     * Arguments matter only on the first call; later calls return the existing instance whatever
     * context or appKey they pass.
     */
    public static synchronized ReportClient getInstance(Context context, String appKey) {
        if (instance == null) {
            instance = new ReportClient(context, appKey);
        }
        return instance;
    }

    public static ReportClient instance = null;

    private static final Object REPORT_LOCK = new Object();

    @Override
    public DataReportResult reportData(DataReportRequest dataRequest)
            throws InterruptedException {
        // A null request returns null without touching lastResult.
        if (dataRequest == null) {
            return null;
        }
        synchronized (REPORT_LOCK) {
            if (dataReportService != null) {
                int timeout = 5 * 60 * 1000; // 最多等待5分钟
                // Cleared first so the loop waits for this request's result instead of reading the
                // previous one.
                ReportClient.setLastResult(null);
                new Thread(new ReportTask(this, dataRequest)).start(); // 启动新线程，在新线程发起rpc调用
                // Trace: timeout starts at 300000 and drops by 50 per sleep, and the loop still
                // runs at 0. That allows at most 6001 sleeps, about 300 s, before returning
                // whatever lastResult holds, or null if the task has not finished.
                while (ReportClient.getLastResult() == null && timeout >= 0) {
                    Thread.sleep(50);
                    timeout = timeout - 50;
                }
            }
            // With a null service, no task starts and the stored lastResult is returned as it is.
            return ReportClient.getLastResult();
        }
    }
    
    @Override
    public boolean collectLog(String log) {
        // Blank input, a null service, an exception from logCollect or a blank reply all give
        // false.
        if(StringUtil.isBlank(log)) {
            return false;
        }
        boolean result = false;
        if (bugTrackService != null) {
            String jsonRes = null;
            try {
                jsonRes = bugTrackService.logCollect(StringUtil.formatLog(log));
            } catch(Throwable e) {
                
            }
            if (StringUtil.isBlank(jsonRes)) {
                result = false;
            } else {
                try {
                    // The success value is cast to Boolean; a missing key or invalid JSON surfaces
                    // as a RuntimeException.
                    result =(Boolean)(new JSONObject(jsonRes)).get("success");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return result;
    }

    /**
     * One static slot shared by every request; reportData calls take turns on REPORT_LOCK so
     * each reads its own result.
     */
    public static volatile DataReportResult lastResult = null;

    public static DataReportResult setLastResult(
            DataReportResult result) {
        lastResult = result;
        return lastResult;
    }

    public static DataReportResult getLastResult() {
        return lastResult;
    }

    public static DataReportService getReportService(ReportClient client) {
        return client.dataReportService;
    }
}
