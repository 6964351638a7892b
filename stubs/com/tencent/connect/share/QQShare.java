// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect), which no registry
// serves. It is a sign-in and share SDK: it never reaches QQ. Sign-in and share answer onError
// ("QQ is not installed"), as the SDK does on a device without QQ.
package com.tencent.connect.share;

/** Keys and values of a share-to-QQ request. */
public class QQShare {
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
}
