/*
 * Holds app-wide settings as mutable static fields, plus string constants whose values equal their
 * own names. Any class can read and change these fields directly, and nothing in this class stores
 * them anywhere.
 */
package com.dorronex.xblpy.util;

import org.json.JSONObject;

public class Settings {

    public static boolean DebugTestOppo =false;
    /**
     * This value is overwritten by the static block below, since static initializers run in
     * textual order.
     */
    public static String baseUrl = "https://testpay.example/";
    public static boolean isHonorChannel;
    public static String device = "1";
    public static String deviceManufacturer = "";
    public static String env_secret = "";
    public static String headimg = "https://img.example/default_headimg.png";
    public static final String KEY_LAST_EXIT_STAT = "KEY_LAST_EXIT_STAT";
    public static String lastExitStatJson = "";
    public static final String KEY_ENVS = "KEY_ENVS";
    public static final String KEY_RECORD_RATIONALE_INIT = "KEY_RECORD_RATIONALE_INIT";
    public static boolean recordPermissionRationaleInit;

    public static final String KEY_APPLY_PHONE_TICK = "KEY_APPLY_PHONE_TICK";

    static {
        // Chooses the test or production base address from LogUtil.DEBUG when the class loads.
        if (LogUtil.DEBUG) {
            baseUrl = "https://testpay.example/";
        } else {
            baseUrl = "https://pay.example/";
        }
    }

    /**
     * IS_HD and NOT_HD are the distinct codes 1 and 2, so 0, the default of an unset int, matches
     * neither.
     */
    public static final int IS_HD = 1;
    public static final int NOT_HD = 2;
    public static final String KEY_IS_ALLOW_USE_NETWORK = "KEY_IS_ALLOW_USE_NETWORK";

    /**
     * 小米渠道初始化成功了吗
     */
    public static final String KEY_XIAOMI_INIT_SUCCESS = "KEY_XIAOMI_INIT_SUCCESS";

    public static final String KEY_LAST_START_STAT = "KEY_LAST_START_STAT";
    public static String lastStartStatJson = "";
    /**
     * 是否同意了隐私协议
     */
    public static final String KEY_IS_READ_YINSI_XIEYI = "KEY_IS_READ_YINSI_XIEYI";

    /**
     * Account fields default to 0 or null until assigned; phone starts as an empty string instead.
     */
    public static int gender;
    public static String loginType;
    public static int uid;
    // 手机号
    public static final String KEY_PHONE = "KEY_PHONE";
    public static String phone = "";
    public static String birthday;
    public static String babyName;
    public static final String KEY_HEADIMG = "KEY_HEADIMG";
    public static String nickname;
    public static final String KEY_OPPP_GOTOCOTENT_URL = "KEY_OPPP_GOTOCOTENT_URL";

    public static void parseAccountJson(JSONObject json) {

    }

    public static void logout() {
    }

    public static void cleanUserInfo() {
    }

}
