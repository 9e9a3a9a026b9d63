/*
 * Gathers the fully qualified class names and method names that are passed to Class.forName and
 * getMethod, along with integer request and result codes. Lookups happen by string at runtime, so
 * renaming a target class or method still compiles and fails only when the lookup runs. In
 * BasicService that failure is printed and the call silently does nothing. Every field is a
 * compile-time constant, so each value is inlined into the classes that read it, and those classes
 * must be recompiled after a change.
 */
package com.norvomex.main.basiclibrary;

public final class SdkConst {

    //CP 动态加载反射类 名称
    public static final String CLASS_LOGUTIL_SERVICE = "com.dorronex.xblpy.util.LogUtil";
    /**
     * BasicService resolves this class for both writeToCocosFile overloads, and resolves
     * CLASS_LOGUTIL_SERVICE for logging and the debug and sandbox flags.
     */
    public static final String CLASS_NORVOMEX_SERVICE = "com.norvomex.main.Norvomex";
    public static final String CLASS_OPPO_SERVICE = "com.norvomex.main.sdklibrary.oppo.OppoService";
    public static final String CLASS_XIAOMI_SERVICE = "com.norvomex.main.sdklibrary.XiaomiService";
    public static final String CLASS_HUAWEI_SERVICE = "com.norvomex.main.sdklibrary.HuaweiService";
    public static final String CLASS_HONOR_SERVICE = "com.norvomex.main.sdklibrary.hihonor.HonorService";
    public static final String CLASS_OPPO_AD_SERVICE = "com.norvomex.main.sdklibrary.oppoad.OppoAdService";
    /**
     * Matches the fully qualified name of UMInitSDKHelper. The METHOD_UMINITSDKHELPER values below
     * match its static preInit, init and sendEvent methods, so renaming that class or those
     * methods means changing these strings too.
     */
    public static final String CLASS_UMINITSDKHELPER = "com.norvomex.main.sdklibrary.umeng.UMInitSDKHelper";

    //CP 动态加载反射方法名称
    public static final String setOnAlertListenerMethod = "setOnAlertListener";
    public static final String setApplicationMethod = "setApplication";
    /**
     * BasicService.log maps each LogType case to one of these four names and looks it up with
     * (String, String) parameters. The target class must therefore declare static methods with
     * exactly these names and that signature.
     */
    public static final String ilogMethod = "i";
    public static final String dlogMethod = "d";
    public static final String wlogMethod = "w";
    public static final String elogMethod = "e";
    /**
     * The on-GL-thread name is resolved with (String, boolean, int) parameters and the plain name
     * with (String, int), matching the two writeToCocosFile overloads.
     */
    public static final String onWriteToCocosFileOnGlThreadMethod = "onWriteToCocosFileOnGlThread";
    public static final String onWriteToCocosFileMethod = "onWriteToCocosFile";

    public static final String METHOD_UMINITSDKHELPER_PREINIT = "preInit";
    public static final String METHOD_UMINITSDKHELPER_INIT = "init";
    public static final String METHOD_UMINITSDKHELPER_SEND_EVENT = "sendEvent";

    // 接入测试环境变量，是否打印log
    public static final int IS_LOG = 1;

    // oppo 方法名称
    public static final String signInNewWayMethod = "signInNewWay";
    public static final String startLoginMethod = "startLogin";
    public static final String oppoAuthMethod = "oppoAuth";
    public static final String oppoPayMethod = "oppoPayPreOder";

    // 小米
    public static final String initXiaomiSdkMethod = "initXiaomiSdk";
    public static final String startXiaomiManualPayMethod = "startXiaomiManualPay";
    public static final String startXiaomiAutoPayMethod = "startXiaomiAutoPay";
    //华为
    //华为 framework_plugin 方法名称
    public static final String initHuaweiSdkMethod = "initHuaweiSdk";
    public static final String startHuaweiLoginMethod = "startHuaweiLogin";
    public static final String startHuaweiPayMethod = "startHuaweiPay";
    //华为 cpputils 方法名称
    public static final String parseAuthResultMethod = "parseAuthResult";
    public static final String checkHuaweiLoginResultMethod = "checkHuaweiLoginResult";
    public static final String getPayResultMethod = "getPayResult";
    public static final String checkHuaweiPayResultMethod = "checkHuaweiPayResult";
    public static final String checkOrderLostAndMakeGoodMethod = "checkOrderLostAndMakeGood";
    public static final String startDeliverProductMethod = "startDeliverProduct";

    /**
     * The request codes 1000, 1002, 1003, 100001, 2001, 4001, 4002, 4005 and 30001 are pairwise
     * distinct, so a value checked against one of them can never also match another.
     */
    public static final int REQUEST_CODE_SIGN_IN = 1000;//登录
    public static final int REQUEST_SIGN_IN_LOGIN = 1002;//升级
    public static final int REQUEST_SIGN_IN_LOGIN_CODE = 1003;//报错回调
    public static final int REQUEST_CODE_HONOR_PAY = 100001;//HONOR 支付
    public static final int REQ_CODE_LOGIN = 2001;//登录请求code
    public static final int REQ_CODE_BUY = 4002;//购买请求code
    public static final int REQ_CODE_BUYWITHPRICE = 4001;//按价格购买
    public static final int REQ_CODE_BUYWITHPRICE_CONTINUE = 4005;//按价格购买继续
    public static final int ORDER_STATE_SUCCESS = 0;//成功
    public static final int ORDER_STATE_CANCEL = 60000;//取消
    public static final int ORDER_STATE_FAILED = -1;//交易失败
    public static final int ORDER_STATE_DEFAULT_CODE = 1;//游戏默认
    public static final int ORDER_PRODUCT_OWNED = 60051;//已拥有
    //华为
    public static final int WITHHOLDING_HAS_SIGNED = 30033;//已经开过免密还发起免密签约
    public static final int WITHHOLDING_HAS_SIGNED_BUT_PAY_FAILED = 30034;//持有代扣功能
    public static final String obtainOwnedPurchasesMethod = "obtainOwnedPurchases";
    public static final int REQ_CODE_WITHHOLDING = 30001;//订阅支付
    public static final String createProductOrderIntentMethod = "createProductOrderIntent";
    public static final String dealWithPaymentResultMethod = "dealWithPaymentResult";

    //HONOR方法名称
    public static final String checkEnviromentAlreadyMethod = "checkEnviromentAlready";
    public static final String getProductInfoMethod = "getProductInfo";
    public static final String queryPurchasesMethod = "queryPurchases";
    public static final String startHonorLoginMethod = "startHonorLogin";
    public static final String obtainOwnedPurchaseRecordMethod = "obtainOwnedPurchaseRecord";
    public static final String deliverProductMethod = "deliverProduct";
    public static final String initHmsSdkMethod = "initHmsSdk";
    public static final String initHonorSdkMethod = "initHonorSdk";
    public static final String checkUpdateMethod = "checkUpdate";

    //OPPO AD
    public static final String initOppoAdSdkMethod = "initOppoAdSdk";
    /**
     * Each of these names must match the target method's name exactly, case included, because
     * getMethod compares names as plain strings.
     */
    public static final String loadInterstitialAdMethod = "loadInterstitialAd";
    public static final String showInterstitialAdMethod = "showInterstitialAd";
    public static final String destroyInterstitialAdMethod = "destroyInterstitialAd";
    public static final String getInterstitialAdECPMMethod = "getInterstitialAdECPM";
    public static final String notifyBidWinMethod = "notifyBidWin";
    public static final String notifyBidLossMethod = "notifyBidLoss";
}
