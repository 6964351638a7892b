package report.model;

/** The data of a business log report handed to ReportService.send. */
public class ReportRequestData {
}
