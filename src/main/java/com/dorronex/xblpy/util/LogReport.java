/*
 * Sends usage statistics as JSON POST requests, each on its own background thread, and keeps
 * failed app start and exit reports so they can be sent again later. click, time and statApp build
 * a field map plus a header array, and a LogReportTask merges them into one JSON body with the
 * array under the key "header". statLastApp instead resends stored JSON strings as they are. The
 * task's response handling feeds back into shared state: a successful start report sets
 * statAppSuccess so later statApp(true) calls return early, and stored retry strings are saved
 * through MyApplication and cleared again after a 200 response.
 */
package com.dorronex.xblpy.util;

import android.os.Looper;
import android.text.TextUtils;

import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xblpy.MyApplication;
import com.dorronex.xblsdkapp.util.BaseUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LogReport {
	private static String url = "http://uploadlog.example/xblpinyin.php";
	private static final byte MSG_COMMON_STATIC = 1;					//通用统计
	private static final byte MSG_STARTAPP_STATIC = 2;					//应用开始统计
	private static final byte MSG_EXITAPP_STATIC = 3;					//应用退出统计
	private static final byte MSG_FAIL_STATIC = 4;						//统计失败回调
	private static final byte MSG_LAST_STARTAPP_STATIC = 7;				//上一次应用启动失败统计
	private static final byte MSG_LAST_EXITAPP_STATIC = 8;		        //上一次应用退出失败统计

	/**
	 * Written from the task threads: true after a start report gets a 200 response, false again
	 * when a start report fails.
	 */
	private static boolean statAppSuccess = false;
	
	/**
	 * 点击日志统计
	 */
	public static void click(String name, String type) {
		// Nothing is recorded until isYinSiXieiRead returns true; time and statApp use the same
		// gate.
		if (!MyApplication.INSTANCE.isYinSiXieiRead()) return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("type", type);
		// A click has no duration, so start and end are both the current time in whole seconds
		// since the epoch.
		long t = (System.currentTimeMillis() / 1000);
		map.put("ts", String.valueOf(t));
		map.put("te", String.valueOf(t));
		map.put("status", String.valueOf(0));
		map.put("channel",BaseConst.BaiduMobAd_CHANNEL);
		// Header order is fixed: a numeric kind (6 here), the literal "xblpy", Android ID, device,
		// uid, app version and last login time. time and statApp keep this layout and change only
		// the first element.
		JSONArray headers = new JSONArray();
		headers.put(6);
		headers.put("xblpy");
		headers.put(BaseUtil.getAndroidId(MyApplication.INSTANCE));
		headers.put(Settings.device);
		headers.put(Settings.uid);
		headers.put(BaseConst.CURRENT_VERSION);
		headers.put(BaseConst.login_last_time);
		// Constructing the task starts its thread at once; nothing here waits for the result.
		new LogReportTask(url, MSG_COMMON_STATIC, map, headers);
		// statAppSuccess is only set once a start report's response arrives, so clicks made before
		// then each send another start report.
		statApp(true);
	}
	
	/**
	 * Unlike click, the caller supplies start and end seconds and the status, and the first header
	 * element is 5.
	 */
	public static void time(String name, String type, int status, int ts, int te) {
		if (!MyApplication.INSTANCE.isYinSiXieiRead()) return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("type", type);
		map.put("ts", String.valueOf(ts));
		map.put("te", String.valueOf(te));
		map.put("status", String.valueOf(status));
		map.put("channel",BaseConst.BaiduMobAd_CHANNEL);
		JSONArray headers = new JSONArray();
		headers.put(5);
		headers.put("xblpy");
		headers.put(BaseUtil.getAndroidId(MyApplication.INSTANCE));
		headers.put(Settings.device);
		headers.put(Settings.uid);
		headers.put(BaseConst.CURRENT_VERSION);
		headers.put(BaseConst.login_last_time);
		new LogReportTask(url, MSG_COMMON_STATIC, map, headers);
		statApp(true);
	}
	
	public static void statApp(boolean starup) {
		// Only start reports are skipped after a success; exit reports continue past this check.
		if(starup && statAppSuccess) {
			return ;
		}

		if (!MyApplication.INSTANCE.isYinSiXieiRead()) return;
		HashMap<String, String> map = new HashMap<String, String>();
		if(starup) {
			// When getInstance returns null the map stays empty, so the task posts no body and, on
			// failure, stores "{}" as the last start report.
			AnalysisBaseData base = AnalysisBaseData.getInstance();
			if(base != null) {
				map.put("model", base.model);
				map.put("os", base.os);
				map.put("res", base.res);
				map.put("ch", base.ch );
				map.put("mno", "" + base.mno);
				map.put("net", ""+ base.net);
				map.put("cap", ""+ base.cap);
				map.put("sex", base.sex);
				map.put("age", ""+ base.age);
				map.put("channel",BaseConst.BaiduMobAd_CHANNEL);
			}
		} else {
			// An exit report carries only its end time in seconds.
			map.put("te", "" + (System.currentTimeMillis() / 1000));
		}
		JSONArray headers = new JSONArray();
		// First header element is 1 for a start report and 2 for an exit report.
		headers.put(starup?0x01:0x02);
		headers.put("xblpy");
		headers.put(BaseUtil.getAndroidId(MyApplication.INSTANCE));
		headers.put(Settings.device);
		headers.put(Settings.uid);
		headers.put(BaseConst.CURRENT_VERSION);
		headers.put(BaseConst.login_last_time);
		// The exit report is saved before sending, so if the request fails or the process ends
		// first, statLastApp finds it next time; a 200 response clears it. Start reports are
		// stored only after a failure, in dispatchException.
		if(!starup) {
			try {
				JSONObject json = new JSONObject();
				if(map.size() > 0) {
					for(Map.Entry<String, String> entry : map.entrySet()) {
						json.put(entry.getKey(), entry.getValue());
					}
					json.put("header", headers);
					MyApplication.INSTANCE.setLastExitStat(json.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		new LogReportTask(url, starup ? MSG_STARTAPP_STATIC : MSG_EXITAPP_STATIC, map, headers);
	}
	

	/**
	 * 补报上一次应用启动/退出失败的统计
	 */
	public static void statLastApp() {
		// Each stored string is posted as the raw body with the default 6-second timeout. Success
		// clears it; failure leaves it stored, because dispatchException only acts on
		// MSG_STARTAPP_STATIC.
		if(!TextUtils.isEmpty(Settings.lastStartStatJson)) {
			String lastStartStatJson = Settings.lastStartStatJson;           //上一次应用启动失败统计Json字符串
			new LogReportTask(url, MSG_LAST_STARTAPP_STATIC, lastStartStatJson);
		}

		if(!TextUtils.isEmpty(Settings.lastExitStatJson)) {
			String lastExitStatJson = Settings.lastExitStatJson;           //上一次应用退出失败统计Json字符串
			new LogReportTask(url, MSG_LAST_EXITAPP_STATIC, lastExitStatJson);
		}
	}
	
	
	/**
	 * Each constructor starts a thread running this task, so creating one is what sends the
	 * report. The map constructor posts the map plus header; the string constructor posts a
	 * prepared JSON string.
	 */
	static class LogReportTask implements Runnable {
		/**
		 * A map entry under this key sets the timeout in seconds; the entry itself also goes into
		 * the JSON body like any other field.
		 */
		public static final String KEY_TIMEOUT = "timeoutKey";
		private String mUrl = null;
		private Map<String, String> mParams = null;
		/**
		 * Used for both the connect and the read timeout, converted to milliseconds in
		 * executePost.
		 */
		private int mTimeoutSecs = 6;
		private byte mType;
		private JSONArray mHeader;
		private String mParamsString;

        public LogReportTask(String url, byte type, String params) {
            mUrl = url;
            mType = type;
            mParamsString = params;
            new Thread(this).start();
        }

        public LogReportTask(String url, byte type,	Map<String, String> params, JSONArray header) {
			mUrl = url;
			mType = type;
			mParams = params;
			mHeader = header;
			// parseInt throws NumberFormatException on a non-numeric value, on the caller's thread
			// before any thread starts. Zero or negative values fall back to 6: "0" gives 6
			// seconds, while "10" gives a 10000 ms timeout.
			if(mParams.containsKey(KEY_TIMEOUT)) {
				mTimeoutSecs = Integer.parseInt(mParams.get(KEY_TIMEOUT));
			}
			if(mTimeoutSecs <= 0) {
				mTimeoutSecs = 6;
			}
			new Thread(this).start();
		}
		@Override
		public void run() {
			// Only http and https URLs are posted; a null URL or any other scheme ends the thread
			// with no request and no callback.
			if (mUrl == null || !mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
				return;
			// Each task runs on a thread created just for it, so this single prepare call stays
			// within Looper's once-per-thread limit.
			Looper.prepare();
			SchemeRegistry schemeRegistry = new SchemeRegistry();

			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			if (mUrl.startsWith("https://"))
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			ClientConnectionManager connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
			// A new client and connection manager are built for every task; the bytes returned by
			// executePost are not used here.
			HttpClient httpclient = new DefaultHttpClient(connManager, params);
			executePost(mUrl, mParams, httpclient);
		}
		
		/**
		 * Only start reports react to failure. The flag is cleared so the next statApp(true) sends
		 * again, and the attempted body is stored for statLastApp. A null argument, passed when
		 * the request could not be built, stores nothing.
		 */
		private void dispatchException(JSONObject jo) {
			if(mType == MSG_STARTAPP_STATIC) {
				statAppSuccess = false;
				if(jo != null) {
					MyApplication.INSTANCE.setLastStartStat(jo.toString());
				}
			}
		}
		
		/**
		 * On a 200 response, fresh and resent exit reports clear the stored exit string, and a
		 * resent start report clears the stored start string. A fresh start report marks success,
		 * and common reports change nothing.
		 */
		private void dispatchSuccResponse() {
			switch(mType) {
			case MSG_EXITAPP_STATIC:
				MyApplication.INSTANCE.setLastExitStat("");
				break;
			case MSG_STARTAPP_STATIC:
				statAppSuccess = true;
				break;	
			case MSG_LAST_EXITAPP_STATIC:
				MyApplication.INSTANCE.setLastExitStat("");
				break;
			case MSG_LAST_STARTAPP_STATIC:
				MyApplication.INSTANCE.setLastStartStat("");
				break;	
			}
		}
		
		/**
		 * Returns true whatever it is given, and marks start success when type is
		 * MSG_STARTAPP_STATIC.
		 */
		public boolean parseMsg(JSONTokener jo, int type) {
			boolean succ = true;
			if(type == MSG_STARTAPP_STATIC) {
				statAppSuccess = true;
			}
			return succ;
		}
		
		/**
		 * Returns the response body only for status 200, otherwise null. The request is aborted in
		 * finally after each attempt, which releases its connection.
		 */
		public byte[] executePost(String url, Map<String, String> params, HttpClient httpclient) {
			byte[] content = null;
			HttpPost httppost = null;
			JSONObject json = null;
			try {
				httppost = new HttpPost(url);
				httppost.addHeader("Content-Type", "application/json");
				httppost.setHeader("Accept", "application/json");
			} catch (Exception ex) {
				dispatchException(null);
				if(httppost != null)
					httppost.abort();
				return null;
			}
			json = new JSONObject();
			try {
				// A non-empty map takes priority; the stored string is used only when the map is
				// null or empty, and with neither the POST has no body.
				if(params != null && params.size() > 0) {
					for(Map.Entry<String, String> entry : params.entrySet()) {
						json.put(entry.getKey(), entry.getValue());
					}
					json.put("header", mHeader);
					StringEntity entity = new StringEntity(json.toString(), "UTF-8");
					httppost.setEntity(entity);
				}else if(!TextUtils.isEmpty(mParamsString)) {
					StringEntity entity = new StringEntity(mParamsString, "UTF-8");
					httppost.setEntity(entity);
				}

				// With the default 6 seconds, both the connect and the socket read timeout become
				// 6000 ms.
				httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mTimeoutSecs * 1000);
				httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, mTimeoutSecs * 1000);
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					content = EntityUtils.toByteArray(response.getEntity());
					dispatchSuccResponse();
				}else{
					dispatchException(json);
				}
			} catch (Exception ex) {
				// Network and encoding exceptions are handled the same way as a non-200 status.
				dispatchException(json);
			} finally {
				if (httppost != null)
					httppost.abort();
			}
			return content;
		}


	}
}
