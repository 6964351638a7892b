/*
 * Contract for report upload: reportData may block and can be interrupted, and collectLog tells
 * whether the log text was accepted.
 */
package report;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public abstract interface ReportUploader {
  public abstract DataReportResult reportData(DataReportRequest dataRequest) throws InterruptedException;
  public abstract boolean collectLog(String string);
}
