/*
 * Contract for uploading business logs and asking whether a named feature is switched on.
 */
package app.report;

import report.model.ReportRequestData;
import report.model.ReportResponse;

public interface ReportService {

  /**
   * 上传业务日志
   */
  ReportResponse send(ReportRequestData data) throws InterruptedException;

  /**
   * 检查某个功能是否开启
   */
  boolean isEnabled(String code);
}
