/*
 * Catches uncaught exceptions process-wide, writes the stack trace chain with app version and
 * device data as one JSON text appended to a daily crash file, then ends the process. Constructing
 * an instance installs it as the default handler and keeps the previous one; getInstance creates
 * that instance once. The file goes under BaseConst.CRASH_LOG, so BaseConst.initBasePath must have
 * run before a crash for that path to be set.
 */
package com.dorronex.xbl.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当程序运行时如果有一个crash发生就被捕捉到 直接保存到文件 便于取到log信息 方便查错
 */
public class CrashHandler implements UncaughtExceptionHandler {

	/** Debug Log tag */
	public static final String TAG = "CrashHandler";

	// 程序的Context对象
	private Context mContext;
	// crash log 文件
	private static final String CRASH_LOG = "crash.log";

	// 默认的异常句柄
	private UncaughtExceptionHandler mDefaultHandler;
	// 单例模式
	private volatile static CrashHandler INSTANCE;

	// 其他设备消息
	private JSONObject mDeviceCrashInfo = new JSONObject();

	public CrashHandler(Context ctx) {
		mContext = ctx;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance(Context ctx) {

		if (INSTANCE == null) {
			INSTANCE = new CrashHandler(ctx);
		}

		return INSTANCE;
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true on every path, so control always reaches the else branch,
		// which pauses and then kills the process.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000); // 如果处理了，让程序继续运行3秒再退出，保证文件保存
			} catch (InterruptedException e) {
				Log.e(TAG, "Error : ", e);
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}

	}

	/**
	 * 自定义错误处理,收集错误信息并保存到文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable is reported as handled and writes nothing. Otherwise the trace is also
		// printed on a separate thread that prepares its own Looper and then blocks in
		// Looper.loop.
		if (ex == null) {
			return true;
		}
		// 在新线程中打印异常信息
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					ex.printStackTrace();
					Looper.loop();
				} catch (Throwable th) {

				}
			}
		}.start();
		// 收集设备参数信息
		collectCrashDeviceInfo(mContext);
		// 保存日志文件
		saveCrashInfoToFile(ex);
		return true;
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectCrashDeviceInfo(Context ctx) {
		// Entries go into the shared mDeviceCrashInfo object, so repeated calls overwrite the same
		// keys; a missing package only logs an error.
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				try {
					mDeviceCrashInfo
							.put("程序版本名",
									pi.versionName == null ? "not set"
											: pi.versionName);
					mDeviceCrashInfo.put("程序版本号", "" + pi.versionCode);
					mDeviceCrashInfo.put("手机型号", Build.MODEL);
					mDeviceCrashInfo.put("系统版本号", Build.VERSION.RELEASE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (NameNotFoundException e) {
			Log.e(TAG, "Error while collect package info", e);
		}
	}

	private void saveCrashInfoToFile(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		// Walks the cause chain so each nested cause is printed after the top-level trace.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		// 保存日志文件
		try {
			mDeviceCrashInfo.put("错误信息: ", result);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		try {
			// Any failure while writing is logged and does not stop the exit sequence.
			saveToCrashFile(mDeviceCrashInfo.toString());

		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing report file...", e);
		}

	}

	private void saveToCrashFile(String result) {
		Log.e("crash-log", "crash-log my " + result);

		FileUtils.tryCreateDir(BaseConst.CRASH_LOG);
		StringBuilder sb = new StringBuilder();
		sb.append(result);

		Date date = new Date();
		String strDate = BaseUtils.getFormatter("yyyy-MM-dd").format(date);

		// Appends to one file per day named log plus the yyyy-MM-dd date, with a leading newline
		// separating reports.
		FileUtils.appendTxt(BaseConst.CRASH_LOG + "log" + strDate + ".txt", "\n"
				+ sb.toString());
	}
}
