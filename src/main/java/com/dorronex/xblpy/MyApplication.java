/*
 * Sets up the process-wide application and holds it in a static INSTANCE. It also wraps single
 * default-preference keys for the rest of the app. onCreate always stores the instance and channel
 * and runs the reflective pre-init. It calls initAllSdk only when the privacy-agreement flag in
 * preferences is true. initAllSdk starts statistics, OAID lookup, environment flags, cached
 * settings, storage scanning and device-specific services, guarded by isinit. OAID outcomes that
 * arrive before any listener exists are buffered in oaidInitType, and setOaidOutListener later
 * replays them. Several setters also mirror the stored value into static Settings or BaseConst
 * fields.
 */
package com.dorronex.xblpy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.hihonor.push.sdk.HonorPushClient;
import com.tencent.mmkv.MMKV;
import com.norvomex.main.basiclibrary.InitListener;
import com.dorronex.xbl.BaseApplication;
import com.dorronex.xbl.core.XblsdkBase;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xblpy.oaid.HuaweiChannelAttributionCollector;
import com.dorronex.xblpy.oaid.OAIDManager;
import com.dorronex.xblpy.util.AppConst;
import com.dorronex.xbl.util.CrashHandler;
import com.dorronex.xblpy.util.ErrorLogSave;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.Settings;
import com.dorronex.xblpy.util.StorageBean;
import com.dorronex.xblpy.util.Utils;
import com.dorronex.xblsdkapp.util.BaseUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyApplication extends BaseApplication {

    public boolean envs_switch = false;
    /**
     * Set at the start of onCreate and read by getContext, getInstance, the OAID callbacks and the
     * initXiaomiSdk callback, so it is null before onCreate runs.
     */
    public static MyApplication INSTANCE;
    /**
     * Becomes true on the first initEnvs call before any other work there, so a failed decrypt or
     * parse is not retried in the same process.
     */
    public boolean initEnvsFlag = false;
    /**
     * Set only on the last line of initAllSdk; if a step before it throws, the flag stays false
     * and a later call repeats the whole setup.
     */
    boolean isinit = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            INSTANCE = this;
            // Statistics authorisation starts off here and is only switched on inside initAllSdk,
            // which first checks that the privacy agreement was accepted.
            StatService.setAuthorizedState(this, false);
            XblsdkBase.initChannel(this);

            // The channel "xblpy_honor_preload", compared case-insensitively, skips both the
            // reflective preInit here and init in initAllSdk; any other channel, including an
            // empty one, runs them.
            if (!BaseConst.BaiduMobAd_CHANNEL.equalsIgnoreCase("xblpy_honor_preload")) { // 荣耀预装不让启动友盟
                Class<?> umInitHelper = Class.forName("com.norvomex.main.sdklibrary.umeng.UMInitSDKHelper");
                Method method = umInitHelper.getMethod("preInit", Context.class);
                // preInit is static, hence the null receiver; it gets the base context, while init
                // later gets the application context.
                method.invoke(null, getBaseContext());
            }

            // Any exception above, such as a missing helper class, jumps straight to the catch and
            // skips this call.
            if (isYinSiXieiRead()) {
                initAllSdk();
            }
        } catch (Exception e) {
            LogUtil.e("TAG", e.getMessage());
        }

    }

    /**
     * Runs every consent-dependent start-up step once per process. It returns at once when already
     * done and does nothing while the agreement flag is false, so callers may invoke it
     * repeatedly.
     */
    public void initAllSdk() {
        if (isinit) {
            return;
        }
        if (isYinSiXieiRead()) {
            // isMainProcess is inherited; only XblsdkBase.initApplication is limited to the main
            // process, and everything after it runs in every process.
            if (isMainProcess) {
                XblsdkBase.initApplication(this);
            }

            // With a debugger attached the OAID SDK is never called and the outcome is reported as
            // failure, either to a listener already set or by recording 2 for later replay.
            if (Debug.isDebuggerConnected()) {
                if (oaidManagerListener != null) {
                    oaidManagerListener.onError();
                } else {
                    oaidInitType = 2;
                }
            } else {
                // The callback can arrive after this method returns. It forwards to
                // oaidManagerListener if one is set, otherwise it records 1 or 2. Example: success
                // arrives first, oaidInitType becomes 1, and a later setOaidOutListener calls
                // onSuccess once and resets it to 0.
                OAIDManager.initMiitSdk(INSTANCE, new OAIDManager.OAIDManagerListener() {
                    @Override
                    public void onSuccess() {
                        // An empty OAID still counts as success for the listener; only a non-empty
                        // value is passed to StatService and used for attribution.
                        if (!TextUtils.isEmpty(OAIDManager.oaid)) {
                            StatService.setOaid(INSTANCE, OAIDManager.oaid);

                            // Attribution is limited to one channel check; a non-empty track-id
                            // JSON is kept on OAIDManager and needLoginAgan is raised for other
                            // code to act on.
                            if (Utils.isHuaweiChannel()) {
                                // 处理归因，只在华为获取归因接口
                                String trackIdJson = HuaweiChannelAttributionCollector.getTrackIdJson(INSTANCE, getPackageName());
                                LogUtil.i("OAID_MANAGER", "OAID日志-接口回调成功 onSuccess 归因日志 oaid:" + trackIdJson);
                                if (!TextUtils.isEmpty(trackIdJson)) {
                                    OAIDManager.trackIdJson = trackIdJson;
                                    OAIDManager.needLoginAgan = true;
                                }
                            }
                        }

                        // 监听者未设置时，保存回调结果
                        LogUtil.i("OAID_MANAGER", "OAID日志-接口回调成功 onSuccess oaid:" + OAIDManager.oaid + " oaidManagerListener:" + oaidManagerListener);
                        if (oaidManagerListener != null) {
                            oaidManagerListener.onSuccess();
                        } else {
                            oaidInitType = 1;
                        }

                    }

                    @Override
                    public void onError() {
                        // 监听者未设置时，保存回调结果
                        LogUtil.i("OAID_MANAGER", "OAID日志-接口回调失败 onSuccess oaid:" + OAIDManager.oaid + " oaidManagerListener:" + oaidManagerListener);
                        if (oaidManagerListener != null) {
                            oaidManagerListener.onError();
                        } else {
                            oaidInitType = 2;
                        }

                    }
                });
            }


            // MAC collection is disabled before authorisation is granted and StatService.start
            // runs, so the setting is in place when statistics begin.
            StatService.enableDeviceMac(this, false);
            StatService.setAuthorizedState(this, true);
            StatService.start(this);


            // Same channel guard as in onCreate; this inner try keeps a failed reflective init
            // from stopping the remaining setup steps.
            try {
                if (!BaseConst.BaiduMobAd_CHANNEL.equalsIgnoreCase("xblpy_honor_preload")) { // 荣耀预装不让启动友盟
                    Class<?> umInitHelper = Class.forName("com.norvomex.main.sdklibrary.umeng.UMInitSDKHelper");
                    Method method = umInitHelper.getMethod("init", Context.class);
                    method.invoke(null, getApplicationContext());
                }
            } catch (Exception e) {
                LogUtil.e("TAG", e.getMessage());
            }


            // initEnvs may call Settings.logout and rewrite KEY_ENVS before loadSettings copies
            // the stored profile values into Settings.
            initEnvs();
            loadSettings();
            ErrorLogSave.init();

            // readStorageDetail appends to the shared AppConst.storageList, so each completed
            // initAllSdk run adds entries once.
            readStorageDetail();

            CrashHandler.getInstance(this);
            // On matching devices the reflective service receives the Application and
            // initXiaomiSdk later stores the real result; on others the stored init flag is reset
            // to false.
            if (Utils.isXiaomiDevice()) {
                try {
                    Class<?> xiaomiService = Class.forName("com.norvomex.main.sdklibrary.XiaomiService");
                    Method method = xiaomiService.getMethod("setApplication", Application.class);
                    method.invoke(null, this);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setXiaoMiInit(false);
            }

            // True when the channel contains the lowercase substring "honor"; this check is
            // case-sensitive, unlike the equalsIgnoreCase guard above. Example:
            // "xblpy_honor_preload" gives true.
            Settings.isHonorChannel = !TextUtils.isEmpty(BaseConst.BaiduMobAd_CHANNEL) && BaseConst.BaiduMobAd_CHANNEL.contains("honor");
            // The push client needs both a matching device and one of two channel checks, whereas
            // the application hook below needs only the channel flag.
            if (Utils.isHonorDevice() && (Utils.isHonorChannel() || Utils.isHonorPreChannel())) {
                // 荣耀推送接入
                HonorPushClient.getInstance().init(getApplicationContext(), true);
            }
            if (Settings.isHonorChannel) {
                Utils.initHonorApplication(this);
            }


            LogUtil.e("getDeviceManufacturer", BaseUtils.getDeviceManufacturer().toLowerCase());

            LogUtil.e("", "end ");
            // Reached only when nothing above threw.
            isinit = true;
        }
    }

    /**
     * 初始化小米服务
     */
    public void initXiaomiSdk(Activity activity) {
        // Takes an Activity, unlike the Application-level call in initAllSdk; the callback stores
        // true or false through setXiaoMiInit, and isXiaoMiInit reads it back.
        if (Utils.isXiaomiDevice()) {
            try {
                Class<?> xiaomiService = Class.forName("com.norvomex.main.sdklibrary.XiaomiService");
                final Method method = xiaomiService.getMethod("initXiaomiSdk", Activity.class, InitListener.class);
                method.invoke(null, activity, new InitListener() {
                    @Override
                    public void initResult(boolean result) {
                        LogUtil.i("", "Xiaomi sdk Init--->result:" + result);
                        if (result) {
                            MyApplication.INSTANCE.setXiaoMiInit(true);
                        } else {
                            MyApplication.INSTANCE.setXiaoMiInit(false);
                        }
                    }
                });
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


//---------------------------Environment------------------------------

    /*
     *    系统初始化相关
     */
    public void initEnvs() {
        if (initEnvsFlag) {
            return;
        }
        // Set before the try, so even a failing run counts as done.
        initEnvsFlag = true;
        try {
            envs_switch = false;
            // MMKV has to be initialised before mmkvWithID opens the store read on the next line.
            Utils.initMMKV(this);
            MMKV sharedPreferences = MMKV.mmkvWithID("DEFAULT_APP_METE", Context.MODE_PRIVATE);
            String envs = sharedPreferences.getString(AppConst.KEY_ENV_SETTING, "");

            // With no stored setting nothing changes: the LogUtil flags keep their defaults and
            // KEY_ENVS is left untouched.
            if (!TextUtils.isEmpty(envs)) {
                BaseUtil.getAndroidId(this);
                // The secret comes from manifest meta-data "ENV_SECRET" only while
                // Settings.env_secret is still empty.
                if (TextUtils.isEmpty(Settings.env_secret)) {
                    Settings.env_secret = BaseUtils.getMetaValue(this, "ENV_SECRET");

                }
                // The decryption key is the secret, then the device manufacturer, then the model,
                // joined with no separator.
                envs = Utils.decrypt(envs, Settings.env_secret + "" + BaseUtils.getDeviceManufacturer() + "" + BaseUtils.getDeviceModel());
                Log.i("", "BaseApplication initEnvs--->decrypt envsetting:" + envs);
                JSONObject jsonObject = new JSONObject(envs);
                // Each switch can only turn a LogUtil flag on; a missing key, JSON null or any
                // other number leaves it as it was. Example: {"envswitch":2,"logswitch":0} sets
                // DEBUG and leaves LOG_DEBUG alone.
                if (!jsonObject.isNull("envswitch")) {
                    int envSwitch = jsonObject.optInt("envswitch");
                    if (2 == envSwitch) {
                        LogUtil.DEBUG = true;
                    }
                }
                if (!jsonObject.isNull("logswitch")) {
                    int logSwitch = jsonObject.optInt("logswitch");
                    if (1 == logSwitch) {
                        LogUtil.LOG_DEBUG = true;
                    }
                }

                if (!jsonObject.isNull("sandbox")) {
                    int sandboxSwitch = jsonObject.optInt("sandbox");
                    if (2 == sandboxSwitch) {
                        LogUtil.SANDBOX_DEBUG = true;
                    }
                }

                // KEY_ENVS remembers whether the last run used debug (1) or not (0). Example:
                // stored 0 and envswitch 2 make DEBUG true; 0 differs from 1, so the user is
                // logged out and 1 is written.
                if (getEnvs() != (LogUtil.DEBUG ? 1 : 0)) {
                    Settings.logout();
                    setEnvs(LogUtil.DEBUG ? 1 : 0);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns the instance stored in onCreate, typed as a Context; null before onCreate.
     */
    public static Context getContext() {
        return INSTANCE;
    }

    /**
     * Builds AppConst.storageList with each volume's path and its total and free size in MB,
     * creating the list only if it is still null.
     */
    private void readStorageDetail() {// 获取磁盘存储信息
        try {
            if (AppConst.storageList == null) {
                AppConst.storageList = new ArrayList<StorageBean>();
            }

            StorageManager mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is called by reflection; if lookup or call fails, the catch keeps
            // what was added so far and the data-directory fallback below is skipped.
            Method getVolumePaths = StorageManager.class
                    .getMethod("getVolumePaths");
            getVolumePaths.setAccessible(true);
            String[] volumePaths = (String[]) getVolumePaths.invoke(mStorageManager);
            for (int i = 0; i < volumePaths.length; i++) {
                StatFs mStatFs = new StatFs(volumePaths[i]
                        + "");
                long count = mStatFs.getBlockCount();
                long available = mStatFs.getAvailableBlocks();
                long size = mStatFs.getBlockSize();
                // Volumes with no free blocks are left out of the list.
                if (available > 0) {
                    StorageBean storageBeans = new StorageBean();
                    storageBeans.setDrive(volumePaths[i]);
                    storageBeans.setPath(volumePaths[i] + "");
                    // MB is blocks times block size divided by 1048576 as a float. Example:
                    // 1000000 blocks of 4096 bytes give 3906.25 MB.
                    storageBeans.setDriveTotalMB(count * size / ((float) 1024 * 1024));
                    // 得到磁盘可用的空间
                    storageBeans.setDriveAvailableMB(available * size / ((float) 1024 * 1024));
                    AppConst.storageList.add(storageBeans);
                }
            }
            // Fallback only when the list is still empty: record the data directory, and also the
            // external storage directory when its state is MEDIA_MOUNTED.
            if (AppConst.storageList.size() == 0) {
                // 获得数据目录信息
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                long blocksAvailable = stat.getAvailableBlocks();
                // 格式化容量值
                StorageBean storageBeans = new StorageBean();
                storageBeans.setDrive(path.getPath());
                storageBeans.setPath(path.getPath() + "");
                storageBeans.setDriveTotalMB(totalBlocks * blockSize / ((float) 1024 * 1024));
                storageBeans.setDriveAvailableMB(blocksAvailable * blockSize / ((float) 1024 * 1024));
                AppConst.storageList.add(storageBeans);

                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 存在扩展卡
                    File pathExSDcard = Environment.getExternalStorageDirectory();
                    StatFs stats = new StatFs(pathExSDcard.getPath());
                    long blockSizes = stats.getBlockSize();
                    long totalBlocksSDcard = stats.getBlockCount();
                    long blocksAvailables = stats.getAvailableBlocks();
                    // 格式化容量值
                    StorageBean storageBeansSDcard = new StorageBean();
                    storageBeansSDcard.setDrive(pathExSDcard.getPath());
                    storageBeansSDcard.setPath(pathExSDcard.getPath() + "");
                    storageBeansSDcard
                            .setDriveTotalMB(totalBlocksSDcard * blockSizes / ((float) 1024 * 1024));
                    storageBeansSDcard
                            .setDriveAvailableMB(blocksAvailables * blockSizes / ((float) 1024 * 1024));
                    AppConst.storageList.add(storageBeansSDcard);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /*
     * 以下和系统功能相关
     */
    public void setEnvs(int val) {
        // All preference helpers use the default shared preferences and commit(), which writes
        // synchronously before returning.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putInt("KEY_ENVS", val).commit();
    }

    public int getEnvs() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 means the non-debug environment and is also the value on first launch.
        return sp.getInt("KEY_ENVS", 0);
    }

    public void setUid(int uid) {
        // The in-memory Settings.uid is updated first, then persisted under KEY_UID, which
        // loadSettings reads back.
        Settings.uid = uid;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putInt("KEY_UID", uid).commit();
    }

    public boolean getBoolean(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean(key, val).commit();
    }

    public long getApplyPhoneTick() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 when no tick has been saved yet.
        return sp.getLong("KEY_APPLY_PHONE_TICK", -1);
    }

    public void setApplyPhoneTick(long val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putLong("KEY_APPLY_PHONE_TICK", val).commit();
    }

    public static Object getInstance() {
        return INSTANCE;
    }

    public void initApp() {
        initStatic();
    }

    private void initStatic() {
    }

    public void setMaxPublishTime(String key, int val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putInt(key, val).commit();
    }

    public void saveDownLoadTime(String key, long val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putLong(key, val).commit();
    }

    public long getSourceDownLoadTime(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 when the key was never saved, unlike getSourceVipOpenTime, which returns -1.
        return sp.getLong(key, 0);
    }


    public void saveSourceVipOpenTime(String key, long val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putLong(key, val).commit();

    }

    public long getSourceVipOpenTime(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getLong(key, -1);


    }

    public void setHeadimg(String headimg) {
        Settings.headimg = headimg;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("KEY_HEADIMG", headimg).commit();
    }

    /**
     * Copies stored values into static Settings fields; missing keys give empty strings and uid 0.
     */
    public void loadSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Settings.headimg = sp.getString("KEY_HEADIMG", "");
        Settings.phone = sp.getString("KEY_PHONE", "");
        Settings.uid = sp.getInt("KEY_UID", 0);
        Settings.lastStartStatJson = sp.getString(Settings.KEY_LAST_START_STAT, "");
        Settings.lastExitStatJson = sp.getString(Settings.KEY_LAST_EXIT_STAT, "");
    }


    public void putString(String key, String val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString(key, val).commit();
    }

    public void putInt(String key, int val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putInt(key, val).commit();
    }

    public void setLastStartStat(String val) {
        Settings.lastStartStatJson = val;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("KEY_LAST_START_STAT", val).commit();
    }

    public void setLastExitStat(String val) {
        Settings.lastExitStatJson = val;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("KEY_LAST_EXIT_STAT", val).commit();
    }

    public void setYinSiXieYiRead(boolean read) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("KEY_IS_READ_YINSI_XIEYI", read).commit();
    }

    public void setScreenOrientation(int orientation) {
        // The static BaseConst.screen_orientation is updated before saving, so code already
        // running sees the new value without reloading.
        BaseConst.screen_orientation = orientation;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putInt(BaseConst.KEY_SCREEN_ORIENTATION, orientation).commit();
    }

    public boolean isYinSiXieiRead() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // false until setYinSiXieYiRead(true) has been called, which keeps initAllSdk inactive on
        // first launch.
        return sp.getBoolean("KEY_IS_READ_YINSI_XIEYI", false);
    }

    public void setAllowUseNetwork(boolean allow) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("KEY_IS_ALLOW_USE_NETWORK", allow).commit();
    }

    public boolean isAllowUseNetwork() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean("KEY_IS_ALLOW_USE_NETWORK", false);
    }

    public void setXiaoMiInit(boolean success) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("KEY_XIAOMI_INIT_SUCCESS", success).commit();
    }

    public boolean isXiaoMiInit() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean("KEY_XIAOMI_INIT_SUCCESS", false);
    }

    public void setGoToContent(String url) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("KEY_OPPP_GOTOCOTENT_URL", url).commit();
    }

    public String getGoToContent() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getString("KEY_OPPP_GOTOCOTENT_URL", "");
    }

    public static void changeFileName(String oldfile, String newfile) {
        File file = new File(oldfile);
        // Does nothing when the old file does not exist.
        if (file.exists()) {
            file.renameTo(new File(newfile));
        }
    }

    public static String getSdcardPath() {
        return BaseConst.SD;
    }

    private OAIDManager.OAIDManagerListener oaidManagerListener;
    private int oaidInitType = 0; // 0：oaid未初始化，即未回调；1：oaid成功；2：oaid失败。

    /**
     * Stores the listener and, when it is non-null, replays a buffered outcome once (1 calls
     * onSuccess, 2 calls onError) and resets the buffer to 0. Passing null only clears the
     * listener, so a buffered outcome stays for the next one.
     */
    public void setOaidOutListener(OAIDManager.OAIDManagerListener oaidManagerListener) {
        this.oaidManagerListener = oaidManagerListener;

        if (oaidManagerListener != null) {
            LogUtil.i("OAID_MANAGER", "OAID日志-补发回调 oaidInitType：" + this.oaidInitType);
            if (oaidInitType == 1) {
                oaidManagerListener.onSuccess();
            } else if (oaidInitType == 2) {
                oaidManagerListener.onError();
            }
            oaidInitType = 0;
        }
    }
}
