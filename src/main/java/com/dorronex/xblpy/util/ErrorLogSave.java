/*
 * Appends timestamped error messages to one log file per day and prunes old files. logSave creates
 * the day's file when needed and, only on that creation, first writes a pipe-separated header
 * line; each message then goes at the end as time followed by the message. The Throwable overload
 * renders the full stack trace as text and delegates to logSave(String). init starts a background
 * thread that deletes day files more than seven days old, relying on the name format produced by
 * getFilePath.
 */
package com.dorronex.xblpy.util;

import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblsdkapp.util.BaseUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

public class ErrorLogSave {
	/**
	 * 日志目录
	 */
	public static String getFilePath() {
		// The file name is yyyyMMdd plus .log, which is 12 characters; init uses that length to
		// recognise these files.
		return BaseConst.CATCH_LOGO + BaseUtils.getFormatter("yyyyMMdd").format(new Date()) + ".log";
	}

	/**
	 * 日志保存错误日志
	 */
	public static void logSave(String msg) {
		try {
			File file = new File(getFilePath());
			boolean isFirst = false;
			if(!file.exists()){
				// isFirst is true only when this call created the file, so a day's file gets the
				// header at most once.
				isFirst = file.createNewFile();
			}
			String time = BaseUtils.getFormatter("yyyyMMdd HH:mm:ss").format(new Date());
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				// Seeking to the current length turns each write into an append.
				raf.seek(file.length());
				if(isFirst){
					MyApplication app = MyApplication.INSTANCE;
					if (app.isYinSiXieiRead()) {
						raf.write((Settings.uid + "|"//1
								+ BaseUtils.getAppVersionName(app) + "|"//2
                                + BaseUtil.getAndroidId(app) + "|"//3
									+ BaseUtils.getDeviceManufacturer() + "|"//4
                                + BaseUtils.getDeviceModel() + "|"//5
									+ BaseUtils.getDeviceOsversion() + "|"//6
                                + LogUtil.DEBUG + "|"//7
                                + LogUtil.LOG_DEBUG + " \r\n ").getBytes());//8
					}
				}
				// getBytes() encodes with the platform default charset.
				raf.write((time + " " + msg + "\r\n").getBytes());
			} finally {
				// closed also when a write fails
				raf.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 日志保存错误日志
	 */
	public static void logSave(String msg, Throwable ex) {
		// A null throwable logs nothing, not even msg.
		if (ex == null) {
			return;
		}

		String content = ex.getStackTrace().toString();

		try {

			Writer info = new StringWriter();
			PrintWriter printWriter = new PrintWriter(info);
			ex.printStackTrace(printWriter);
			printWriter.flush();
			info.flush();
			content = info.toString();
			printWriter.close();
			info.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		logSave(msg + "  " + content);
	}

	/**
	 * app启动初始化操作
	 */
	public static void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = BaseConst.CATCH_LOGO;
					File logDir = new File(path);
					if (!logDir.exists()) {
						return;
					}
					File[] logFiles = logDir.listFiles();
					if (logFiles != null) {
						for (File logFile : logFiles) {
							if (logFile.isFile() && logFile.getName()!=null && logFile.getName().length()==12) {
								long date = BaseUtils.getFormatter("yyyyMMdd").parse(logFile.getName().substring(0,8)).getTime();
								// 24*60*60*1000*7 = 604,800,000 ms, which fits in an int; the age
								// is measured from the start of the day parsed from the file name.
								if(System.currentTimeMillis()-date > 24*60*60*1000*7){//7天前
									logFile.delete();
								}

							} 
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
