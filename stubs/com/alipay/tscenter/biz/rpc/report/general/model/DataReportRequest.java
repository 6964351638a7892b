// Stand-in for the Alipay security SDK's report service (com.alipay.tscenter), part of the Alipay SDK,
// a payment SDK that is not taken in. There is no Alipay gateway here: its RPC proxies fail every call
// (see mrpc.core.w).
package com.alipay.tscenter.biz.rpc.report.general.model;

/** A data report sent to the report service. */
public class DataReportRequest {
}
