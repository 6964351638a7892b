/*
 * A plain mutable holder filled by ReportRequestMapper.toReportResponse.
 */
package report.model;

/** The answer to a business log report: whether it was taken, and the service's result code. */
public class ReportResponse {
    public boolean success;
    public String resultCode;
}
