package layout.useraccount;

/**
 * The server's answer to api/useraccount/wechatrcsr4: the transaction id and the fields of the
 * signed WeChat Pay request (copied into PayReq unchanged).
 */
public class UserChargeRequestOut {
    public String trancationId;
    public String appid;
    public String parterid;
    public String prepayid;
    public String packagename;
    public String noncestr;
    public String timestamp;
    public String paysign;
}
