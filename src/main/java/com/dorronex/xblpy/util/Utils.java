/*
 * Static helpers for an Android app that hosts a Unity player. They cover dp/px conversion and
 * view rescaling, fullscreen and cutout window setup, and channel and manufacturer checks. They
 * make reflective calls into an optional Honor service class and send the results to
 * UnityPlayerActivity.instance. They also keep MMKV-backed flags, read JSON leniently with
 * defaults instead of exceptions, and create the WebView provider early by reflection. Shared
 * state lives in static fields here and in AppConst and Settings. The Honor path is ordered:
 * initHonorSdk first calls setApplication if that has not yet succeeded, then initializes the SDK,
 * then on success sets AppConst.honorInitSucc and queries owned purchases.
 */
package com.dorronex.xblpy.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mmkv.MMKV;
import com.norvomex.main.basiclibrary.HonorBusinessActions;
import com.norvomex.main.basiclibrary.InitListener;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.MD5;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblpy.UnityPlayerActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    public static final int FLAG_NOTCH_SUPPORT = 65536;
    private static Utils INSTANCE;
    private static boolean isHonorApplicationSetOnce = false;

    /**
     * Lazily creates the shared instance on the first call and returns it typed as Object; every
     * member shown is static, so the instance itself carries no state.
     */
    public static Object getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Utils();
        }
        return INSTANCE;
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel instead
        // of truncating: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     *
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5 = 10.68, which
        // truncates to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }


    public static void setNotChView(Activity act) {
        try {
            // Below API 28 nothing changes; any exception thrown while touching the window is
            // swallowed, so callers get no signal of failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                WindowManager.LayoutParams lp = act.getWindow().getAttributes();
                // Short-edges mode lets content extend into a display cutout on the short sides of
                // the screen; the attributes must be written back with setAttributes for the
                // change to take effect.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                act.getWindow().setAttributes(lp);
            }
        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    public static void setWindowFlags(Activity act) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Hides the status and navigation bars while laying content out behind them;
                // sticky immersive lets the bars reappear briefly on a swipe and then hide again.
                // Exceptions are swallowed.
                act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception e) {

        }
    }

    public static boolean exceedDays(long lastTime, int day) {
        long currentTime = System.currentTimeMillis();
        // The product is evaluated left to right, so day * 24 * 3600 is an int before the 1000L
        // promotes it to long: one day gives 86,400,000 ms. A lastTime in the future makes the
        // difference negative and the result false.
        return currentTime - lastTime >= day * 24 * 3600 * 1000L;
    }


    /**
     * Null data or a null or empty charset name throws IllegalArgumentException; an unrecognized
     * charset name falls back to the platform default encoding instead of failing.
     */
    public static byte[] getBytes(String data, String charset) {

        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        if (charset == null || charset.length() == 0) {
            throw new IllegalArgumentException("charset may not be null or empty");
        }

        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // fall back to the device default
            return data.getBytes();

        }
    }


    /**
     * Sums the key's char codes onto a base of 9 and reduces modulo 127, giving 0 to 126. For key
     * "ab": 9 + 97 + 98 = 204, and 204 % 127 = 77. A null or empty key yields 9.
     */
    private static int getKeyInt(String key) {
        int ret = 9;

        if (!TextUtils.isEmpty(key)) {
            char[] ch = key.toCharArray();
            for (char c : ch) {
                ret += c;
            }
        }

        return ret % 127;
    }

    /**
     * Reverses a chained XOR. Each byte after the first is XORed with the byte before it, and the
     * first byte is XORed with the key-derived value. The result is read as UTF-8. A null src
     * throws NullPointerException out of the method, because only UnsupportedEncodingException is
     * caught.
     */
    public static String decrypt(String src, String key) {
        try {
            // ISO-8859-1 maps each char below 256 to exactly one byte, so the byte array keeps the
            // input length; chars above that range become '?'.
            byte[] bytes = src.getBytes("ISO-8859-1");

            if (bytes == null) {
                return null;
            }

            int count = bytes.length;
            int k = getKeyInt(key);

            // The loop runs from the end down to index 1, so bytes[i - 1] is still the original
            // value when it is used. For input bytes 5, 3, 6 the tail becomes 3^5 = 6 and 6^3 = 5.
            // Index 0 is left for the next step.
            for (int i = count - 1; i > 0; i--) {
                bytes[i] = (byte) (bytes[i] ^ bytes[i - 1]);
            }

            // Only the first byte depends on the key; with the earlier example the output is 5^k,
            // 6, 5.
            bytes[0] = (byte) (bytes[0] ^ k);

            return new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException ignored) {

        }
        return "";
    }

    /**
     * Builds the agreement page address from a fixed base plus device=1, the build's channel
     * constant and the app version name. MyApplication.INSTANCE must already be set, because the
     * version lookup uses it.
     */
    public static String getPrivacyXieyi() {
        return "https://wx.app.example/app/msg/detail?id=62c2d7f2a608721b723aa61c&showBack=0&" + "device=1" + "&channel=" + BaseConst.BaiduMobAd_CHANNEL + "&version=" + BaseUtils.getAppVersionName(MyApplication.INSTANCE);
    }

    /**
     * Uses the same query layout as getPrivacyXieyi on a different fixed base; getMemberXieyi
     * below follows the same pattern.
     */
    public static String getUserXieyi() {
        return "https://www.app.example/user_agreement.php?" + "device=1" + "&channel=" + BaseConst.BaiduMobAd_CHANNEL + "&version=" + BaseUtils.getAppVersionName(MyApplication.INSTANCE);
    }

    public static String getMemberXieyi() {
        return "https://wx.app.example/member_agreement.php?" + "device=1" + "&channel=" + BaseConst.BaiduMobAd_CHANNEL + "&version=" + BaseUtils.getAppVersionName(MyApplication.INSTANCE);
    }

    public static void initMMKV(Context context) {
        // 使用MMKV之前，需要先初始化
        if (!AppConst.isMMKVInit) {
            AppConst.isMMKVInit = true;
            // Passes the application context rather than the caller's context, so an Activity
            // argument is not handed on.
            MMKV.initialize(context.getApplicationContext());
        }
    }

    /***
     * 判断是不是小米设备
     * @return
     */
    public static boolean isXiaomiDevice() {
        // Requires both the Xiaomi build channel and a manufacturer name containing "xiaomi";
        // either one alone gives false.
        return "xblpy_xiaomi".equalsIgnoreCase(BaseConst.BaiduMobAd_CHANNEL)
                && BaseUtils.getDeviceManufacturer().toLowerCase().contains("xiaomi");
    }



    /***
     * 判断是不是荣耀设备
     * @return
     */
    public static boolean isHonorDevice() {
        // Checks only the manufacturer. isHonorChannel checks only the build channel, and
        // initHonorSdk and initHonorApplication require both.
        return BaseUtils.getDeviceManufacturer().toLowerCase().contains("honor");
    }

    /***
     * 判断是不是荣耀渠道
     * @return
     */
    public static boolean isHonorChannel() {
        return "xblpy_honor".equalsIgnoreCase(BaseConst.BaiduMobAd_CHANNEL);
    }

    /***
     * 判断是不是荣耀前装渠道
     * @return
     */
    public static boolean isHonorPreChannel() {
        return "xblpy_honor_preload".equalsIgnoreCase(BaseConst.BaiduMobAd_CHANNEL);
    }

    /***
     * 判断是不是oppo渠道
     * @return
     */
    public static boolean isOppoChannel() {
        // Both OPPO channel checks also require isOppoDevice, so an OPPO-channel build on another
        // brand's phone reports false.
        return "xblpy_oppo".equalsIgnoreCase(BaseConst.BaiduMobAd_CHANNEL) && isOppoDevice();
    }

    /***
     * 判断是不是oppo前装渠道
     * @return
     */
    public static boolean isOppoPreloadChannel() {
        return "xblpy_oppo_preload".equalsIgnoreCase(BaseConst.BaiduMobAd_CHANNEL) && isOppoDevice();
    }

    /***
     * 判断是不是oppo渠道(含前装)
     * @return
     */
    public static boolean isOppoOrPreloadChannel() {
        // The prefix match accepts "xblpy_oppo", "xblpy_oppo_preload" and any other channel that
        // starts with "xblpy_oppo". Unlike the equalsIgnoreCase checks, this line calls a method
        // on the channel value, so that value must be non-null.
        return BaseConst.BaiduMobAd_CHANNEL.toLowerCase().startsWith("xblpy_oppo") && isOppoDevice();
    }


    /***
     * 判断是不是华为渠道
     * @return
     */
    public static boolean isHuaweiChannel() {
        return "xblpy_huawei".equalsIgnoreCase(BaseConst.BaiduMobAd_CHANNEL);
    }



    /**
     * 判断是不是OPPO设备
     *
     * @return
     */
    public static boolean isOppoDevice() {


        // The manufacturer is cached in Settings.deviceManufacturer. If Build.MANUFACTURER is
        // empty, the cache stays empty and the lookup repeats on every call.
        if (TextUtils.isEmpty(Settings.deviceManufacturer)) {
            String manufacturer = Build.MANUFACTURER;
            manufacturer = TextUtils.isEmpty(manufacturer) ? "" : manufacturer;
            Settings.deviceManufacturer = manufacturer;
        }
        if (!TextUtils.isEmpty(Settings.deviceManufacturer)) {
            String manufacturer = Settings.deviceManufacturer;
            manufacturer = manufacturer.toLowerCase();
            String oppoName = "oppo";
            String oneplusName = "oneplus";
            String realmeName = "realme";
            // Matching is by substring on the lower-cased name, so OnePlus and realme phones count
            // as OPPO devices here.
            if (manufacturer.contains(oppoName)
                    || manufacturer.contains(oneplusName)
                    || manufacturer.contains(realmeName)) {
                return true;
            }
        }


        return false;
    }

    /**
     * 荣耀sdk，处理用户未完成支付二次校验的处理结果
     */
    public static void obtainOwnedPurchases(Activity activity, HonorBusinessActions busSimpleListener) {
        // Reaches the Honor service only by reflection, so this method works whether or not that
        // class is packaged. If the class or method is missing, or the call throws, the stack
        // trace is printed and the listener is never called.
        try {
            LogUtil.i("XBLPY_PAY", "onActivityResult honor-sdk REQUEST_CODE_HONOR_PAY 1--->");
            Class<?> honorServiceClass = Class.forName("com.norvomex.main.sdklibrary.hihonor.HonorService");
            Method method = honorServiceClass.getMethod("obtainOwnedPurchases", Activity.class, HonorBusinessActions.class);
            // The target is a static method, so the receiver passed to invoke is null.
            method.invoke(null, activity, busSimpleListener);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启荣耀登录授权
     */
    public static void startHonorLogin(Activity activity) {
        // Sends Unity the MD5 of the openid on success. It sends "" when the result is false, when
        // the openid is empty, or when the reflective call throws. UnityPlayerActivity.instance
        // must be non-null on both paths.
        try {
            Class<?> honorServiceClass = Class.forName("com.norvomex.main.sdklibrary.hihonor.HonorService");
            Method method = honorServiceClass.getMethod("startHonorLogin", Activity.class, HonorBusinessActions.class);
            method.invoke(
                    null,
                    activity,
                    new HonorBusinessActions() {
                        @Override
                        public void onLoginResult(boolean result, String openid) {
                            LogUtil.i("XBLPY_BASE", "Utils honor-sdk startHonorLogin onLoginResult--->" + "result:" + result + ",openid:" + openid);
                            String encryptOpenId = "";
                            if (result && !TextUtils.isEmpty(openid)) {
                                encryptOpenId = MD5.md5(openid);
                            }
                            UnityPlayerActivity.instance.responseHonorLogin(encryptOpenId);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            //授权结果，错误结果openid处理成""
            UnityPlayerActivity.instance.responseHonorLogin("");
        }
    }

    /**
     * 开启荣耀登录授权（账号绑定）
     */
    public static void startHonorBind(Activity activity) {
        // Calls the same startHonorLogin service method as startHonorLogin here; the only
        // difference is that the outcome goes to responseHonorBinding instead of
        // responseHonorLogin.
        try {
            Class<?> honorServiceClass = Class.forName("com.norvomex.main.sdklibrary.hihonor.HonorService");
            Method method = honorServiceClass.getMethod("startHonorLogin", Activity.class, HonorBusinessActions.class);
            method.invoke(
                    null,
                    activity,
                    new HonorBusinessActions() {
                        @Override
                        public void onLoginResult(boolean result, String openid) {
                            LogUtil.i("XBLPY_BASE", "Utils honor-sdk startHonorBind onLoginResult--->" + "result:" + result + ",openid:" + openid);
                            String encryptOpenId = "";
                            if (result && !TextUtils.isEmpty(openid)) {
                                encryptOpenId = MD5.md5(openid);
                            }
                            UnityPlayerActivity.instance.responseHonorBinding(encryptOpenId);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            //授权结果，错误结果openid处理成""
            UnityPlayerActivity.instance.responseHonorBinding("");
        }
    }

    /**
     * 初始化荣耀sdk
     */
    public static void initHonorSdk(Activity activity) {
        // Skips the whole setup once AppConst.honorInitSucc is true, so repeated calls after a
        // success do nothing. The work runs on ThreadPoolUtil after a 100 ms delay rather than on
        // the caller's thread.
        if (Utils.isHonorDevice() && Utils.isHonorChannel() && !AppConst.honorInitSucc) {
            ThreadPoolUtil.executeDelay(
                    () -> {

                        long startTime = System.currentTimeMillis();

                        // The service needs setApplication before initHonorSdk. The flag is set
                        // only after setApplication succeeds, so a failed attempt is tried again
                        // on the next run.
                        if (!isHonorApplicationSetOnce) {
                            initHonorApplication(MyApplication.INSTANCE);
                        }
                        // 荣耀sdk初始化
                        try {
                            Class<?> honorServiceClass = Class.forName("com.norvomex.main.sdklibrary.hihonor.HonorService");
                            Method method = honorServiceClass.getMethod("initHonorSdk", InitListener.class);
                            method.invoke(
                                    null,
                                    new InitListener() {
                                        @Override
                                        public void initResult(boolean result) {
                                            // On success, the flag is set before Unity is notified
                                            // and before owned purchases are queried. On failure
                                            // the flag stays false, so a later call to
                                            // initHonorSdk tries again.
                                            if (result) {
                                                LogUtil.i("XBLPY_BASE", "honor-sdk init success--->");
                                                AppConst.honorInitSucc = true;
                                                //通知Unity荣耀sdk初始化成功
                                                UnityPlayerActivity.instance.responseSupportHonorLogin();
                                                //调用查询用户是否可以正常支付
                                                Utils.obtainOwnedPurchases(activity, new HonorBusinessActions() {
                                                    @Override
                                                    public void onSuccess(String data) {
                                                        LogUtil.i("XBLPY_PAY", "Utils honor-sdk initHonorSdk obtainOwnedPurchases onSuccess--->");
                                                    }

                                                    @Override
                                                    public void onFailure(String data) {
                                                        LogUtil.i("XBLPY_PAY", "Utils honor-sdk initHonorSdk obtainOwnedPurchases onFailure--->");
                                                    }
                                                });
                                            } else {
                                                LogUtil.i("XBLPY_BASE", "honor-sdk init failed!");
                                            }
                                        }
                                    }
                            );
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The measured time covers setApplication and the invoke call. Any part of
                        // initialization that reports later through initResult falls outside it.
                        long endTime = System.currentTimeMillis();
                        Log.i("XBLPY_BASE", "start-check Utils initThirdSdk--->init honor-sdk cost:" + (endTime - startTime) + "ms!");

                    }, 100L);
        }
    }

    /**
     * Does nothing unless both the device and the channel are Honor. isHonorApplicationSetOnce
     * becomes true only when the reflective setApplication call returns without throwing.
     */
    public static void initHonorApplication(Application application) {
        if (Utils.isHonorDevice() && Utils.isHonorChannel()) {
            try {
                Class<?> honorServiceClass = Class.forName("com.norvomex.main.sdklibrary.hihonor.HonorService");
                Method method = honorServiceClass.getMethod("setApplication", Application.class);
                method.invoke(
                        null,
                        application
                );
                isHonorApplicationSetOnce = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 判断是否是竖屏
     * @param context
     * @return
     */
    public static boolean isOrientationPortrait(Context context) {

        //默认值表示竖屏
        int ret = Configuration.ORIENTATION_PORTRAIT;
        try {
            // A null context falls back to the application instance.
            if (context == null) {
                context = MyApplication.INSTANCE;
            }
            ret = context.getResources().getConfiguration().orientation;
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Returns true for every orientation except landscape, including ORIENTATION_UNDEFINED. An
        // exception leaves the portrait default in place, so it also returns true.
        return (ret != Configuration.ORIENTATION_LANDSCAPE);
    }

    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_test/"; // 图片保存路径
    private static int latestActivityIndex = -1;
    private static File tmpFile = null;
    private static String PHONE_NUMBER = "^1[2|3|4|5|6|7|8|9][0-9]\\d{8}$";
    public static final Uri CONTENT_KIDS_INFO_URI = Uri.parse("content://com.huawei.kidsmode.thirdappprovider/kids_info");
    public static final Uri CONTENT_KIDS_APPS_URI = Uri.parse("content://com.huawei.kidsmode.thirdappprovider/kids_apps");


    private static BitmapFactory.Options options;


    /***
     * 是否出现过录音权限
     * @return
     */
    public static boolean getIsRecordPermissionHappened() {
        // -1 means the value has not been loaded yet. The first call reads it from MMKV (default
        // 0) and caches it, so later calls skip storage; 1 means the record-permission prompt has
        // been seen.
        if (AppConst.recordPermissionHappened == -1) {
            initMMKV(MyApplication.INSTANCE);
            AppConst.recordPermissionHappened = MMKV.mmkvWithID(AppConst.CONFIG_STARTUP_PREFERENCE, 0).getInt(AppConst.KEY_RECORD_PERMISSION_HAPPENED, 0);
        }
        return AppConst.recordPermissionHappened == 1;
    }

    /***
     * 设置已经出现过录音权限
     */
    public static void setRecordPermissionHappened() {
        // The in-memory cache is updated first, so getIsRecordPermissionHappened returns true
        // right away without reading storage again.
        AppConst.recordPermissionHappened = 1;
        initMMKV(MyApplication.INSTANCE);
        MMKV.mmkvWithID(AppConst.CONFIG_STARTUP_PREFERENCE, 0).edit().putInt(AppConst.KEY_RECORD_PERMISSION_HAPPENED, AppConst.recordPermissionHappened);
    }


    private static Toast toast_custum = null;


    /***
     * 存在深链时的预处理
     * @param activity
     */
    public static void initBeforeDeepLink(Activity activity) {
    }

    /***
     * 调整伸缩后的参数
     * @param view 需要调整的控件
     * @param flags 需要调整的属性：1左边距，2上边距，4右边距，8下边距，16宽，32高
     */
    public static void scalParamFix(View view, int flags) {
        // Rescales only views whose layout params are MarginLayoutParams; any other view, or a
        // null view, is left completely unchanged, padding included. Flags is a bitmask: 17 (1 |
        // 16) scales the left margin and the width.
        if (view == null) return;
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            if ((flags & 1) == 1) {
                params.leftMargin = getLength(params.leftMargin);
            }
            if ((flags & 4) == 4) {
                params.rightMargin = getLength(params.rightMargin);
            }
            if ((flags & 2) == 2) {
                params.topMargin = getLength(params.topMargin);
            }
            if ((flags & 8) == 8) {
                params.bottomMargin = getLength(params.bottomMargin);
            }

            // Padding is scaled on every call, whatever the flags. Calling this method twice on
            // the same view scales the values twice.
            view.setPadding(getLength(view.getPaddingLeft()), getLength(view.getPaddingTop()),
                    getLength(view.getPaddingRight()), getLength(view.getPaddingBottom()));
            if ((flags & 16) == 16) {
                params.width = getLength(params.width);
            }
            if ((flags & 32) == 32) {
                params.height = getLength(params.height);
            }
        }
    }

    /**
     * 获取尺寸参数
     *
     * @param source
     * @return
     */
    private static int getLength(int source) {
        int ret = source;
        // 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged, because they are
        // markers rather than sizes.
        if (ret != 0 && ret != ViewGroup.LayoutParams.MATCH_PARENT && ret != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Other values are multiplied by AppConst.X_DENSITY and truncated: 100 at 0.75 gives
            // 75. Other negative values, such as negative margins, are scaled and truncate toward
            // zero.
            float len = source * AppConst.X_DENSITY;
            // A positive result below one pixel is raised to 1, so a small nonzero size does not
            // vanish: 3 at 0.25 gives 0.75, which becomes 1.
            if (len < 1 && len > 0) {
                ret = 1;
            } else {
                ret = (int) len;
            }
        }
        return ret;
    }



    /*
     * 尝试获取int
     */
    public static int jsTryInt(String key, JSONObject json, int defValude) {
        // A missing key or an explicit JSON null returns defValude. Any exception, such as a value
        // getInt cannot convert or a null json, returns -1 instead.
        try {
            if (json.isNull(key))
                return defValude;
            return json.getInt(key);
        } catch (Exception e) {
            return -1;
        }
    }

    /*
     * 尝试获取int
     */
    public static int jsTryInt(String key, JSONObject json){
        // A missing key makes getString throw, so the result is 0. A JSON null, or the literal
        // string "null", also returns 0. Numeric strings are accepted by getInt.
        try {
            String value = json.getString(key);
            return value.equals("null") ? 0 : json.getInt(key);

        } catch (Exception e) {
            return 0;
        }
    }

    /*
     * 尝试获取int
     */
    public static int jsTryInt(String key, String content){
        // Same rules as the JSONObject overload, and content that does not parse as a JSON object
        // also returns 0.
        try {
            JSONObject json = new JSONObject(content);
            String value = json.getString(key);
            return value.equals("null") ? 0 : json.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /*
     * 尝试获取float
     */
    public static float jsTryFloat(String key, JSONObject json){
        try {
            String value = json.getString(key);
            // The double from getDouble is narrowed to float, so very large or very precise values
            // lose precision. A missing key, a null value, or a value that cannot convert returns
            // 0.0f.
            return (float)(value.equals("null") ? 0.0f : json.getDouble(key));
        } catch (Exception e) {
            return 0.0f;
        }
    }


    /*
     * 尝试获取int
     */
    public static int jsstrTryInt(String key, String content){
        try {
            JSONObject json = new JSONObject(content);
            // isNull is true for both an absent key and an explicit JSON null, so both return 0.
            return json.isNull(key)? 0: json.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }


    /*
     * 尝试获取int
     */
    public static int jsstrTryInt(String key, String content, int defValude){
        try {
            JSONObject json = new JSONObject(content);
            // Every failure, including content that does not parse, returns defValude.
            return json.isNull(key)? defValude: json.getInt(key);
        } catch (Exception e) {
            return defValude;
        }
    }

    /*
     * 尝试获取int
     */
    public static int jsTryInt2(String key, JSONObject json){
        try {
            // -1 serves as the "no value" result for missing keys, nulls, values that cannot
            // convert, and a null json.
            return json.isNull(key)? -1: json.getInt(key);
        } catch (Exception e) {
            return -1;
        }
    }

    /*
     * 尝试获取long
     */
    public static long jsTryLong(String key, JSONObject json){
        try {
            String value = json.getString(key);
            // A missing key, a null value, or a value that cannot convert all return 0, so 0
            // cannot be told apart from a stored zero.
            return value.equals("null") ? 0 : json.getLong(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /*
     * 尝试获取long
     */
    public static long jsTryLong(String key, JSONObject json, long defValue){
        // Only a missing key or a JSON null returns defValue. A value getLong cannot convert
        // returns 0, not defValue.
        try {
            if(json.isNull(key))
                return defValue;
            String value = json.getString(key);
            return value.equals("null") ? 0 : json.getLong(key);
        } catch (Exception e) {
            return 0;
        }
    }


    /*
     * 尝试获取string
     */
    public static String jsTryStr(String key, JSONObject json) {

        // getString turns non-string values into their text form, so a number 5 comes back as "5".
        // A missing key, a JSON null, or a stored string "null" all return "".
        try {
            String value = json.getString(key);
            return value.equals("null") ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /*
     * 尝试解析长整型字符串
     */
    public static long strTryLong(String s, long defValue) {
        // A null string, non-numeric text, or a value outside the long range all return defValue.
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return defValue;
        }
    }

    /*
     * 尝试解析整型字符串
     */
    public static int strTryInt(String s, int defValue) {
        // Same rules for int: "2147483648" is out of range and returns defValue.
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defValue;
        }
    }

    /*
     * 尝试获取json中key对应的值是否为指定值
     */
    public static boolean jsKeyValueExist(String key, String value, JSONObject js)
    {
        // True only when the key exists, is not null, and equals value exactly, with case
        // mattering. A null value argument throws inside the try and returns false.
        try {
            return js.getString(key).equals("null") ? false : value.equals(js.getString(key));
        } catch (Exception e) {
            return false;
        }
    }


    /*
     * 尝试获取json中key对应的值是否为指定值
     */
    public static boolean jsKeyValueExist(String key,String value,String content)
    {
        // Parses content first; content that is not valid JSON returns false.
        try {
            JSONObject json=new JSONObject(content);
            return json.getString(key).equals("null") ? false : value.equals(json.getString(key));
        } catch (Exception e) {
            return false;
        }

    }

    /*
     * 尝试获取JSONObject
     */
    public static JSONObject jsTryJSONObject(String key, JSONObject json) {
        try {
            // Returns null when the key is missing, the value is JSON null, the value is not an
            // object, or json itself is null.
            return json.isNull(key) ? null : json.getJSONObject(key);
        }
        catch (Exception e) {
            return null;
        }
    }

    /*
     * 尝试获取JSONObject
     */
    public static JSONObject jsTryJSONObject(int pos, JSONArray js) {
        try {
            // An index outside the array, or an element that is not an object, returns null.
            return js.getJSONObject(pos);
        }
        catch (Exception e) {
            return null;
        }
    }

    /*
     * 尝试获取JSONArray
     */
    public static JSONArray jsTryJSONArray(String key, JSONObject json) {
        try {
            return json.isNull(key) ? null : json.getJSONArray(key);
        }
        catch (Exception e) {
            return null;
        }
    }

    /*
     * 尝试获取JSONArray
     */
    public static JSONArray jsTryJSONArray(int pos, JSONArray js) {
        // Same rules as the positional object lookup, for elements that must be arrays.
        try {
            return js.getJSONArray(pos);
        }
        catch (Exception e) {
            return null;
        }
    }

    /*
     * 尝试字符串转换为JSONObject
     */
    public static JSONObject strTryJSONObject(String source) {
        // Null, empty, or malformed text returns null, so callers must check for null before use.
        try {
            if (!TextUtils.isEmpty(source))
                return new JSONObject(source);
        }
        catch (Exception e) {
        }
        return null;
    }

    /*
     * 尝试转json为正常字符
     */
    public static String jsonTryStr(String json) {

        // Re-serializes the parsed object in compact form: { "a" : 1 } becomes {"a":1}. Empty or
        // invalid input returns "".
        try {
            if (!TextUtils.isEmpty(json))
                return new JSONObject( json ).toString();
        }
        catch (Exception e) {
        }

        return "";
    }

    private static Toast toast = null;

    private static String TAG = "hookWebView";

    /**
     * Fills the private WebViewFactory.sProviderInstance field by building the WebView provider
     * directly through reflection. If the field is already set it returns early. Any failure,
     * including a blocked hidden API, is caught as Throwable and only logged.
     */
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                Log.i(TAG, "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod;
            // API levels above 22 expose the provider class through getProviderClass, and API 22
            // through getFactoryClass. Older levels return without changes.
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Log.i(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // getProviderClass and getFactoryClass are static, so the factoryClass argument acts
            // only as an ignored receiver.
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built through its constructor that takes a
            // WebViewDelegate.
            if (sdkInt < Build.VERSION_CODES.O) {//低于Android O版本
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                // From API 26 the provider comes from a static factory method. Its name is read
                // from CHROMIUM_WEBVIEW_FACTORY_METHOD, with "create" used when that field is
                // null.
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";//default method name: create
                }
                Method staticFactory = providerClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            if (sProviderInstance != null) {
                // sProviderInstance is static, so Field.set ignores the object argument; only the
                // provider value is stored.
                field.set("sProviderInstance", sProviderInstance);
                Log.i(TAG, "Hook success!");
            } else {
                Log.i(TAG, "Hook failed!");
            }

        } catch (Throwable e) {
            Log.w(TAG, e);
        }
    }


    /*
     * 隐藏系统状态栏和导航栏
     */
    public static void hideAllAndFullScreen(Activity activity) {

        if (activity == null) return;

        try {
            // Between API 11 and 18, only the navigation and status bars are hidden. From API 19
            // the immersive layout flags are used as well, and the navigation bar is made
            // translucent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View v = activity.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = activity.getWindow().getDecorView();

                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            // requestWindowFeature must run before the activity sets its content. If called later
            // it throws; the catch below swallows that, and the cutout attributes that follow are
            // then never applied.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // The cutout mode exists only from API 28, so on older devices the attributes are
            // written back without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            activity.getWindow().setAttributes(attrs);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /*
     * 获取Activity的根视图
     */
    public static ViewGroup getRootView(Activity content) {
        // Returns the window's decor view, which is the outermost view of the activity; a null
        // activity gives null.
        if (content != null)
            return (ViewGroup) content.getWindow().getDecorView();

        return null;
    }





    /**
     * 添加一个测试按钮到界面
     *
     * @param ac       上下文
     * @param title    标题
     * @param contentY 距离顶部的间距
     * @param onClick  点击回调
     */
    public static void creatTestButtonToActivity(Activity ac, String title, int contentY, View.OnClickListener onClick) {
        ViewGroup root = getRootView(ac);
        Button btn = new Button(ac);
        // The button is 100 by 40 dp, converted to pixels with dip2px.
        ViewGroup.LayoutParams parames = new ViewGroup.LayoutParams(dip2px(ac, 100), dip2px(ac, 40));
        btn.setLayoutParams(parames);
        btn.setText(title);
        btn.setOnClickListener(onClick);
        // contentY is in dp; setY places the button that far from the top of the decor view.
        btn.setY(dip2px(ac, contentY));
        root.addView(btn);


    }

    public static void toast(String content) {
        try {
            // Uses the application context so no Activity is needed. An exception from makeText or
            // show, such as a call from a thread without a Looper, is swallowed and nothing is
            // shown.
            Toast.makeText(MyApplication.INSTANCE, content, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }


}
