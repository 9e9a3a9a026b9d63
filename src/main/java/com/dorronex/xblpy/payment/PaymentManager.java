/*
 * Drives an OPPO login and payment flow through a lazily created singleton. It reaches the OPPO
 * SDK class OppoService only by reflection, so a missing class is caught and logged instead of
 * crashing. getOppoID gets an OAuth token from that class and exchanges it for an id through
 * RequestUtil. startOppoPay then launches a prepaid order with that id and a pre-pay token, and
 * parseOppoPayResult turns a returned Intent into one CallBackListener call carrying a fixed
 * message.
 */
package com.dorronex.xblpy.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvomex.main.basiclibrary.OppoLoginListener;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblpy.payment.listener.CallBackListener;
import com.dorronex.xblpy.payment.listener.GetOppoIdListener;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.RequestUtil;
import com.dorronex.xblpy.util.Settings;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class PaymentManager {
    private static PaymentManager instance = null;
    private static MyApplication baseApplication;

    public boolean isOppoInitSuccess = false;

    /**
     * Time in ms of the last getOppoID call that passed the 2000 ms debounce; starting at 0 lets
     * the first call always pass.
     */
    private long lastOppoAuthTime = 0L;
    private long lastOppoPayTime = 0L;

    /**
     * Creates the single instance on first use. While baseApplication is still null, every call
     * tries MyApplication.INSTANCE again, so a call made before the application sets INSTANCE does
     * not leave it null for good.
     */
    public static PaymentManager getInstance() {

         if( instance== null ){
            instance = new PaymentManager();
        }

        if(baseApplication==null){
            baseApplication = MyApplication.INSTANCE;
        }

        return instance;
    }


    /** 获得OPPO ID */
    public void getOppoID(Context activity,final CallBackListener outListener) {


        long currentTime = System.currentTimeMillis(); // 获得系统时间，单位为毫秒
        long time=currentTime-lastOppoAuthTime;
        // Debounce: a call closer than 2000 ms to the last accepted one is dropped without calling
        // outListener, so that caller gets no result at all. Example: one accepted at 10000, a
        // call at 11500 gives 1500 and is dropped, and one at 12000 gives 2000 and proceeds.
        if(time<2000) {
            LogUtil.i("XBLPY_PAY","oppo联运日志->OPPO 获得OPPOId-> 连击拦截");
            return;
        }
        // Recorded before the SDK is reached, so a call that later fails still blocks the next
        // 2000 ms.
        lastOppoAuthTime = currentTime;

        try {
            // Looked up by name on every call. oppoAuth must be static with parameters (Context,
            // OppoLoginListener), because invoke is given a null receiver.
            Class clazz = Class.forName("com.norvomex.main.sdklibrary.oppo.OppoService");
            Method oppoAuth = clazz.getMethod("oppoAuth", Context.class,OppoLoginListener.class);
            oppoAuth.invoke(null, activity,new OppoLoginListener() {
                @Override
                public void loginResult(boolean success, int code, String msg, String oauthToken) {

                    // After successful authorization the oauthToken is exchanged for an id by
                    // RequestUtil, and each branch below reports to outListener with a fixed
                    // message.
                    if(success) {
                        LogUtil.i("XBLPY_PAY","oppo联运日志->OPPO 获得OPPOId->授权成功 - code:"+code+" msg:"+msg);

                        RequestUtil.getOppoId(oauthToken,new GetOppoIdListener() {
                            @Override
                            public void onSuccess(String oppoId) {
                                LogUtil.i("XBLPY_PAY","oppo联运日志->OPPO 获得OPPOId->授权成功->访问服务器获得OPPOID 成功 - oppoId:"+oppoId);

                                // 本地处理结果
                                if(!TextUtils.isEmpty(oppoId)){

                                    if(outListener!=null) {
                                        outListener.onSuccess( oppoId);
                                    }

                                }else{
                                    if(outListener!=null) {
                                        outListener.onFail( "服务器异常");
                                    }
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                // Request errors reach outListener as a network failure, and the
                                // detailed msg only goes to the log.
                                LogUtil.i("XBLPY_PAY","oppo联运日志->OPPO 获得OPPOId->授权成功->访问服务器获得OPPOID 失败 msg:"+msg);
                                // 本地处理结果
                                if(outListener!=null) {
                                    outListener.onFail("网络异常");
                                }
                            }
                        });

                    }else{
                        LogUtil.i("XBLPY_PAY","oppo联运日志->OPPO 获得OPPOId->授权失败 - code:"+code+" msg:"+msg);

                        // 本地处理结果
                        if(outListener!=null) {
                            outListener.onFail( "授权失败");
                        }
                    }
                }
            });
        } catch (ClassNotFoundException e) {
            // A missing OppoService class or any reflective failure is only logged, so outListener
            // is never called here, unlike startOppoPay, which reports onFail.
            e.printStackTrace();
            LogUtil.i("XBLPY_PAY","oppo联运日志->OPPO 获得OPPOId -> 打包异常 e："+e.getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("XBLPY_PAY","oppo联运日志->OPPO 获得OPPOId -> 异常 e："+e.getMessage());
        }
    }


    /** 拉起OPPO渠道时，点击OPPO支付 */
    public void startOppoPay(final Context activity, final String prePayToken,final String oppoID,final CallBackListener outListener){

        // 请求Oppo预支付成功
        {

            LogUtil.i("XBLPY_PAY","oppo联运日志->创建oppo订单->接口调用成功->解析数据成功->购买页调起支付->尝试反射拉起 prePayToken:"+prePayToken);

            // 拉起预支付
            try {
                Class clazz = Class.forName("com.norvomex.main.sdklibrary.oppo.OppoService");
                // getMethod needs the name and the (Context, String, String) signature to match
                // OppoService exactly. Otherwise NoSuchMethodException falls into the generic
                // catch and is reported as a launch failure.
                Method oppoPayPreOrder = clazz.getMethod("oppoPayPreOder", Context.class,String.class,String.class);
                oppoPayPreOrder.invoke(null, activity,prePayToken,oppoID);

                // 本地处理结果
                if(outListener!=null) {
                    // onSuccess here only means the reflective call returned without throwing; it
                    // is not the payment outcome, which parseOppoPayResult reads from an Intent.
                    outListener.onSuccess("正在支付中...");
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                LogUtil.i("XBLPY_PAY","oppo联运日志->OPPO支付 打包异常 e："+e.getMessage());

                // 本地处理结果
                if(outListener!=null) {
                    outListener.onFail("支付拉起失败");
                }

            }catch (Exception e) {
                e.printStackTrace();
                LogUtil.i("XBLPY_PAY","oppo联运日志->OPPO支付 异常 e："+e.getMessage());

                // 本地处理结果
                if(outListener!=null) {
                    outListener.onFail("支付拉起失败");
                }

            }

        }

    }

    /** 解析Oppo日支付回调 */
    public void parseOppoPayResult(Context ctx,Intent data,CallBackListener outListener) {

        // success marks that a response was parsed and a listener call was chosen. If data is
        // null, response is empty, or parsing throws before it is set, the fallback at the end
        // sends one generic onFail.
        boolean success=false;
        if(data!=null) {

            String response = data.getStringExtra("response");
            if(!TextUtils.isEmpty(response)){
                try {
                    JSONObject js = BaseUtils.strTryJSONObject(response);
                    int errCode = BaseUtils.jsTryInt("errCode",js);
                    String msg = BaseUtils.jsTryStr("msg",js);
                    String payChannel = BaseUtils.jsTryStr("payChannel",js);
                    String order = BaseUtils.jsTryStr("order",js);
                    String prePayToken = BaseUtils.jsTryStr("prePayToken",js);
                    String deepLink = BaseUtils.jsTryStr("deepLink",js);
                    String reportByPaySdk = BaseUtils.jsTryStr("reportByPaySdk",js);

                    LogUtil.i("XBLPY_PAY", "oppo联运日志->OPPO支付结果 errCode:" + errCode + ", msg:" + msg + ", payChannel:" + payChannel + ", order:" + order + ", prePayToken:" + prePayToken + ", deepLink:" + deepLink + ", reportByPaySdk:" + reportByPaySdk);

                    // Set before the switch, so an exception thrown by a listener call below is
                    // swallowed by the empty catch and does not trigger the fallback as a second
                    // callback.
                    success=true;

                    // errCode picks the message: 1001 is the only success, 1002 and 1004 get their
                    // own failure messages, and any other code, such as 1003, is a generic payment
                    // failure. Cancellation is reported through onFail, not onCancel.
                    switch (errCode) {
                        // 实际支付成功
                        case 1001:

                            if(outListener!=null) {
                                outListener.onSuccess("支付成功");
                            }

                            break;
                        // 订单重复
                        case 1002:

                            if(outListener!=null) {
                                outListener.onFail("订单号重复");
                            }
                            break;
                        // 支付取消
                        case 1004:

                            if(outListener!=null) {
                                outListener.onFail("支付取消");
                            }
                            break;
                        // 支付失败
                        default:

                            if(outListener!=null) {
                                outListener.onFail("支付失败");
                            }
                            break;
                    }
                } catch (Exception e) {
                }
            }


        }

        if(!success){
            // 本地处理结果
            if(outListener!=null) {
                outListener.onFail("支付异常");
            }
        }

    }





    public void Test(Activity mainActivity) {
        if (Settings.DebugTestOppo) {
            boolean logDebug = LogUtil.LOG_DEBUG;
        }

    }

    public void initOppo(Context activity) {


    }


    public void getOppoPayPrepayToken(){
    }


    public void getPayStatus(Context activity ,  String orderId, String oppoId){

    }
}
