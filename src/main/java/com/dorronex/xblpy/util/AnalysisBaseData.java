/*
 * Collects user-profile and device attributes into one shared object that toJsonString turns into
 * JSON. getInstance creates the object lazily with double-checked locking. On every call, it
 * refreshes the fields only when MyApplication.INSTANCE exists and isYinSiXieiRead() returns true;
 * otherwise it returns the stored values, or the constructor defaults, unchanged. Some fields are
 * filled once and then kept (model, os, res, ch, cap, mno), while user fields, headpath and net
 * are re-read on each refresh. The private helpers query the telephony and storage system services
 * and return 0 when nothing usable is found.
 */
package com.dorronex.xblpy.util;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.CheckNet;
import com.dorronex.xblpy.MyApplication;

import java.lang.reflect.Method;
import java.util.Calendar;

public class AnalysisBaseData {
    /**
     * Declared volatile so that the double-checked null test in getInstance only sees a fully
     * constructed object written by another thread.
     */
    private static volatile AnalysisBaseData INSTANCE;
    private static Gson mGson;
    /**
     * Process-wide marker where -1 means the SIM operator has not been looked up yet. After the
     * first lookup it holds the result, 0 included, so getSimOperator runs at most once.
     */
    private static int _mno = -1;
    public int uid;
    public int vipflag;
    public String nick;
    public String sex;
    public int age;
    public String name;
    public String headpath;
    public int score;
    public String model;
    public String os;
    public String res;
    public String ch;
    public int mno;
    public int net;
    public int cap;

    public long tm;

    public int isFirst;

    private AnalysisBaseData() {
        this.uid = 0;
        this.vipflag = 0;
        this.nick = "";
        this.sex = "boy";
        this.age = 0;
        this.name = "";
        this.headpath = "";
        this.score = 0;
        this.model = "";
        this.os = "";
        this.res = "";
        this.ch = "";
        this.mno = 0;
        this.net = 0;
        this.cap = 0;
        this.tm = 0;
    }

    public static AnalysisBaseData getInstance() {
        if (INSTANCE == null) {
            synchronized (AnalysisBaseData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AnalysisBaseData();
                }
            }
        }

        MyApplication app = MyApplication.INSTANCE;
        // All refreshing below is skipped unless the application object exists and
        // isYinSiXieiRead() is true.
        if (app != null&&app.isYinSiXieiRead()) {
            if (TextUtils.isEmpty(INSTANCE.model)) {
                INSTANCE.model = BaseUtils.getDeviceModel();
            }
            if (TextUtils.isEmpty(INSTANCE.os)) {
                INSTANCE.os = BaseUtils.getDeviceOsversion();
            }
            if (TextUtils.isEmpty(INSTANCE.res)) {
                // Both sizes must be known: for example, 1080 and 2340 give res "1080*2340", while
                // a zero leaves res empty so that a later call retries.
                if (BaseConst.SCREEN_WIDTH != 0 && BaseConst.SCREEN_HEIGHT != 0) {
                    INSTANCE.res = BaseConst.SCREEN_WIDTH + "*" + BaseConst.SCREEN_HEIGHT;
                }
            }
            if (TextUtils.isEmpty(INSTANCE.ch)) {
                if (!TextUtils.isEmpty(BaseConst.BaiduMobAd_CHANNEL)) {
                    INSTANCE.ch = BaseConst.BaiduMobAd_CHANNEL;
                }
            }

            // The existence check runs on every refresh, so headpath becomes empty again once the
            // file is gone.
            INSTANCE.headpath = BaseUtils.isFileExist(BaseConst.MENU_INFO_DIRECTORY + "babyhead" + ".jpg", true) ? BaseConst.MENU_INFO_DIRECTORY + "babyhead" + ".jpg" : "";

            INSTANCE.uid = Settings.uid;
            INSTANCE.nick = Settings.nickname;
            INSTANCE.name = Settings.babyName;
            INSTANCE.sex = Settings.gender == 1 ? "boy" : (Settings.gender == 0 ? "girl" : "unknow");
            // A missing birthday or the epoch-start value checked here counts as unknown and gives
            // age 0.
            if (TextUtils.isEmpty(Settings.birthday) || Settings.birthday.equals("1970-01-01")) {
                INSTANCE.age = 0;
            } else if (!TextUtils.isEmpty(Settings.birthday)) {
                String[] bbtime = Settings.birthday.split("\\-");
                // Age is the current year minus the leading year part only, so month and day are
                // ignored; a birthday that does not split into three parts leaves age at its
                // previous value.
                if (bbtime != null && bbtime.length == 3) {
                    Calendar c = Calendar.getInstance();
                    INSTANCE.age = c.get(Calendar.YEAR) - (BaseUtils.strTryInt(bbtime[0], 2017));
                }
            }

            // Zero means unknown, so a storage read that returned 0 is retried on the next
            // refresh.
            if (INSTANCE.cap == 0) {
                INSTANCE.cap = readStorageSize(app);
            }
            if (_mno == -1) {
                // The chained assignment stores the same value in the static marker and in the
                // instance field.
                _mno = INSTANCE.mno = getSimOperator(app);
            }

            int netState = CheckNet.checkNet(app);
            // Recomputed on each refresh: 2 for Wi-Fi, 1 for a mobile (GPRS) connection, 0 for
            // anything else.
            INSTANCE.net = netState == CheckNet.WIFI_CONNECTION ? 2 : (netState == CheckNet.GPRS_CONNECTION ? 1 : 0);

        }
        return INSTANCE;
    }

    public String toJsonString() {
        if (mGson == null) {
            // The Gson instance is built once and reused; with HTML escaping disabled, characters
            // such as < > & stay literal in the output strings.
            mGson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
        }
        // By default Gson skips static fields, so INSTANCE, mGson and _mno are not written; only
        // the public instance fields appear.
        return mGson.toJson(this);
    }

    /**
     * 判断sim卡运营商
     */
    private static int getSimOperator(MyApplication context) {
        int operatorCode = 0; // 0 未知 1 中国移动 2 中国电信 3 中国联通
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator != null) {
                // The compared values are MCC+MNC strings as returned by getSimOperator; any
                // string other than these five leaves the code at 0.
                if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                    operatorCode = 1;
                } else if (simOperator.equals("46001")) {
                    operatorCode = 3;
                } else if (simOperator.equals("46003")) {
                    operatorCode = 2;
                }
            }
        } catch (Exception e) {
        }
        // Any exception, such as a missing telephony service, is swallowed and leaves the code at
        // 0.
        return operatorCode;
    }

    private static int readStorageSize(MyApplication application) {
        int disk = 0;

        StorageManager storageManager

                = (StorageManager) application.getSystemService(Context.STORAGE_SERVICE);

        try {
            Class<?> storageManagerClass = StorageManager.class;

            // getVolumePaths is looked up by name through reflection and invoked on the storage
            // service; only the first returned path is measured.
            Method getVolumePaths = storageManagerClass.getMethod("getVolumePaths");

            getVolumePaths.setAccessible(true);

            Object result = getVolumePaths.invoke(storageManager);

            if (((String[]) result).length > 0) {

                final StatFs statFs = new StatFs(((String[]) result)[0]);

                // The cast to long comes before the multiplication so that large volumes do not
                // overflow int.
                long totalBytes = (long) statFs.getBlockCount() * statFs.getBlockSize();

                // Converts bytes to GiB rounded up: 60,000,000,000 bytes / 1,073,741,824 ≈ 55.9,
                // which gives 56.
                disk = (int) Math.ceil(totalBytes / (1024f * 1024f * 1024f));

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // An empty path array or any exception leaves the result at 0.
        return disk;
    }

}
