/*
 * Wraps the account payment endpoints. Each static method puts its arguments into a string map and
 * names the reply type with a Gson TypeToken. It then calls HttpManage.getJsonWithParams with an
 * endpoint path and an anonymous JsonCallback. The two cancel calls only log or ignore the reply.
 * The query and order calls hand every outcome to a VipRepository.ResultCallback on the UI thread,
 * and a reply that arrives but fails isOk() reaches that callback's onFail just like a transport
 * failure does. Calls keep no shared state between them.
 */
package app.account;

import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.LogUtil;
import com.elrirel.utils.SerializationUtils;
import com.elrirel.utils.ThreadUtils;

import receive.VipRepository;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layout.useraccount.MyAlipayRequestResponse;
import layout.useraccount.UserChargeRequestOut;
import layout.useraccount.WechatPayQuery;

import app.lorrelin.MySetting;

public class AccountPayApi {
    /**
     * 向服务器请求api/useraccount/alipay_cancel，取消支付宝支付
     * @param transId : 交易号
     * @param reason : 取消原因
     */
    public static void cancelAlipay(String transId,String reason){
        // The map keys are the server's field names. HashMap accepts null values, so a null
        // transId or reason is put into the map as null rather than rejected here.
        Map<String,String> params=new HashMap<String,String>();
        params.put("transid",transId);
        params.put("reason",reason);
        // The anonymous TypeToken subclass keeps the generic argument at runtime, which a plain
        // class literal cannot. This lets the reply be parsed as MyHttpReturnValue<Boolean>
        // instead of a raw type.
        final Type datatype=new TypeToken<MyHttpReturnValue<Boolean>>(){}.getType();

        // The path is relative and the callback is the only place the outcome is seen. The method
        // returns at once without waiting for the reply.
        HttpManage.getInstance().getJsonWithParams("api/useraccount/alipay_cancel",params,datatype,
                new HttpManage.JsonCallback<MyHttpReturnValue<Boolean>>(){
                    @Override
                    public void onFail(TYJsonStatusRes status){
                        // A failed request is only logged. The method returns void and takes no
                        // callback, so the caller never learns that the cancel did not go through.
                        LogUtil.error("ChargeRequest","failed to cancel alipay,%s",status.toString());
                    }

                    @Override
                    public void onSuccess(MyHttpReturnValue<Boolean> result){
                        // isOk() separates a reply the server accepted from one carrying an error
                        // status. Both are logged at error level, and the failed one also logs
                        // statusdesc.
                        if(result.isOk()){
                            LogUtil.error("ChargeRequest","success canceling alipay");
                        }else{
                            LogUtil.error("ChargeRequest","failed to  cancel alipay,%s",result.statusdesc);
                        }
                    }
                });
    }

    /**
     * 向服务器请求api/useraccount/usercancelpay，不处理返回结果
     */
    public static void cancelUserPay(final String transid,String res){
        // This uses the same request shape as cancelAlipay, but on usercancelpay and with the key
        // res instead of reason.
        Map<String,String> params=new HashMap<String,String>();
        params.put("transid",transid);
        params.put("res",res);
        // The reply type is declared only so that the body can be parsed. Its value is never read.
        final Type datatype = new TypeToken<MyHttpReturnValue<String>>(){ }.getType();
        HttpManage.getInstance().getJsonWithParams("api/useraccount/usercancelpay", params, datatype,
                new HttpManage.JsonCallback<MyHttpReturnValue<String>>() {
                    // Both handlers are empty, so neither failure nor success has any effect and
                    // the request is fire-and-forget.
                    @Override
                    public void onFail(TYJsonStatusRes status){
                    }

                    @Override
                    public void onSuccess(MyHttpReturnValue<String> result){
                    }
                });
    }

    /**
     * 向服务器请求api/useraccount/alipay_query，查询支付宝支付状态
     *
     */
    public static void queryAlipayStatus(final String transId, final VipRepository.ResultCallback<MyHttpReturnValue<WechatPayQuery>> callback){
        // Only the transaction id is sent. The reply is parsed into the same WechatPayQuery shape
        // that the WeChat status query uses.
        Map<String,String> params=new HashMap<String,String>();
        params.put("transid",transId);
        final Type datatype=new TypeToken<MyHttpReturnValue<WechatPayQuery>>(){}.getType();

        HttpManage.getInstance().getJsonWithParams("api/useraccount/alipay_query",params,datatype,
                new HttpManage.JsonCallback<MyHttpReturnValue<WechatPayQuery>>(){
                    @Override
                    public void onFail(final TYJsonStatusRes status){
                        // Every outcome is re-posted with runOnUiThread before the caller sees it,
                        // so UI code in the callback can run directly. The null check sits inside
                        // the Runnable, so a null callback silently drops the result.
                        ThreadUtils.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                if(callback!=null){
                                    callback.onFail(status);
                                }
                            }
                        } );
                    }

                    @Override
                    public void onSuccess(final MyHttpReturnValue<WechatPayQuery> result){
                        // Success here needs only isOk(). When it fails, the result object itself
                        // is passed to onFail, so the server's status fields reach the caller.
                        if(result.isOk()){
                            ThreadUtils.runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    if(callback!=null){
                                        callback.onSuccess(result);
                                    }
                                }
                            } );
                        }else{
                            ThreadUtils.runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    if(callback!=null){
                                        // The same onFail receives either a TYJsonStatusRes from
                                        // the transport or the parsed result. Callers must handle
                                        // both through that one entry point.
                                        callback.onFail(result);
                                    }
                                }
                            } );
                        }
                    }
                });
    }

    /**
     * 向服务器请求api/useraccount/userqpaystatus，查询订单状态
     * @param wxout : 订单信息，用于提交后台查询
     */
    public static void queryWechatPayStatus(final String wxout, final VipRepository.ResultCallback<MyHttpReturnValue<WechatPayQuery>> callback){
        // The wxout string is sent under the key transid, the same key the Alipay query uses, but
        // to userqpaystatus.
        Map<String,String> params=new HashMap<String,String>();
        params.put("transid",wxout);

        final Type datatype=new TypeToken<MyHttpReturnValue<WechatPayQuery>>(){}.getType();
        // The reply handling below matches queryAlipayStatus step for step: the UI-thread posting,
        // the null-callback check, and a non-ok reply going to onFail.
        HttpManage.getInstance().getJsonWithParams("api/useraccount/userqpaystatus",params,datatype,
                new HttpManage.JsonCallback<MyHttpReturnValue<WechatPayQuery>>(){
                    @Override
                    public void onFail(final TYJsonStatusRes status){
                        ThreadUtils.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                if(callback!=null){
                                    callback.onFail(status);
                                }
                            }
                        } );

                    }

                    @Override
                    public void onSuccess(final MyHttpReturnValue<WechatPayQuery> result){
                        if(result.isOk()){
                            ThreadUtils.runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    if(callback!=null){
                                        callback.onSuccess(result);
                                    }
                                }
                            } );
                        }else{
                            ThreadUtils.runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    if(callback!=null){
                                        callback.onFail(result);
                                    }
                                }
                            } );
                        }
                    }
                });
    }

    /**
     * 向服务器请求api/useraccount/alipay_req3，申请支付宝支付
     * @param chargeMoney :充值金额，分
     * @param reserved    :未使用
     * @param goodstype   :goods类型
     * @param desc        :充值描述
     * @param goodsid     :商品id
     * @param goodsparam  :商品属性{key,val}数组
     * @param callback    :回调函数
     */
    public static void requestAlipayOrder(long chargeMoney, String reserved, String goodstype, String desc, String goodsid, List<Pair<String, String>> goodsparam, final VipRepository.ResultCallback<MyHttpReturnValue<MyAlipayRequestResponse>> callback){
        // A null goodsparam is replaced by an empty list, so the serialized goodsparam field
        // always comes from a list.
        if(goodsparam==null){
            goodsparam=new ArrayList<Pair<String, String>>();
        }

        // The reserved argument is never sent. appname is read from MySetting on each call.
        Map<String,String> params=new HashMap<String,String>();
        params.put("appname", MySetting.getAppName());
        params.put("desc",desc);
        // The amount is sent in fen as a plain decimal string. For example, 1990 is sent as
        // "1990", which is 19.90.
        final String chargeMoneyS=Long.toString(chargeMoney);
        params.put("money",chargeMoneyS);
        params.put("buygoodsid",goodsid);
        params.put("goodstype",goodstype);
        // The key/value pairs travel as a single JSON string inside the parameter map, not as
        // separate parameters.
        params.put("goodsparam",SerializationUtils.toJson(goodsparam));

        final Type datatype=new TypeToken<MyHttpReturnValue<MyAlipayRequestResponse>>(){}.getType();
        HttpManage.getInstance().getJsonWithParams("api/useraccount/alipay_req3",params,datatype,
                new HttpManage.JsonCallback<MyHttpReturnValue<MyAlipayRequestResponse>>(){
                    @Override
                    public void onFail(final TYJsonStatusRes status){
                        ThreadUtils.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                if(callback!=null){
                                    callback.onFail(status);
                                }
                            }
                        } );

                    }

                    @Override
                    public void onSuccess(final MyHttpReturnValue<MyAlipayRequestResponse> result){
                        // Unlike the status queries, success also requires a non-null value, so
                        // onSuccess always receives a MyAlipayRequestResponse payload. An ok reply
                        // with an empty value is routed to onFail.
                        if(result.isOk() && result.value!=null){
                            ThreadUtils.runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    if(callback!=null){
                                        callback.onSuccess(result);
                                    }
                                }
                            } );
                        }else{
                            ThreadUtils.runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    if(callback!=null){
                                        callback.onFail(result);
                                    }
                                }
                            } );
                        }
                    }
                });
    }



    /**
     * 向服务器请求api/useraccount/wechatrcsr4，申请支付
     * @param chargeMoney :充值金额，分
     * @param goodstype   :goods类型
     * @param desc        :充值描述
     * @param goodsid     :商品id
     * @param goodsparam  :商品属性{key,val}数组
     * @param callback    :回调函数
     */
    public static void requestWechatCharge(long chargeMoney, String goodstype, String desc, String goodsid, List<Pair<String, String>> goodsparam, final VipRepository.ResultCallback<MyHttpReturnValue<UserChargeRequestOut>> callback){
        // This builds exactly the same parameters as requestAlipayOrder. It posts them to
        // wechatrcsr4 and parses a UserChargeRequestOut.
        if(goodsparam==null){
            goodsparam=new ArrayList<Pair<String, String>>();
        }
        Map<String,String> params=new HashMap<String,String>();
        params.put("appname", MySetting.getAppName());
        params.put("desc",desc);
        final String chargeMoneyS=Long.toString(chargeMoney);
        params.put("money",chargeMoneyS);
        params.put("buygoodsid",goodsid);
        params.put("goodstype",goodstype);
        params.put("goodsparam",SerializationUtils.toJson(goodsparam));

        // The reply type differs from the Alipay order, so the callback generic must match
        // UserChargeRequestOut.
        final Type datatype=new TypeToken<MyHttpReturnValue<UserChargeRequestOut>>(){}.getType();
        HttpManage.getInstance().getJsonWithParams("api/useraccount/wechatrcsr4",params,datatype,
                new HttpManage.JsonCallback<MyHttpReturnValue<UserChargeRequestOut>>(){
                    @Override
                    public void onFail(final TYJsonStatusRes status){
                        ThreadUtils.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                if(callback!=null){
                                    callback.onFail(status);
                                }
                            }
                        } );
                    }

                    @Override
                    public void onSuccess(final MyHttpReturnValue<UserChargeRequestOut> result){
                        // Success again requires both isOk() and a non-null value, so onSuccess
                        // never receives an empty order payload.
                        if(result.isOk() && result.value!=null){
                            ThreadUtils.runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    if(callback!=null){
                                        callback.onSuccess(result);
                                    }
                                }
                            } );
                        }else{
                            ThreadUtils.runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    if(callback!=null){
                                        callback.onFail(result);
                                    }
                                }
                            } );
                        }
                    }
                });
    }

}
