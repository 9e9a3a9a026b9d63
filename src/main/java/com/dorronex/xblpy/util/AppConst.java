/*
 * Holds app-wide constants and mutable static state: request codes, broadcast action names,
 * preference keys, payment-related flags and the measured screen size. initScreenSize fills
 * SCREEN_WIDTH/HEIGHT, the visual size and the X/Y densities from an Activity's default display,
 * and mirrors the size and densities into MeasureUtils; getRealScreenSize is its first step. Every
 * size field is guarded by a zero check, so each is measured once per process and later calls only
 * recompute densities from the stored sizes. The public static fields are plain shared variables
 * with no synchronization.
 */
package com.dorronex.xblpy.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.List;

public class AppConst {

    public static final int MSG_RECORD_TIMEOUT = 201;
    public static final int MSG_GET_CONFIG = 202;
    public static List<StorageBean> storageList;
    public static String wx_subscribe_transaction = "-1";

    public static final int REQUEST_AUDIO_DETECT = 101;
    public static final int REQUEST_BASE_PERMISSION = 102;
    public static final int REQUEST_CAMERA_HEAD = 103;
    public static final int REQUEST_RWSD_SPLASH = 104;

    public static final String RESULT = "RESULT";
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int EXCEPTION = 3;
    public static final int PROCESS = 4;

    public static final String REASON = "REASON";

    public static final String FAILUNIQID = "FAILUNIQID";
    public static final String FAILCODE = "FAILCODE";
    public static final String FAILMSG = "FAILMSG";
    public static final String DEFAULT_APP_METE = "DEFAULT_APP_METE";

    /**
     * Reference size that X_DENSITY and Y_DENSITY are divided by. These fields are not final, so
     * changing them at runtime changes the results of later initScreenSize calls.
     */
    public static int DEFAULT_SCREEN_WIDTH = 320;// 默认屏幕尺寸
    public static int DEFAULT_SCREEN_HEIGHT = 480;
    /**
     * Zero means not yet measured; initScreenSize and getRealScreenSize test for zero so that they
     * measure only once.
     */
    public static int SCREEN_WIDTH = 0;// 屏幕尺寸
    public static int SCREEN_HEIGHT = 0;
    public static int SCREEN_VISUAL_WIDTH = 0;// 屏幕尺寸
    public static int SCREEN_VISUAL_HEIGHT = 0;
    public static float X_DENSITY;// X轴密度
    public static float Y_DENSITY;// Y轴密度

    public static final String ACTION_XMPAY_RESULT = "ACTION_XMPAY_RESULT";
    public static final String ACTION_RECEIVE_XMPAYINFO = "ACTION_RECEIVE_XMPAYINFO";

    public static final String ACTION_RECEIVE_HONORPAYINFO = "ACTION_RECEIVE_HONORPAYINFO";
    public static final String ACTION_RECEIVE_OPPOPAYINFO = "ACTION_RECEIVE_OPPOPAYINFO";
    public static final String ACTION_RECEIVE_OPPOPAY_RESULT = "ACTION_RECEIVE_OPPOPAY_RESULT";

    public static final String ACTION_RECEIVE_WXPAYINFO = "ACTION_RECEIVE_WXPAYINFO";
    public static final String ACTION_WXPAY_RESULT = "ACTION_WXPAY_RESULT";

    public static final String ACTION_RECEIVE_SCANPAYINFO = "ACTION_RECEIVE_SCANPAYINFO";
    public static final String ACTION_PAYPROCESS_RESULT = "ACTION_PAYPROCESS_RESULT";
    public static boolean isSoundCallback = false;
    public static boolean isPaySuccessOnce = false;

    public static final String ACTION_OPPOPAYRESULT_CALLBACK = "nearme.pay.response";


    public static final int BUY_TYPE_HONOR_MEMBER = 10;
    public static final String ACTION_VIP_PAYPROCESS = "ACTION_VIP_PAYPROCESS";
    public static String key_envsetting = "envsetting";
    public static String inputWords = "";

    public static int recordPermissionHappened = -1;
    public static int applySdShouldShow = -1;
    public static int applyCameraShouldShow = -1;
    public static int applyRecordShouldShow = -1;

    public static final String key_sdkPayType = "sdkPayType";//sdk支付类型
    public static boolean isXiaomiLoginSucc = false;

    public static boolean isMMKVInit = false; //mmkv 存放
    //小米支付需要的key
    public static String xiaomiAppKey = "YOUR_XIAOMI_APP_KEY";
    public static String xiaomiAppid = "YOUR_XIAOMI_APP_ID";

    public static boolean honorInitSucc = false;//荣耀sdk是否初始化成功
    public static final String RECEIVE_WEIXIN_SUBSCRIBE = "RECEIVE_WEIXIN_SUBSCRIBE";
    public static final String RECEIVE_LOGIN_WEIXIN = "RECEIVE_LOGIN_WEIXIN";//微信登录验证ST

    public static final String RECEIVE_LOGIN_WXSCAN_RESULT = "RECEIVE_LOGIN_WXSCAN_RESULT";//微信扫码登录
    public static final String RECEIVE_REFRESH_DATA = "RECEIVE_REFRESH_DATA";//充值成功后刷新我的界面积分和成长值接收Action

    public static final int CODE_REQUEST_WRITE_SD = 1000;


    public static String CONFIG_STARTUP_PREFERENCE = "CONFIG_STARTUP_PREFERENCE";
    public static String KEY_ENV_SETTING = "KEY_ENV_SETTING";
    public static String KEY_RECORD_PERMISSION_HAPPENED = "KEY_RECORD_PERMISSION_HAPPENED";
    public final static int REQUEST_RECORD_PERMISSION = 1000;//录音权限请求

    public static final String WEB_URL = "weburl";//webview链接
    public static final String nonetworkUrl = "file:///android_asset/nonetwork.html";
    public static final int loadurlTimeout = 16;//单位：秒

    public static void initScreenSize(Activity activity) {
        // The real, full-display size is tried first; the fallback below runs only if a dimension
        // is still 0, as on API levels below 17.
        getRealScreenSize(activity);
        if (SCREEN_WIDTH == 0 || SCREEN_HEIGHT == 0) {
            // Display.getWidth/getHeight report the area available to the app, which can be
            // smaller than the real size because some system decorations are excluded.
            Display display = activity.getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            SCREEN_WIDTH = screenWidth;
            SCREEN_HEIGHT = screenHeight;
            MeasureUtils.SCREEN_WIDTH = screenWidth;
            MeasureUtils.SCREEN_HEIGHT = screenHeight;
        }
        // The float cast avoids integer division: a 1080*1920 screen gives X_DENSITY 1080/320 =
        // 3.375 and Y_DENSITY 1920/480 = 4.0.
        X_DENSITY = (float) SCREEN_WIDTH / DEFAULT_SCREEN_WIDTH;
        Y_DENSITY = (float) SCREEN_HEIGHT / DEFAULT_SCREEN_HEIGHT;
        // MeasureUtils densities use MeasureUtils' own default sizes, so they can differ from
        // X_DENSITY and Y_DENSITY even though the measured sizes match.
        MeasureUtils.X_DENSITY = (float) MeasureUtils.SCREEN_WIDTH / MeasureUtils.DEFAULT_SCREEN_WIDTH;
        MeasureUtils.Y_DENSITY = (float) MeasureUtils.SCREEN_HEIGHT / MeasureUtils.DEFAULT_SCREEN_HEIGHT;

        // The visual size always comes from the app-area size, never from the real metrics, and is
        // also measured only once.
        if (SCREEN_VISUAL_WIDTH == 0 || SCREEN_VISUAL_HEIGHT == 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int screenVisualWidth = display.getWidth();
            int screenHeight = display.getHeight();
            SCREEN_VISUAL_WIDTH = screenVisualWidth;
            SCREEN_VISUAL_HEIGHT = screenHeight;
        }

    }

    private static void getRealScreenSize(Activity activity) {
        // getRealMetrics exists from API 17 (JELLY_BEAN_MR1) and includes areas such as the
        // navigation bar; older devices skip this step and rely on the fallback in initScreenSize.
        if ((SCREEN_WIDTH == 0 || SCREEN_HEIGHT == 0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            SCREEN_WIDTH = dm.widthPixels;
            SCREEN_HEIGHT = dm.heightPixels;
            MeasureUtils.SCREEN_WIDTH = dm.widthPixels;
            MeasureUtils.SCREEN_HEIGHT = dm.heightPixels;
        }
    }


}
