/*
 * Holds a reply's status and builds the same shape from local network results; isOk is the single
 * test for success.
 */
package com.elrirel.data;

import com.elrirel.network.HttpManage;

/**
 * The status part of every reply from the app's server; statuscode 1 means success.
 */
public class TYJsonStatusRes {
    private static final int STATUS_OK = 1;

    /**
     * 0 on a new object, so isOk is false until this is set.
     */
    public int statuscode;
    public String statusdesc;
    public int ver;

    public boolean isOk() {
        return statuscode == STATUS_OK;
    }

    public void setStatusOK() {
        statuscode = STATUS_OK;
    }

    public void setFail() {
        // An ordinal is never negative, so this code is 0 or below and isOk stays false.
        statuscode = -HttpManage.eTYNetworkStatus.Fail.ordinal();
        statusdesc = HttpManage.eTYNetworkStatus.Fail.name();
    }

    /**
     * A status built from a local network result. Ok gives the success code; any other status
     * gives its negated ordinal, which never equals the success code.
     */
    /** Marks the reply as failed because the user must sign in first. */
    public void setNeedLogin() {
        statuscode = -HttpManage.eTYNetworkStatus.NeedLogin.ordinal();
        statusdesc = HttpManage.eTYNetworkStatus.NeedLogin.name();
    }

    public static TYJsonStatusRes fromeTYNetworkStatus(HttpManage.eTYNetworkStatus status) {
        TYJsonStatusRes res = new TYJsonStatusRes();
        // Ok gives 1. Every other status gives 0 or a negative number, which keeps it apart from
        // success.
        res.statuscode = status == HttpManage.eTYNetworkStatus.Ok ? STATUS_OK : -status.ordinal();
        res.statusdesc = status.name();
        return res;
    }

    public Exception toException() {
        // A new object with nothing set gives the message Status:0,Desc:null.
        return new Exception(String.format("Status:%d,Desc:%s", statuscode, statusdesc));
    }

    @Override
    public String toString() {
        // Uses the runtime class, so a MyEmojiSearchResult prints as MyEmojiSearchResult{...}.
        return getClass().getSimpleName() + "{statuscode=" + statuscode + ", statusdesc=" + statusdesc + ", ver=" + ver + '}';
    }
}
