/*
 * Runs one data report RPC on a worker thread and stores the outcome in ReportClient's static
 * lastResult for the polling reportData. On any Throwable it stores a result with success false
 * and the error text in resultCode, which ends the poll early. A null reply leaves lastResult
 * null, so the poll runs to its timeout.
 */
package report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import util.StringUtil;

public class ReportTask implements Runnable {
    public final ReportClient client;
    public final DataReportRequest request;

    public ReportTask(ReportClient client, DataReportRequest request) {
        this.client = client;
        this.request = request;
    }
    @Override
    public void run() {
        try {
            ReportClient.setLastResult(ReportClient.getReportService(client)
                    .reportData(request));
        } catch (Throwable e) {
            ReportClient.setLastResult(new DataReportResult());
            ReportClient.getLastResult().success = false;
            ReportClient.getLastResult().resultCode = "static data rpc upload error, "+ StringUtil.throwableToString(e);
            StringUtil.throwableToString(e);
        }
    }
}
