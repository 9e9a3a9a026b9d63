/*
 * Holds process-wide static state: screen size and scale factors, storage directory paths,
 * identifiers, request codes and broadcast action names. initialize stores the activity and UI
 * handler, fills settings that are still empty and reads the screen size once. initBasePath
 * chooses external storage or the app's internal files directory and derives every storage path
 * from that root and appEnglishName, so appEnglishName must be set before it runs. Fields keep
 * their defaults, such as null paths or zero width, until these calls succeed.
 */
package com.dorronex.xbl.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dorronex.xbl.core.XblsdkBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

@SuppressLint("SdCardPath")
public class BaseConst {

	public static long lastServerTick;

	public static boolean hasSimCard;

	// 未绑定
	public static boolean loginNotBind = true;

	/**
	 * 屏幕宽度
	 */
	public static int SCREEN_WIDTH;
	/**
	 * 屏幕高度
	 */
	public static int SCREEN_HEIGHT;
	/**
	 * x分辨率
	 */
	public static float X_DENSITY;
	/**
	 * y分辨率
	 */
	public static float Y_DENSITY;
	/**
	 * 标准屏幕宽度
	 */
	public static int DEFAULT_SCREEN_WIDTH = 1080;
	/**
	 * 标准屏幕高度
	 */
	public static int DEFAULT_SCREEN_HEIGHT = 1920;

	public static String SD_DOWNLOAD_PATH;

	public static String CRASH_DIRECTORY;

	public static String WEB_PRIVATE_DIRECTORY;

	public static String RECORD_FOLDER;

	public static String ENV_FILE_PATH;

	public static String ENV_FILE_DIRECTORY;

	public static String USER_FILES_FOLDER;

	public static String CRASH_LOG;

	public static String LOADING_IMAGE_DIRECTORY;

	public static String CATCH_LOGO;

	public static String MENU_LOGO;

	public static String MENU_INFO_DIRECTORY;

	public static String BABYINFO;

	public static String SDPATH;

	public static String SD;

	public static final String DORRONEX = "/dorronex";

	public static String SAVE_DIRECTROY;

	public static final String CONTENT = "/content/";

	public static String udid = "";

	public static String deviceid = "";

	public static String BaiduMobAd_CHANNEL = "";

	public static String CURRENT_VERSION = "";

	public static int CURRENT_VERSION_CODE = 0;

	public static final int BAOBAONAME_MP3_URL_ID = 13;

	/**
	 * Set by initBasePath; chooses external storage over internal files as the root for SDPATH.
	 */
	public static boolean canRwSDcard;
	/**
	 * 申请sd卡权限，不再提示
	 */
	public static int applySdShouldShow = -1;

	public static final int CODE_FOR_TAKE_PIC = 100;

	public static final int CODE_FOR_PICK_PIC = 101;

	public static long login_last_time;

	public static final String KEY_SCREEN_ORIENTATION = "KEY_SCREEN_ORIENTATION";

	public static final String RECEIVE_TAKE_PHOTO = "RECEIVE_TAKE_PHOTO";

	public static final String RECEIVE_CHECK_PHOTO = "RECEIVE_CHECK_PHOTO";

	public static final String RECEIVE_UPLOAD_HEADIMG = "RECEIVE_UPLOAD_HEADIMG";

	public static final String RECEIVE_CLIP_HEADIMG = "RECEIVE_CLIP_HEADIMG";

	public static final String RECEIVE_CHANGE_HEAD = "RECEIVE_CHANGE_HEAD";

	public static final String RECEIVE_PRIVACY_FINISH = "RECEIVE_PRIVACY_FINISH";

	public static final String RECEIVE_EXIT_APP = "RECEIVE_EXIT_APP";

	public static final String PREFIX_TG = "tg_";

	public static final String BABY_HEAD_NAME = "babyhead.jpg";
	// 隐藏文件
	public static final String HIDEFILE = ".nomedia";

	public static final String LOADING_INFO_NAME = "loading.info";

	public static final String BROADCAST_IMAGE_PATH = "BROADCAST_IMAGE_PATH";

	public static final String key_startUrl = "startUrl";

	public static int screen_orientation;

	/**
	 * Set by initialize and returned as stored by the two getters; null until initialize runs.
	 */
	private static Handler mUIHanler;
	private static Activity mActivity;
	/*
	 * 系统短信验证码
	 */
	public static String SMS_SECRET = "";

	/*
	 * 微信 AppID
	 */
	public static String WEIXIN_APPID = "";

	/*
	 * 拍照文件夹
	 */
	public static String TAKEPHOTO_FOLDER;

	public static Activity getActivity() {
		return mActivity;
	}

	public static Handler getUIHandler() {
		return mUIHanler;
	}

	public static final String URL_XBL_PRIVACY = "http://www.company.example/privacy.php";

	/**
	 * A failure in any step is swallowed, so later fields may be left unset; WEIXIN_APPID and
	 * CURRENT_VERSION are only filled while still empty.
	 */
	public static void initialize(Activity activity, Handler handler) {
		try {
			mActivity = activity;
			mUIHanler = handler;
			if (TextUtils.isEmpty(WEIXIN_APPID)) {
				BaseConst.WEIXIN_APPID = BaseUtils.getMetaValue(activity,"WEIXIN_APPID");
			}
			XblsdkBase.initChannel(mActivity);
			if(TextUtils.isEmpty(CURRENT_VERSION)){
				BaseUtils.getAppVersionName(mActivity);
			}
			readScreenParams(activity);
			Log.i("xblpy-bridge", "get channel is:" + BaiduMobAd_CHANNEL);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only while SCREEN_WIDTH is 0 and stores the shorter side as width and the longer side
	 * as height, so the values do not depend on orientation. Scale factors divide by the 1080 by
	 * 1920 reference, e.g. a 1440 by 2560 display gives 1440/1080 = 1.333 for both.
	 */
	@SuppressLint("NewApi")
	public static void readScreenParams(Activity activity) {
		try {
			if (SCREEN_WIDTH == 0) {
				Context appContext = activity.getApplicationContext();
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) appContext
						.getSystemService(Context.WINDOW_SERVICE);
				// Below API 17 getRealMetrics is skipped, dm keeps zero sizes, and the fallback
				// below reads the display directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					wm.getDefaultDisplay().getRealMetrics(dm);
				}
				SCREEN_WIDTH = dm.widthPixels > dm.heightPixels ? dm.heightPixels
						: dm.widthPixels;
				SCREEN_HEIGHT = dm.widthPixels > dm.heightPixels ? dm.widthPixels
						: dm.heightPixels;
								
				X_DENSITY = (float) SCREEN_WIDTH / DEFAULT_SCREEN_WIDTH;
				Y_DENSITY = (float) SCREEN_HEIGHT / DEFAULT_SCREEN_HEIGHT;
				if (SCREEN_WIDTH == 0) {
					Display display = activity.getWindowManager()
							.getDefaultDisplay();
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
			
					SCREEN_WIDTH = (screenWidth > screenHeight) ? screenHeight
							: screenWidth;
					SCREEN_HEIGHT = (screenWidth > screenHeight) ? screenWidth
							: screenHeight;
					X_DENSITY = (float) SCREEN_WIDTH / DEFAULT_SCREEN_WIDTH;
					Y_DENSITY = (float) SCREEN_HEIGHT / DEFAULT_SCREEN_HEIGHT;
				}
			}
		} catch (Exception e) {

		}
	}

	public static void initBasePath() {
		// Must run before any path below is used; needStatNosd records the opposite of the write
		// check.
		canRwSDcard = canRwSdcard();
		needStatNosd = !canRwSDcard;
		SDPATH = (canRwSDcard ? Environment.getExternalStorageDirectory()
				: XblsdkBase.getContext().getFilesDir()).getAbsolutePath();
		// SD becomes SDPATH + "/dorronex/." + appEnglishName + "/", a dot-prefixed folder.
		SAVE_DIRECTROY = DORRONEX + "/." + appEnglishName + "/";
		SD = SDPATH + SAVE_DIRECTROY;
		BABYINFO = SD + "babyinfo";
		MENU_LOGO = SD + "menulogo/";
		CATCH_LOGO = SD + "catch/";
		CRASH_LOG = SD + "crash/";
		LOADING_IMAGE_DIRECTORY = SD + "loading/";
		MENU_INFO_DIRECTORY = SD + "menuinfo/";
		WEB_PRIVATE_DIRECTORY = SD + "webprivate/";
		// Downloads sits under SDPATH, not under the app folder SD.
		SD_DOWNLOAD_PATH = SDPATH + "/Downloads/";
		USER_FILES_FOLDER = SD + "userfiles/";
		ENV_FILE_DIRECTORY = SD + ".envsswitch";
		ENV_FILE_PATH = ENV_FILE_DIRECTORY + "/config.data";
		RECORD_FOLDER = SD + "records/";
		CRASH_DIRECTORY = SD + "crashlog/";
		// The camera folder is always the public DCIM directory, even when the app falls back to
		// internal storage.
		TAKEPHOTO_FOLDER = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath()
				+ "/";
	}

	/**
	 * Tests real write access: with media mounted and the root present, it replaces, writes and
	 * then deletes a probe file in the external storage root. Any IOException along the way gives
	 * false, as does unmounted media.
	 */
	private static boolean canRwSdcard() {
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/";
				File file = new File(path);
				if (file.exists()) {
					File hfile = new File(path + "kcehc.txt");
					// Deleting first makes createNewFile start from an empty file.
					if (hfile.exists()) {
						hfile.delete();
					}

					hfile.createNewFile();

					FileOutputStream fos = new FileOutputStream(path
							+ "kcehc.txt", true);
					OutputStreamWriter os = new OutputStreamWriter(fos, "UTF-8");
					os.write("kcehc");
					os.flush();
					os.close();
					fos.close();

					if (hfile.exists()) {
						hfile.delete();
					}
					return true;
				}
			}

		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Set by initBasePath to true when the external storage write check fails.
	 */
	public static boolean needStatNosd;

	public static String appPackageName = "";

	public static String appEnglishName = "";

	public static String WEIXIN_TEMPLET_ID = "YOUR_WEIXIN_TEMPLET_ID";

	public static String CHANNEL_SEEWO_PRELOAD = "xblpy_seewo_preload";
}
