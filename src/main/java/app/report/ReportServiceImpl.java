/*
 * Implements ReportService as a lazily built singleton over a ReportUploader. getInstance creates
 * both on the first call. send maps the request and the response through ReportRequestMapper
 * around the uploader, and isEnabled asks its collectLog.
 */
package app.report;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import report.ReportFactory;
import report.ReportUploader;
import report.model.ReportRequestData;
import report.model.ReportRequestMapper;
import report.model.ReportResponse;

public class ReportServiceImpl implements ReportService{
  public static ReportService client;
  public static ReportUploader engine;

  /**
   * A null context returns null. After the first creation, context and appName are ignored and the
   * same client comes back.
   */
  public static ReportService getInstance(Context context, String appName) {
    if (context == null) {
      return null;
    }
    if (client == null) {
      engine = ReportFactory.getReportUploader(context , appName);
      client = new ReportServiceImpl();
    }
    return client;
  }

  @Override
  public ReportResponse send(ReportRequestData data) throws InterruptedException{
    DataReportRequest reportRequest = ReportRequestMapper.toDataReportRequest(data);
    return ReportRequestMapper.toReportResponse(engine.reportData(reportRequest));
  }

  @Override
  public boolean isEnabled(String code) {
    return engine.collectLog(code);
  }
}
