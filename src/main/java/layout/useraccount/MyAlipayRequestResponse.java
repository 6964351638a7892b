/*
 * A plain data holder for the reply, with no behaviour of its own.
 */
package layout.useraccount;

/**
 * The server's answer to api/useraccount/alipay_req3: the order's transaction id and the signed
 * order string that is handed to Alipay.
 */
public class MyAlipayRequestResponse {
    public String TransId;
    public String SigedStr;
}
