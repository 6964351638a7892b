/*
 * Hands out the singleton report uploader and tracking client, returning null for a null context;
 * getDeviceId returns null on every call.
 */
package report;

import android.content.Context;

import app.report.ReportService;
import app.report.ReportServiceImpl;

public class ReportFactory {
    
    public static ReportUploader getReportUploader(Context context, String appKey) {
        return context == null ? null : ReportClient.getInstance(context, appKey);
    }

    public static ReportService getTrackingClient(Context context, String appKey) {
        return context == null ? null : ReportServiceImpl.getInstance(context, appKey);
    }

    public static String getDeviceId() {
        return null;
    }

}
