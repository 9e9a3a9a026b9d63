/*
 * Thin wrappers over android.util.Log that print only while LOG_DEBUG is true, plus eAll, which
 * splits a long message into numbered chunks of at most 1024 characters.
 */
package com.dorronex.xblpy.util;

import android.util.Log;

public class LogUtil{
	public static boolean LOG_DEBUG;
	public static boolean SANDBOX_DEBUG;

	public static final String BASE = "XBLPY_BASE";
	public static final String PAY = "XBLPY_PAY";
	public static final String SETTING = "XBLPY_Setting";
	public static boolean DEBUG;
	public static void i(String tag, String msg) {
		if(!LOG_DEBUG)
			return;
		// A null or empty tag is dropped silently instead of being passed to Log; eAll does not
		// make this check.
		if(tag != null && tag.length() >= 1) {
			android.util.Log.i(tag, msg);
		}
	}


	public static void d(String tag, String msg) {
		if(!LOG_DEBUG)
			return;
		if(tag != null && tag.length() >= 1) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if(!LOG_DEBUG)
			return;
		if(tag != null && tag.length() >= 1) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if(!LOG_DEBUG)
			return;
		if(tag != null && tag.length() >= 1) {
			android.util.Log.w(tag, msg);
		}
	}
	public static void eAll(String tag,String startMsg,String msg) {
		if(!LOG_DEBUG)
			return;
		final int size =1024;
		// Ceiling of length/1024. For example, 2500 characters gives two full pieces plus one for
		// the 452-character remainder, logged with indexes 0 to 2. An empty msg logs nothing, and
		// msg must not be null.
		int pieceCount = msg.length()%size  == 0 ?msg.length()/size : msg.length()/size + 1;
		for (int i = 0; i < pieceCount; i++) {
			int end =(i+1)*size>msg.length() ?msg.length() : (i+1)*size;
			String itemMsg = msg.substring(i*size, end);
			android.util.Log.e(tag, startMsg+i+": "+itemMsg);
		}
	}
}
