/*
 * Static helpers between the app's report types and the report service's request and result types.
 * The private constructor keeps the class from being instantiated.
 */
package report.model;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/** Converts the app's report data to the report service's request, and its result back. */
public final class ReportRequestMapper {
    private ReportRequestMapper() {
    }

    public static DataReportRequest toDataReportRequest(ReportRequestData data) {
        // Null data gives a null request.
        return data == null ? null : new DataReportRequest();
    }

    /** Null (no answer within the wait) stays null. */
    public static ReportResponse toReportResponse(DataReportResult result) {
        if (result == null) {
            return null;
        }
        ReportResponse response = new ReportResponse();
        // Only the success flag and the result code are carried over.
        response.success = result.success;
        response.resultCode = result.resultCode;
        return response;
    }
}
