/*
 * Gets the device OAID at startup and notifies a listener at most once, via whichever path
 * finishes first: a cached value, the OAIDHelper callback, or an 8-second timeout. initMiitSdk
 * resets the once-only flag, starts the timer, loads cached values from MMKV and loads the
 * msaoaidsec native library. It asks OAIDHelper only when no cached OAID exists. Results are kept
 * in public static fields, and each success or error path cancels the timer before notifying. All
 * of this state is static, so a second initMiitSdk call resets the flag shared with the first one.
 */
package com.dorronex.xblpy.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.Utils;

public class OAIDManager {
    /**
     * Name of the MMKV store, which HuaweiChannelAttributionCollector also uses for its track ID.
     */
    public static final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
    /**
     * Filled from the cached "true"/"false" string or from the helper's isSupport flag.
     */
    public static boolean supportMiit;
    public static final String KEY_MIIT_MSA_OAID = "KEY_MIIT_MSA_OAID";
    public static final String KEY_MIIT_MSA_SUPPORT = "KEY_MIIT_MSA_SUPPORT";
    public static final String KEY_HUAWEI_TRACKIDJSON = "KEY_HUAWEI_TRACKIDJSON";
    public static String oaid =  "";
    public static String trackIdJson =  "";
    public static String aaid= "";
    public static String vaid= "";
    /**
     * Set after the first success or error report, so later reports are dropped; reset to false at
     * the start of each initMiitSdk.
     */
    private static boolean isCalledListener;
    /**
     * Pending timeout; stopTimer cancels it and sets it to null.
     */
    private static CountDownTimer timer;
    public static boolean needLoginAgan;

    public static void initMiitSdk(Context context, OAIDManagerListener oaidManagerListener) {
        try{
            logd("OAID\u65e5\u5fd7 - \u521d\u59cb\u5316 - initMiitSdk ");

            isCalledListener = false;
            // The timer starts before any lookup, so if the helper never calls back, the listener
            // still gets onError after 8 seconds.
            startTimer(oaidManagerListener);
            getOAIDFromLocal(context);
            System.loadLibrary("msaoaidsec");
            // A non-empty cached OAID reports success at once; the helper is not asked, and
            // supportMiit keeps its cached value.
            if(TextUtils.isEmpty(oaid)){
                OAIDHelper oaidHelper = new OAIDHelper(new OAIDHelper.AppIdsUpdater() {
                    @Override
                    public void onIdsValid(String _oaid, String _aaid, String _vaid, boolean isSupport, String _trackIdJson) {
                        try {
                            logd("OAID\u65e5\u5fd7 - initMiitSdk - onIdsValid \u63a5\u53e3\u56de\u8c03--->isSupported:" +isSupport+" oaid:"+_oaid);
                            supportMiit = isSupport;
                            // An empty result keeps the earlier value but is still saved and
                            // reported as success. For example, isSupport=false with "" leaves
                            // oaid as "", saves supportMiit=false and calls onSuccess.
                            if(!TextUtils.isEmpty(_oaid)) {
                                oaid = _oaid;
                            }
                            // Saves before notifying, so the stored values already match the
                            // static fields when the listener runs.
                            saveOAIDToLocal(context);
                            onBackSuccessRun(context,oaidManagerListener);
                        } catch (Exception e) {
                            logd("OAID\u65e5\u5fd7 - initMiitSdk - onIdsValid \u63a5\u53e3\u56de\u8c03 -- \u4ece\u79fb\u52a8\u8054\u76df\u83b7\u53d6oaid\u5931\u8d25 --->oaid:"+oaid+",Exception2: " + e.toString());
                            onBackErrorRun(oaidManagerListener);
                        }

                    }

                });

                oaidHelper.getDeviceIds(context);
            }else{
                onBackSuccessRun(context,oaidManagerListener);
            }

        }catch (Exception e){
            e.printStackTrace();
            onBackErrorRun(oaidManagerListener);
        }
    }


    /**
     * Because the flag is set after the check, a helper callback that arrives after the timeout
     * has fired still updates and saves oaid but does not call onSuccess.
     */
    private static void onBackSuccessRun(Context context,OAIDManagerListener oaidManagerListener){
        stopTimer();
        if(!isCalledListener && oaidManagerListener!=null) {//防止接口2次回调
            oaidManagerListener.onSuccess();
        }
        isCalledListener = true;
    }

    private static void onBackErrorRun(OAIDManagerListener oaidManagerListener){
        stopTimer();
        if(!isCalledListener && oaidManagerListener!=null) {//防止接口2次回调
            oaidManagerListener.onError();
        }
        isCalledListener = true;
    }

    /**
     * A null context leaves the static fields unchanged. The support flag is stored as a string,
     * so a missing key compares unequal to "true" and gives false.
     */
    private static void getOAIDFromLocal(Context context) {
        if (context == null) {
            return;
        }
        Utils.initMMKV(context);
        MMKV sharedPreferences =  MMKV.mmkvWithID(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
        oaid = sharedPreferences.getString(KEY_MIIT_MSA_OAID, "");
        supportMiit = "true".equalsIgnoreCase(sharedPreferences.getString(KEY_MIIT_MSA_SUPPORT, ""));
        logi("OAID\u65e5\u5fd7 - \u521d\u59cb\u5316 - \u4ece\u672c\u5730\u83b7\u53d6oaid --->supportMiit:" + supportMiit +",oaid:"+oaid);
    }

    private static void saveOAIDToLocal(Context context) {
        if (context == null) {
            return;
        }
        logi("OAID\u65e5\u5fd7 - \u5b58\u50a8oaid\u5230\u672c\u5730 --->supportMiit:" + supportMiit + " oaid:" + oaid);
        MMKV sharedPreferences = MMKV.mmkvWithID(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_MIIT_MSA_OAID, oaid);
            // String.valueOf stores "true" or "false", which getOAIDFromLocal compares without
            // regard to case.
            editor.putString(KEY_MIIT_MSA_SUPPORT, String.valueOf(supportMiit));
            editor.apply();
        }
    }

    private static void startTimer(OAIDManagerListener oaidManagerListener) {
        // Counts down 8000 ms in 1000 ms ticks; the ticks do nothing, and only onFinish acts.
        // CountDownTimer posts through a Handler, so initMiitSdk must run on a thread that has a
        // Looper.
        timer = new CountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                onBackErrorRun(oaidManagerListener);
            }
        };
        timer.start();
    }

    private static void stopTimer() {
        // Setting the field to null makes repeated stopTimer calls from both report paths
        // harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static void logi(String message) {
        LogUtil.i("OAID_MANAGER", message);
    }

    private static void logd(String message) {
        LogUtil.d("OAID_MANAGER", message);
    }

    private static void logw(String message) {
        LogUtil.w("OAID_MANAGER", message);
    }

    /**
     * Exactly one of these methods is called per initMiitSdk, unless a second initMiitSdk call
     * resets the guard flag before the first one reports.
     */
    public interface OAIDManagerListener{
        void onSuccess();
        void onError();
    }
}
