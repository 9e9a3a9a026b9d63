/*
 * Builds and posts the app's payment, login-related and configuration requests, then reports each
 * reply by sending a local broadcast intent rather than returning a value. Most methods share one
 * path: createRequestMap supplies the common device fields, the caller adds order fields taken
 * from a JSONObject, OkhttpRequest posts it, and the callback maps the reply onto a RESULT extra,
 * mostly 1 for success, 2 for a server refusal or unpaid status, and 3 for a network or parsing
 * failure. Most success handlers also copy the reply's tm into BaseConst.lastServerTick.
 * LogUtil.DEBUG chooses the test hosts.
 */
package com.dorronex.xblpy.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblpy.net.OkhttpRequest;
import com.dorronex.xblpy.payment.listener.GetOppoIdListener;
import com.dorronex.xblsdkapp.util.BaseUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper. Most order and status methods return without any request while Settings.uid
 * is 0, so nothing is broadcast and a caller waiting for a reply gets none.
 */
public class RequestUtil {
    /**
     * Log tag for the Oppo status and config logging.
     */
    private static String TAG = "RequestUtil";
    /**
     * Value of the app parameter. createRequestMap adds it only once isYinSiXieiRead() is true, so
     * the Oppo methods put it again to have it even when the map starts empty.
     */
    public static final String APP_FLAG = "8";

    /**
     * A non-final static, so other code can replace it; the request methods below build their URLs
     * inline instead of reading it.
     */
    public static String URL_LOGIN_WEIXIN = "https://testuser.app.example/session/login/weixin";

    /**
     * Returns an empty map until MyApplication.INSTANCE.isYinSiXieiRead() is true, so no device
     * fields are sent before then; callers still add their own fields to whatever comes back. With
     * addUid false, as in obtainBaseConfig, uid is left out; with uid 42 and addUid true the map
     * holds uid "42". deviceid is put as an empty string, and havesim and havewx are "1" or "0".
     */
    private static HashMap<String, String> createRequestMap(Context cxt, boolean addUid){
        HashMap<String, String> params = new HashMap<>();
        if(!MyApplication.INSTANCE.isYinSiXieiRead()){
            return params;
        }
        params.put("app", APP_FLAG);
        if(addUid) {
            params.put("uid", String.valueOf(Settings.uid));
        }
        params.put("udid",  BaseUtil.getAndroidId(cxt));
        params.put("deviceid", "");
        params.put("device", Settings.device);
        params.put("version", BaseUtils.getAppVersionName(cxt));
        params.put("channel", BaseConst.BaiduMobAd_CHANNEL);
        params.put("havesim", BaseUtils.hasSimCard(cxt) ? "1" : "0");
        params.put("havewx", BaseUtils.isWeixinInstalled(cxt) ? "1" : "0");
        params.put("os", BaseUtils.getDeviceOsversion());
        params.put("maker", BaseUtils.getDeviceManufacturer());
        return params;
    }

    /**
     * Parses a login-style reply and broadcasts it under the caller-chosen action. Only rc 0 with
     * a non-null uinfo object counts as success: Settings is cleared and then refilled from uinfo,
     * and isFirst becomes a boolean extra that is true only for the value 1.
     */
    private static void resolveAccountinfo(final Context cxt, String resp, String bcAtion) {
        Intent data = new Intent(bcAtion);
        try {
            final JSONObject res = new JSONObject(resp);
            final int rc = BaseUtils.jsTryInt("rc", res, -1);
            BaseConst.lastServerTick = res.optLong("tm");
            if (rc == 0) {
                if(!res.isNull("uinfo") ){
                    JSONObject info = BaseUtils.jsTryJSONObject("uinfo", res);
                    if (info != null) {
                        Settings.cleanUserInfo();
                        Settings.parseAccountJson(info);

                        data.putExtra("RESULT", 1);
                        final int isFirst = BaseUtils.jsTryInt("isFirst", res, 0);
                        data.putExtra("isFirst", isFirst == 1);
                        LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
                        // Returns right after the success broadcast so the fall-through below
                        // doesn't overwrite RESULT with 2 and send a second intent.
                        return;
                    }
                }
            }
            // Reached for rc other than 0 or a missing uinfo; REASON carries the server's msg.
            data.putExtra("RESULT", 2);
            data.putExtra("REASON", BaseUtils.jsTryStr("msg", res));
        } catch (Exception e) {
            data.putExtra("RESULT", 3);
            // The action name goes into the saved log so the failing flow can be told apart.
            ErrorLogSave.logSave("lg e " + bcAtion + " ", e);
        }

        LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
    }

    /**
     * Requests a WeChat prepay order for the package at setPosition, with pricing fields taken
     * from tip, and broadcasts the payment parameters, sign and bid on ACTION_RECEIVE_WXPAYINFO.
     */
    public static void obtainPrepayinfo(final Context cxt, final int setPosition, final JSONObject tip) {
        if (Settings.uid == 0) return;

        String URL = "https://";
        boolean isReleased = !LogUtil.DEBUG;

        if (!isReleased) {
            URL += "test";
        }
        URL += "pay.app.example/";

        URL += "pay/weixin/prepare";

        HashMap<String, String> params = createRequestMap(cxt, true);
        params.put("buyver", tip.optString("buyver"));
        // optInt turns a missing or non-numeric price into 0, so such a tip sends "0" rather than
        // failing.
        params.put("buy_price", String.valueOf(tip.optInt("buy_price")));
        params.put("total_price", String.valueOf(tip.optInt("total_price")));
        params.put("goods_setid", String.valueOf(setPosition));
        params.put("goods_name", tip.optString("goods_name"));
        params.put("coupon_type", String.valueOf(tip.optInt("coupon_type")));
        params.put("coupon_id", String.valueOf(tip.optInt("coupon_id")));
        params.put("coupon_price", String.valueOf(tip.optInt("coupon_price")));
        params.put("urltag", tip.optString("urltag"));
        // token carries the same value as uid.
        params.put("token", String.valueOf(Settings.uid));
        // A null or missing voucher is sent as an empty string, so both voucher keys are always
        // present.
        params.put("voucher_price", tip.isNull("voucher_price") ? "" : BaseUtils.jsTryStr("voucher_price", tip));
        params.put("voucher_id", tip.isNull("voucher_id") ? "" : tip.optString("voucher_id"));

        OkhttpRequest.getInstance().post(URL, params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onFailure(String errMsg) {
                Intent data = new Intent("ACTION_RECEIVE_WXPAYINFO");
                data.putExtra("RESULT", 3);
                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }

            @Override
            public void onSuccess(String resp) {
                Intent data = new Intent("ACTION_RECEIVE_WXPAYINFO");
                try {
                    final JSONObject res = new JSONObject(resp);
                    final int rc = BaseUtils.jsTryInt("rc", res, -1);
                    String msg = "";
                    String bid = "";

                    BaseConst.lastServerTick = res.optLong("tm");

                    // 解析各种参数
                    String appid = "";  // 应用id
                    String partnerid = "";  // 商户号
                    String prepayid = "";   // 预支付交易会话ID
                    String packageValue = "";   // 扩展字段
                    String noncestr = "";   // 随机字符串
                    String timestamp = "";  // 时间戳
                    String sign = "";    // 签名

                    // Success requires rc 0 and a non-empty top-level bid; the payment fields come
                    // from the nested data object and stay empty if data is null.
                    if (rc == 0) {
                        if (!res.isNull("data")) {
                            JSONObject data2 = res.getJSONObject("data");
                            if (data2 != null) {
                                appid = data2.optString("appid");   // 应用id
                                partnerid = data2.optString("partnerid");  // 商户号
                                prepayid = data2.optString("prepayid");     // 预支付交易会话ID
                                packageValue = data2.optString("package");  // 扩展字段
                                noncestr = data2.optString("noncestr");     // 随机字符串
                                timestamp = data2.optString("timestamp");   // 时间戳
                                sign = data2.optString("sign");     // 签名
                            }
                        }

                        // bid is read from the top level of the reply, not from data.
                        bid = res.optString("bid"); // 商品交易号

                        if (!TextUtils.isEmpty(bid)) {
                            data.putExtra("appid", appid);
                            data.putExtra("partnerid", partnerid);
                            data.putExtra("prepayid", prepayid);
                            data.putExtra("package", packageValue);
                            data.putExtra("noncestr", noncestr);
                            data.putExtra("timestamp", timestamp);
                            data.putExtra("sign", sign);
                            data.putExtra("bid", bid);

                            data.putExtra("RESULT", 1);
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                data.putExtra("msg", msg);
                            }

                            data.putExtra("RESULT", 2);
                            data.putExtra("REASON", msg);
                        }
                    } else {
                        // Only this branch reads the server's msg, putting it both as msg (when
                        // non-empty) and as REASON.
                        msg = res.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            data.putExtra("msg", msg);
                        }
                        data.putExtra("RESULT", 2);
                        data.putExtra("REASON", msg);
                    }
                } catch (Exception e) {
                    // A body that isn't a JSON object, or whose data isn't an object, ends here as
                    // RESULT 3.
                    data.putExtra("RESULT", 3);
                }

                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }
        });
    }

    /**
     * Creates an Oppo order. oppoId is not part of the request; it is only echoed back in the
     * success broadcast so the receiver has it next to prePayToken and bid.
     */
    public static void obtainOpppoPrepayinfo_v2(final Context cxt, final int setPosition, final JSONObject tip, String oppoId) {
        String URL = "https://";
        boolean isReleased = !LogUtil.DEBUG;

        if (!isReleased) {
            URL += "test";
        }
        URL += "pay.app.example/v2/pinyin";

        URL += "/oppo/v2/prepare";

        // The uid check comes after the URL is built; while uid is 0 nothing is posted and nothing
        // is broadcast.
        if (Settings.uid == 0) return;

            HashMap<String, String> params = createRequestMap(cxt, true);
            params.put("buyver", tip.optString("buyver"));
            params.put("buy_price", String.valueOf(tip.optInt("buy_price")));
            params.put("total_price", String.valueOf(tip.optInt("total_price")));
            params.put("goods_setid", String.valueOf(setPosition));
            params.put("goods_name", tip.optString("goods_name"));
            params.put("coupon_type", String.valueOf(tip.optInt("coupon_type")));
            params.put("coupon_id", String.valueOf(tip.optInt("coupon_id")));
            params.put("coupon_price", String.valueOf(tip.optInt("coupon_price")));
            params.put("urltag", tip.optString("urltag"));
            params.put("token", String.valueOf(Settings.uid));
            params.put("voucher_price", tip.isNull("voucher_price") ? "" : BaseUtils.jsTryStr("voucher_price", tip));
            params.put("voucher_id", tip.isNull("voucher_id") ? "" : tip.optString("voucher_id"));
        params.put("app", RequestUtil.APP_FLAG);

            LogUtil.i("XBLPY_PAY", "oppo联运日志->创建oppo订单 RequestUtil obtainOpppoPrepayinfo_v2--->fullUrl:" + URL + " paramas:" + params.toString());
            OkhttpRequest.getInstance().post(URL, params, new OkhttpRequest.OnNetCallBack() {
                @Override
                public void onFailure(String errMsg) {
                    LogUtil.i("XBLPY_PAY", "oppo联运日志->创建oppo订单失败 错误日志：" + errMsg);
                    Intent data = new Intent("ACTION_RECEIVE_OPPOPAYINFO");
                    data.putExtra("RESULT", 3);
                    LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
                }

                @Override
                public void onSuccess(String resp) {
                    LogUtil.i("XBLPY_PAY", "oppo联运日志->创建订单接口调用成功，回执：" + resp);
                    Intent data = new Intent("ACTION_RECEIVE_OPPOPAYINFO");
                    try {
                        final JSONObject res = new JSONObject(resp);
                        final int rc = BaseUtils.jsTryInt("rc", res, -1);
                        // msg is read up front so both failure branches below can use it as
                        // REASON.
                        String msg = BaseUtils.jsTryStr("msg", res);
                        String bid = "";

                        BaseConst.lastServerTick = res.optLong("tm");

                        // 解析各种参数
                        String prePayToken = "";

                        if (rc == 0) {
                            if (!res.isNull("data")) {
                                JSONObject data2 = res.getJSONObject("data");
                                if (data2 != null) {
                                    prePayToken = data2.optString("prePayToken");
                                    bid = data2.optString("bid"); // 商品交易号
                                }
                            }
                        } else {
                            // For rc other than 0, bid and prePayToken stay empty, so the checks
                            // below leave this RESULT 2 in place.
                            data.putExtra("RESULT", 2);
                            data.putExtra("REASON", msg);
                        }
                        // Both bid and prePayToken must be non-empty for RESULT 1; for example, a
                        // reply with rc 0 and a prePayToken but no bid goes to the next branch.
                        if (!TextUtils.isEmpty(bid) && !TextUtils.isEmpty(prePayToken)) {
                            data.putExtra("prePayToken", prePayToken);
                            data.putExtra("bid", bid);
                            data.putExtra("oppoId", oppoId);

                            data.putExtra("RESULT", 1);
                        } else if (rc == 0) {
                            // An order reply without its bid or token is a failure too.
                            data.putExtra("RESULT", 2);
                            data.putExtra("REASON", msg);
                        }
                    } catch (Exception e) {
                        LogUtil.i("XBLPY_PAY", "oppo联运日志->创建订单接口调用成功->解析失败 e:" + e.getMessage());
                        data.putExtra("RESULT", 3);
                    }

                    LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
                }
            });
    }

    /**
     * Delegates with the same arguments to obtainOpppoPrepayinfo_v2, so both names post to the v2
     * endpoint.
     */
    public static void obtainOpppoPrepayinfo(final Context cxt, final int setPosition, final JSONObject tip, String oppoId) {
        obtainOpppoPrepayinfo_v2(cxt, setPosition, tip, oppoId);
    }

    /**
     * Asks pay/oppo/status whether order bid is paid and broadcasts ACTION_RECEIVE_OPPOPAY_RESULT.
     * Unlike most methods here it has no Settings.uid guard, so it posts even with uid 0.
     */
    public static void checkOppoPayStates(final Context cxt, String bid) {
        HashMap<String, String> params = createRequestMap(cxt, true);
        params.put("bid", bid);
        params.put("app", RequestUtil.APP_FLAG);
        String fullUrl = "https://";
        boolean isReleased = !LogUtil.DEBUG;
        if (!isReleased) {
            fullUrl += "test";
        }
        fullUrl += "pay.app.example/";
        fullUrl += "pay/oppo/status";
        OkhttpRequest.getInstance().post(fullUrl, params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onFailure(String errMsg) {
                LogUtil.e(TAG, "ACTION_RECEIVE_OPPOPAY_RESULT onFailure " + errMsg);
                Intent data = new Intent("ACTION_RECEIVE_OPPOPAY_RESULT");
                data.putExtra("RESULT", 3);
                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }

            @Override
            public void onSuccess(String resp) {
                LogUtil.e(TAG, "ACTION_RECEIVE_OPPOPAY_RESULT onSuccess " + resp);
                Intent data = new Intent("ACTION_RECEIVE_OPPOPAY_RESULT");
                try {
                    final JSONObject res = new JSONObject(resp);
                    final int rc = BaseUtils.jsTryInt("rc", res, -1);
                    BaseConst.lastServerTick = res.optLong("tm");

                    final int status = BaseUtils.jsTryInt("status", res);
                    // Paid means rc 0 and status 1 together; rc 0 with any other status gives
                    // RESULT 2 with the server's msg as REASON.
                    boolean isSuccess = rc == 0 && status == 1;
                    if (isSuccess) {
                        data.putExtra("RESULT", 1);
                    } else {
                        data.putExtra("RESULT", 2);
                        data.putExtra("REASON", res.optString("msg"));
                    }
                } catch (Exception e) {
                    data.putExtra("RESULT", 3);
                }

                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }
        });

    }


    /**
     * Requests a QR-code WeChat order and broadcasts code_url and bid on
     * ACTION_RECEIVE_SCANPAYINFO; no voucher fields are sent here.
     */
    public static void obtainQrPrepayinfo(final Context cxt, final int setPosition, final JSONObject tip) {
        if (Settings.uid == 0) return;

        String URL = "https://";
        boolean isReleased = !LogUtil.DEBUG;

        if (!isReleased) {
            URL += "test";
        }
        URL += "pay.app.example/";

        URL += "pay/weixin/qrprepare";

        HashMap<String, String> params = createRequestMap(cxt, true);
        params.put("buyver", tip.optString("buyver"));
        params.put("buy_price", String.valueOf(tip.optInt("buy_price")));
        params.put("total_price", String.valueOf(tip.optInt("total_price")));
        params.put("goods_setid", String.valueOf(setPosition));
        params.put("goods_name", tip.optString("goods_name"));
        params.put("coupon_type", String.valueOf(tip.optInt("coupon_type")));
        params.put("coupon_id", String.valueOf(tip.optInt("coupon_id")));
        params.put("coupon_price", String.valueOf(tip.optInt("coupon_price")));
        params.put("urltag", tip.optString("urltag"));
        params.put("token", String.valueOf(Settings.uid));

        OkhttpRequest.getInstance().post(URL,params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onFailure(String errMsg) {
                Intent data = new Intent("ACTION_RECEIVE_SCANPAYINFO");
                data.putExtra("RESULT", 3);
                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }

            @Override
            public void onSuccess(String resp) {
                Intent data = new Intent("ACTION_RECEIVE_SCANPAYINFO");
                try {
                    final JSONObject res = new JSONObject(resp);
                    BaseConst.lastServerTick = res.optLong("tm");

                    String msg = "";
                    String bid = "";

                    int rc = -1;

                    // 解析各种参数
                    String code_url = "";

                    // rc is read only when present and non-null; getInt throws on an rc that can't
                    // be read as a number, which ends as RESULT 3.
                    final boolean hasRC = !res.isNull("rc");
                    boolean rcOk = false;
                    if (hasRC) {
                        rc = res.getInt("rc");

                        if (rc == 0) {
                            code_url = res.optString("code_url");

                            bid = res.optString("bid"); // 商品交易号

                            rcOk = true;
                        }
                    }

                    // msg is taken from every reply that isn't rc 0, including one with no rc at
                    // all.
                    if (!rcOk) {
                        msg = res.optString("msg");
                    }

                    // bid alone decides success, so code_url may still be empty in a RESULT 1
                    // broadcast; REASON is added only when msg is non-empty.
                    if (!TextUtils.isEmpty(bid)) {
                        data.putExtra("code_url", code_url);
                        data.putExtra("bid", bid);

                        data.putExtra("RESULT", 1);
                    } else {
                        data.putExtra("RESULT", 2);
                        if (!TextUtils.isEmpty(msg)) {
                            data.putExtra("REASON", msg);
                        }
                    }
                } catch (Exception e) {
                    data.putExtra("RESULT", 3);
                }

                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }
        });
    }

    /**
     * Requests a Xiaomi order and broadcasts its requestId, amount and product fields on
     * ACTION_RECEIVE_XMPAYINFO.
     */
    public static void obtainXiaoMiPrepayinfo(final Context cxt, int setPosition, final JSONObject tip) {
        if (Settings.uid == 0) return;

        final String URL = "https://" + (LogUtil.DEBUG ? "test" : "") + "pay.app.example/pay/xiaomi/prepare";

        HashMap<String, String> params = createRequestMap(cxt, true);
        // These tip values replace the common app, uid, udid, deviceid and channel from
        // createRequestMap; a tip without uid sends uid as "", and one without app sends "0".
        params.put("app", "" + tip.optInt("app"));
        params.put("uid", tip.optString("uid"));
        params.put("udid", tip.optString("udid"));
        params.put("deviceid", tip.optString("deviceid"));
        params.put("device_type", tip.optString("device_type"));
        params.put("buyver", tip.optString("buyver"));
        params.put("urltag", tip.optString("urltag"));
        params.put("goods_setid", String.valueOf(setPosition));
        params.put("goods_type", tip.optString("goods_type"));
        params.put("total_price", String.valueOf(tip.optInt("total_price")));
        params.put("buy_price", String.valueOf(tip.optInt("buy_price")));
        params.put("voucher_price", tip.isNull("voucher_price") ? "" : BaseUtils.jsTryStr("voucher_price", tip));
        params.put("voucher_id", tip.isNull("voucher_id") ? "" : tip.optString("voucher_id"));
        params.put("goods_name", tip.optString("goods_name"));
        params.put("channel", tip.optString("channel"));


        OkhttpRequest.getInstance().post(URL, params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onFailure(String errMsg) {
                Intent data = new Intent("ACTION_RECEIVE_XMPAYINFO");
                data.putExtra("RESULT", 3);
                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }

            @Override
            public void onSuccess(String resp) {
                Intent data = new Intent("ACTION_RECEIVE_XMPAYINFO");
                try {
                    final JSONObject res = new JSONObject(resp);
                    final int rc = BaseUtils.jsTryInt("rc", res, -1);
                    BaseConst.lastServerTick = res.optLong("tm");

                    String msg = "";
                    String requestId = "";

                    // 解析各种参数
                    String productName = "";
                    String productDesc = "";
                    String productCode = "";
                    int amount = 0;

                    // RESULT 1 needs rc 0, a non-null data and a non-empty requestId inside it.
                    if (rc == 0) {
                        if (!res.isNull("data")) {
                            JSONObject data2 = res.getJSONObject("data");
                            if (data2 != null) {
                                requestId = data2.optString("requestId");
                                productName = data2.optString("productName");
                                productDesc = data2.optString("productDesc");
                                productCode = data2.optString("productCode");
                                amount = data2.optInt("amount");
                            }

                            if (!TextUtils.isEmpty(requestId)) {
                                data.putExtra("requestId", requestId);
                                // amount is an int in the reply but travels as a string extra, so
                                // 600 becomes "600"; a missing amount gives "0".
                                data.putExtra("amount", "" + amount);
                                data.putExtra("productName", productName);
                                data.putExtra("productDesc", productDesc);
                                data.putExtra("productCode", productCode);

                                data.putExtra("RESULT", 1);
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    data.putExtra("msg", msg);
                                }

                                data.putExtra("RESULT", 2);
                                data.putExtra("REASON", msg);
                            }
                        }
                    } else {
                        // For rc other than 0, the server's msg goes out both as msg (when
                        // non-empty) and as REASON.
                        msg = res.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            data.putExtra("msg", msg);
                        }
                        data.putExtra("RESULT", 2);
                        data.putExtra("REASON", msg);
                    }
                } catch (Exception e) {
                    data.putExtra("RESULT", 3);
                }

                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }
        });
    }

    /**
     * Requests a Honor order for setId and hands the reply to parseHonorPrepayinfo. sdkPayType is
     * not sent; only the failure broadcast carries it back.
     */
    public static void obtainHonorVipPrepayinfo(final Context cxt, String setId, int sdkPayType, JSONObject tip) {
        LogUtil.i("XBLPY_BASE", "ApiRequests honor-sdk obtainHonorVipPrepayinfo--->");

        if (Settings.uid == 0) return;

        String URL = "https://";
        boolean isTest = LogUtil.DEBUG;

        URL += isTest ? "test" : "";
        URL += "pay.app.example/";

        URL += "v2/pinyin/honor/prepare";

        HashMap<String, String> params = createRequestMap(cxt, true);
        params.put("buyver", tip.optString("buyver"));
        params.put("buy_price", String.valueOf(tip.optInt("buy_price")));
        params.put("total_price", String.valueOf(tip.optInt("total_price")));
        params.put("goods_setid", setId);
        params.put("goods_name", tip.optString("goods_name"));
        params.put("coupon_type", String.valueOf(tip.optInt("coupon_type")));
        params.put("coupon_id", String.valueOf(tip.optInt("coupon_id")));
        params.put("coupon_price", String.valueOf(tip.optInt("coupon_price")));
        params.put("urltag", tip.optString("urltag"));
        params.put("token", String.valueOf(Settings.uid));
        // In DEBUG builds developerPayload "test" is added; a tip key of the same name still
        // replaces it in the copy below.
        if (LogUtil.DEBUG) {
            params.put("developerPayload", "test");
        }
        // Every tip key is then copied as its string value, overwriting any entry put above with
        // the same name, including common ones such as app or uid. For example, tip buy_price 600
        // is put again as "600", and a nested object is sent as its JSON text.
        if (tip != null) {
            Iterator<String> iterator = tip.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    params.put(key, tip.optString(key));
                }
            }
        }

        OkhttpRequest.getInstance().post(URL, params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onFailure(String errMsg) {
                LogUtil.i("XBLPY_BASE", "ApiRequests honor-sdk obtainHonorVipPrepayinfo onError--->exception:" + errMsg);
                Intent data = new Intent("ACTION_RECEIVE_HONORPAYINFO");
                data.putExtra("RESULT", 3);
                data.putExtra("sdkPayType", sdkPayType);
                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }

            @Override
            public void onSuccess(String resp) {
                LogUtil.i("XBLPY_BASE", "ApiRequests honor-sdk obtainHonorVipPrepayinfo onNext--->rs:" + resp);
                // The broadcast that parseHonorPrepayinfo sends doesn't include sdkPayType.
                parseHonorPrepayinfo(cxt, resp, sdkPayType);
            }
        });
    }

    /**
     * Uses the same decision as the Xiaomi prepay. RESULT 1 is sent only for rc 0 with data
     * holding a non-empty requestId; rc other than 0 gives RESULT 2 with the server's msg, and a
     * parse error gives RESULT 3.
     */
    private static void parseHonorPrepayinfo(final Context cxt, String resp, int sdkPayType){
        Intent data = new Intent("ACTION_RECEIVE_HONORPAYINFO");
        try {
            final JSONObject res = new JSONObject(resp);
            final int rc = BaseUtils.jsTryInt("rc", res, -1);
            BaseConst.lastServerTick = res.optLong("tm");

            String msg = "";
            String requestId = "";

            // 解析各种参数
            String productName = "";
            String productDesc = "";
            String productCode = "";
            int amount = 0;

            if (rc == 0) {
                if (!res.isNull("data")) {
                    JSONObject data2 = res.getJSONObject("data");
                    if (data2 != null) {
                        requestId = data2.optString("requestId");
                        productName = data2.optString("productName");
                        productDesc = data2.optString("productDesc");
                        productCode = data2.optString("productCode");
                        amount = data2.optInt("amount");
                    }

                    if (!TextUtils.isEmpty(requestId)) {
                        data.putExtra("requestId", requestId);
                        // amount goes out as a string, so 1800 becomes "1800".
                        data.putExtra("amount", "" + amount);
                        data.putExtra("productName", productName);
                        data.putExtra("productDesc", productDesc);
                        data.putExtra("productCode", productCode);

                        data.putExtra("RESULT", 1);
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            data.putExtra("msg", msg);
                        }

                        data.putExtra("RESULT", 2);
                        data.putExtra("REASON", msg);
                    }
                }
            } else {
                msg = res.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    data.putExtra("msg", msg);
                }
                data.putExtra("RESULT", 2);
                data.putExtra("REASON", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.putExtra("RESULT", 3);
        }

        LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
    }

    /**
     * Asks whether Honor order bid is paid; unlike the other status checks it has no uid guard and
     * adds no token.
     */
    public static void reportHonorVipPayStatus(final Context cxt, String bid) {
        LogUtil.i("XBLPY_BASE", "ApiRequests honor-sdk reportHonorVipPayStatus--->");

        String URL = "https://";
        URL += LogUtil.DEBUG ? "test" : "";
        URL += "pay.app.example/";

        URL += "v2/pinyin/honor/status";

        HashMap<String, String> params = createRequestMap(cxt, true);
        params.put("bid", bid);

        OkhttpRequest.getInstance().post(URL, params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onFailure(String errMsg) {
                LogUtil.i("XBLPY_BASE", "ApiRequests honor-sdk reportHonorVipPayStatus onError--->exception:" + errMsg);
                // A network failure uses action ACTION_VIP_PAYPROCESS with RESULT 2, while a reply
                // is decoded by parseVipReportInfo onto ACTION_PAYPROCESS_RESULT. A receiver
                // therefore needs both actions to see every outcome.
                Intent data = new Intent("ACTION_VIP_PAYPROCESS");
                data.putExtra("RESULT", 2);
                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }

            @Override
            public void onSuccess(String resp) {
                LogUtil.i("XBLPY_BASE", "ApiRequests honor-sdk reportHonorVipPayStatus onNext--->rs:" + resp);

                parseVipReportInfo(cxt, resp);
            }
        });
    }

    /**
     * Maps a status reply to ACTION_PAYPROCESS_RESULT: RESULT 1 only for rc 0 with status 1, 2 for
     * any other pair, and 3 when the body isn't a JSON object; no REASON is added.
     */
    private static void parseVipReportInfo(Context cxt, String resp){
        Intent data = new Intent("ACTION_PAYPROCESS_RESULT");
        try {
            final JSONObject res = new JSONObject(resp);
            final int rc = BaseUtils.jsTryInt("rc", res, -1);
            BaseConst.lastServerTick = res.optLong("tm");

            final int status = BaseUtils.jsTryInt("status", res);
            boolean success = rc == 0 && status == 1;
            if(success) {
                data.putExtra("RESULT", 1);
            } else {
                data.putExtra("RESULT", 2);
            }
        } catch (Exception e) {
            data.putExtra("RESULT", 3);
        }

        LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
    }

    /**
     * Sends RECEIVE_REFRESH_DATA with RESULT 1 after a 1500 ms delay on a new thread, without any
     * request. Nothing is sent when uid is 0, and an exception during the sleep drops the
     * broadcast without notice.
     */
    public static void refreshBaseData(final Context cxt) {
        if (Settings.uid == 0) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);

                    Intent data = new Intent("RECEIVE_REFRESH_DATA");
                    data.putExtra("RESULT", 1);
                    LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Asks the WeChat status endpoint whether order bid is paid. The result shares
     * ACTION_PAYPROCESS_RESULT with the Xiaomi, Oppo and Honor checks, so one receiver serves all
     * of them and can't tell which channel answered.
     */
    public static void reportPayStatus(final Context cxt, String bid) {
        if (Settings.uid == 0) return;

        String URL = "https://";
        boolean isReleased = !LogUtil.DEBUG;

        if (!isReleased) {
            URL += "test";
        }
        URL += "pay.app.example/";

        URL += "pay/weixin/status";

        HashMap<String, String> params = createRequestMap(cxt, true);
        params.put("bid", bid);
        params.put("token", String.valueOf(Settings.uid));

        OkhttpRequest.getInstance().post(URL, params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onFailure(String errMsg) {
                Intent data = new Intent("ACTION_PAYPROCESS_RESULT");
                data.putExtra("RESULT", 3);
                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }

            @Override
            public void onSuccess(String resp) {
                Intent data = new Intent("ACTION_PAYPROCESS_RESULT");
                try {
                    final JSONObject res = new JSONObject(resp);
                    final int rc = BaseUtils.jsTryInt("rc", res, -1);
                    BaseConst.lastServerTick = res.optLong("tm");

                    final int status = BaseUtils.jsTryInt("status", res);
                    // Paid means rc 0 and status 1; RESULT 2 carries no REASON.
                    boolean success = rc == 0 && status == 1;
                    if (success) {
                        data.putExtra("RESULT", 1);
                    } else {
                        data.putExtra("RESULT", 2);
                    }
                } catch (Exception e) {
                    data.putExtra("RESULT", 3);
                }

                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }
        });
    }

    /**
     * Follows the same flow as reportPayStatus against pay/xiaomi/status; the Xiaomi order id
     * travels under the bid key.
     */
    public static void reportXiaoMiPayStatus(final Context cxt, String orderId) {
        if (Settings.uid == 0) return;

        String URL = "https://";
        boolean isReleased = !LogUtil.DEBUG;

        if (!isReleased) {
            URL += "test";
        }
        URL += "pay.app.example/";

        URL += "pay/xiaomi/status";

        HashMap<String, String> params = createRequestMap(cxt, true);
        params.put("bid", orderId);
        params.put("token", String.valueOf(Settings.uid));

        OkhttpRequest.getInstance().post(URL, params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onFailure(String errMsg) {
                Intent data = new Intent("ACTION_PAYPROCESS_RESULT");
                data.putExtra("RESULT", 3);
                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }

            @Override
            public void onSuccess(String resp) {
                Intent data = new Intent("ACTION_PAYPROCESS_RESULT");
                try {
                    final JSONObject res = new JSONObject(resp);
                    final int rc = BaseUtils.jsTryInt("rc", res, -1);
                    BaseConst.lastServerTick = res.optLong("tm");

                    final int status = BaseUtils.jsTryInt("status", res);
                    boolean success = rc == 0 && status == 1;
                    if (success) {
                        data.putExtra("RESULT", 1);
                    } else {
                        data.putExtra("RESULT", 2);
                    }
                } catch (Exception e) {
                    data.putExtra("RESULT", 3);
                }

                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }
        });
    }

    /**
     * Follows the same flow against v2/pinyin/oppo/v2/status, with extra logging of the URL, the
     * parameters and the reply.
     */
    public static void reportOppoPayStatus(final Context cxt, String bid) {
        if (Settings.uid == 0) return;
        String URL = "https://";
        boolean isReleased = !LogUtil.DEBUG;
        if (!isReleased) {
            URL += "test";
        }
        URL += "pay.app.example/";
        URL += "v2/pinyin/oppo/v2/status";

        HashMap<String, String> params = createRequestMap(cxt, true);
        params.put("bid", bid);
        params.put("token", String.valueOf(Settings.uid));

        LogUtil.i("XBLPY_PAY", "oppo联运日志->调用支付状态接口 ApiRequests reportOppoVipPayStatus--->fullUrl:" + URL + " paramas:" + params);

        OkhttpRequest.getInstance().post(URL, params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onFailure(String errMsg) {
                LogUtil.i("XBLPY_PAY", "oppo联运日志->调用支付状态接口 失败 err" + errMsg);
                Intent data = new Intent("ACTION_PAYPROCESS_RESULT");
                data.putExtra("RESULT", 3);
                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }

            @Override
            public void onSuccess(String resp) {
                LogUtil.i("XBLPY_PAY", "oppo联运日志->调用支付状态接口 成功 onSuccess--->rs:" + resp);

                Intent data = new Intent("ACTION_PAYPROCESS_RESULT");
                try {
                    final JSONObject res = new JSONObject(resp);
                    final int rc = BaseUtils.jsTryInt("rc", res, -1);
                    BaseConst.lastServerTick = res.optLong("tm");

                    final int status = BaseUtils.jsTryInt("status", res);
                    boolean success = rc == 0 && status == 1;
                    if (success) {
                        data.putExtra("RESULT", 1);
                    } else {
                        data.putExtra("RESULT", 2);
                    }
                } catch (Exception e) {
                    data.putExtra("RESULT", 3);
                }

                LocalBroadcast.getLocalBroadcast(cxt).sendBroadcast(data);
            }
        });
    }


    /**
     * Fetches version config and applies only its landscape value to MyApplication; it broadcasts
     * nothing and ignores network failures. Because it returns early unless isYinSiXieiRead() is
     * true, the map built below is never the empty one createRequestMap gives before that.
     */
    public static void obtainBaseConfig(final Context context) {
        LogUtil.e(TAG, "obtainBaseConfig ..... .............");
        if (!MyApplication.INSTANCE.isYinSiXieiRead()) {
            return;
        }
        String URL = "";
        if(LogUtil.DEBUG){
            URL += "https://test";
        } else {
            URL += "https://";
        }

        URL += "config.app.example/";

        URL += "config/getverconfig";

        // addUid is false, so the config request carries device fields but no uid.
        HashMap<String, String> params = createRequestMap(context, false);

        OkhttpRequest.getInstance().post(URL, params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onSuccess(String resp) {
                try {
                    final JSONObject res = new JSONObject(resp);
                    BaseConst.lastServerTick = res.optLong("tm");

                    // A reply without rc, or with rc other than 0, changes nothing except
                    // lastServerTick.
                    final boolean hasRC = !res.isNull("rc");
                    if (hasRC) {
                        int rc = res.getInt("rc");

                        if (rc == 0) {
                            JSONObject info = res.optJSONObject("info");
                            if(info != null){
                                // optInt gives 0 when landscape is missing, so such a reply still
                                // sets orientation 0.
                                MyApplication.INSTANCE.setScreenOrientation(info.optInt("landscape"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }

    /**
     * Exchanges oppoCode for an oppoId and reports through listener instead of a broadcast. It
     * doesn't use createRequestMap, so only code and app are sent, whatever isYinSiXieiRead()
     * returns.
     */
    public static void getOppoId(String oppoCode, final GetOppoIdListener listener){
        final String URL = (LogUtil.DEBUG ? "http://test" : "https://")
                + "user.app.example/session/login/oppo";

        LogUtil.i("XBLPY_PAY", "oppo联运日志->调用获得OPPOID接口 start-check ApiRequests getOppoId--->" + URL);

        boolean addSiginFlag = LogUtil.LOG_DEBUG;
        final HashMap<String, String> params = new HashMap<>();
        params.put("code", oppoCode);
        params.put("app", RequestUtil.APP_FLAG);

        OkhttpRequest.getInstance().post(URL,params, new OkhttpRequest.OnNetCallBack() {
            @Override
            public void onSuccess(String resp) {
                LogUtil.i("XBLPY_PAY", "oppo联运日志->调用获得OPPOID接口->onSuccess --->" + URL + " rs:" + resp);
                try {
                    boolean isTest = LogUtil.LOG_DEBUG;

                    final JSONObject res = new JSONObject(resp);
                    // rc defaults to -1 when missing, so a reply without rc is reported through
                    // onError with its msg.
                    final int rc = Utils.jsTryInt("rc", res, -1);
                    if(rc == 0){
                        String oppoId = Utils.jsTryStr("oppoId", res);
                        if(listener != null) {
                            listener.onSuccess(oppoId);
                        }
                    } else if(listener != null) {
                        // A refusal is reported with the server's message.
                        listener.onError(Utils.jsTryStr("msg", res));
                    }
                } catch (JSONException e) {
                    // Only a JSON error is turned into onError here; with a null listener every
                    // outcome is dropped.
                    if(listener != null) {
                        listener.onError( e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String errMsg) {
                LogUtil.i("XBLPY_PAY", "oppo联运日志->调用获得OPPOID接口->onSuccess --->" + URL + " errcode:" + errMsg);
                boolean addSiginFlag = LogUtil.LOG_DEBUG;
                if(listener != null) {
                    listener.onError( errMsg);
                }
            }
        });
    }
}
