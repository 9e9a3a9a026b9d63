/*
 * Stores process-wide references and prepares shared settings at startup. initApplication keeps
 * the Application and its context, registers lifecycle callbacks, sets Glide's tag id, loads the
 * saved orientation, derives the package name and short app name, prepares base paths and resolves
 * the channel. The remaining static methods serve that sequence. getContext and getApplication
 * return null until initApplication has run.
 */
package com.dorronex.xbl.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.dorronex.xbl.R;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.FileUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XblsdkBase {

	/**
	 * Holds the application context, not an activity, so keeping it in a static field does not pin
	 * any activity in memory.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context mContext; // 全局Context
	public static Application INSTANCE;

	public static void initApplication(Application application){
		INSTANCE=application;
		mContext = application.getApplicationContext();
		registerActivityLifecycleCallbacks(application);
		// Makes Glide keep its request under R.id.glide_tag instead of the view's plain tag, which
		// leaves setTag free for app code.
		ViewTarget.setTagId(R.id.glide_tag);
		SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(application);
		// Falls back to portrait when no orientation has been saved under this key.
		BaseConst.screen_orientation=preferences.getInt("KEY_SCREEN_ORIENTATION",Configuration.ORIENTATION_PORTRAIT);
		// Whole seconds since the epoch; integer division drops the milliseconds, so 5,999 ms
		// gives 5.
		BaseConst.login_last_time = System.currentTimeMillis() / 1000;
		BaseConst.appPackageName = XblsdkBase.getPackageName(XblsdkBase.getContext());
		String pkgPy = "xblpy";
		String pkgWk = "xwk";
		// Picks "xwk" only when the package contains "xwk" but not "xblpy": "a.xwk" gives "xwk",
		// while "a.xblpy.xwk" and "a.other" give "xblpy".
		if (!BaseConst.appPackageName.contains(pkgPy)
				&& BaseConst.appPackageName.contains(pkgWk)) {
			BaseConst.appEnglishName = pkgWk;
		} else {
			BaseConst.appEnglishName = pkgPy;
		}
		// Runs after both names are assigned; moved earlier, it would see the previous values of
		// those fields.
		BaseConst.initBasePath();
		FileUtils.makeRootPath();
		 initChannel(application);

	}

	public static Context getContext(){
		return mContext;
	};

	public static Application getApplication() {
		return INSTANCE;
	}

	/**
	 * Asks the PackageManager for this context's own package; returns null when the lookup throws.
	 */
	public static synchronized String getPackageName(final Context context) {
		try {
			final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.packageName;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;

	}



	/**
	 * Resolves the channel and caches it in BaseConst, trying the system property first, then the
	 * preload flag, then BaseUtils.getMetaValue. A non-empty cached value is returned without
	 * querying again, while an empty result makes the next call try every source again.
	 */
	public static String initChannel(Context context){
		if (TextUtils.isEmpty(BaseConst.BaiduMobAd_CHANNEL)) {
			BaseConst.BaiduMobAd_CHANNEL = getChannelFromLocalPropFile("ro.channel.com.dorronex.xblpy");
			if (TextUtils.isEmpty(BaseConst.BaiduMobAd_CHANNEL)) {
				if (isSeeWoPreload(context)) {
					BaseConst.BaiduMobAd_CHANNEL = BaseConst.CHANNEL_SEEWO_PRELOAD;
				} else {
					BaseConst.BaiduMobAd_CHANNEL = BaseUtils.getMetaValue(context, "BaiduMobAd_CHANNEL");
				}
			}
		}
		return BaseConst.BaiduMobAd_CHANNEL;
	}


	/**
	 * 从系统属性获取华为渠道
	 */
	public static String getChannelFromLocalPropFile(String key) {
		Class<?> systemPropertiesClazz;
		String channel = "";
		try {
			// Calls android.os.SystemProperties.get(String) by reflection; the method is static,
			// so the receiver passed to invoke is ignored. Any failure leaves the initial empty
			// string, which callers treat like an unset property.
			systemPropertiesClazz = Class.forName("android.os.SystemProperties");
			Method method = systemPropertiesClazz.getDeclaredMethod("get", String.class);
			channel = (String) method.invoke(systemPropertiesClazz, key);
		} catch (ClassNotFoundException e) {
			Log.e("", "get huawei channel meets ClassNotFoundException" + e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e("", "get huawei channel meets NoSuchMethodException" + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("", "get huawei channel meets IllegalAccessException" + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e("", "get huawei channel meets InvocationTargetException" + e.getMessage());
		} catch (Exception e) {
			Log.e("", "get huawei channel meets Exception" + e.getMessage());
		}
		Log.i("", "get huawei channel is: " + channel);
		return channel;
	}

	public static boolean isSeeWoPreload(Context context) {
		String seeWoPreloadValue = Settings.System.getString(context.getContentResolver(), "AppSeewoConfigPreInfoXBL");
		Log.i("", "isSeeWoPreload AppSeewoConfigPreInfoXBL: " + seeWoPreloadValue);

		// Only the exact string "true" counts; a missing setting yields null and so false.
		return "true".equals(seeWoPreloadValue);
	}

	public static void registerActivityLifecycleCallbacks(Application application) {
		application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {

			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {

			}
		});
	}

}
