/*
 * Builds local notifications from a JSON payload and keeps per-device counts of notification and
 * red-dot shows and clicks for the stats service. Each save method reads one int from a single
 * preferences file and writes it back plus one. Each report method sends any nonzero count as a
 * "push" event and resets that count to zero, so counts build up between reports. popNotification
 * posts a notification whose tap broadcasts to NotifyClickReceiver, which routes the tap using the
 * key constants and getIntent defined here.
 */
package com.dorronex.xblpy.consistent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.dorronex.xblpy.R;
import com.dorronex.xblpy.UnityPlayerActivity;
import com.dorronex.xblpy.util.LogUtil;

import org.json.JSONObject;

public class NotifyPushUtil {

	/**
	 * All four counters live in this preferences file, one int per key below. A key that was never
	 * written reads as 0.
	 */
	public static final String SHARE_NOTIFY_SETTING = "SHARE_NOTIFY_SETTING";
	public static final String KEY_NOTIFY_SHOW = "KEY_NOTIFY_SHOW";
	public static final String KEY_REDPOT_SHOW = "KEY_REDPOT_SHOW";
	public static final String KEY_NOTIFY_CLICK = "KEY_NOTIFY_CLICK";
	public static final String KEY_REDPOT_CLICK = "KEY_REDPOT_CLICK";

	/**
	 * commit() writes synchronously, so the new count is stored before the method returns; for
	 * example, a stored 3 becomes 4. The other three save methods follow the same pattern with
	 * their own key.
	 */
	public static void saveRedpotShowTj(Context context) {
		int num = 0;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_NOTIFY_SETTING,
				Context.MODE_PRIVATE);
		num = sharedPreferences.getInt(KEY_REDPOT_SHOW, 0);
		sharedPreferences.edit().putInt(KEY_REDPOT_SHOW, num + 1).commit();
	}

	public static void saveRedpotClickTj(Context context) {
		int num = 0;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_NOTIFY_SETTING,
				Context.MODE_PRIVATE);
		num = sharedPreferences.getInt(KEY_REDPOT_CLICK, 0);
		sharedPreferences.edit().putInt(KEY_REDPOT_CLICK, num + 1).commit();
	}

	public static void saveNotifyShowTj(Context context) {
		int num = 0;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_NOTIFY_SETTING,
				Context.MODE_PRIVATE);
		num = sharedPreferences.getInt(KEY_NOTIFY_SHOW, 0);
		sharedPreferences.edit().putInt(KEY_NOTIFY_SHOW, num + 1).commit();
	}

	public static void saveNotifyClickTj(Context context) {
		int num = 0;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_NOTIFY_SETTING,
				Context.MODE_PRIVATE);
		num = sharedPreferences.getInt(KEY_NOTIFY_CLICK, 0);
		sharedPreferences.edit().putInt(KEY_NOTIFY_CLICK, num + 1).commit();
	}

	/**
	 * Sends the pending show counts, then clears each one. A count of 0 sends nothing and leaves
	 * its key alone. For example, 5 notification shows and 0 red-dot shows produce one "getuishow"
	 * event with value 5, and only KEY_NOTIFY_SHOW is reset.
	 */
	public static void reportNotifyShowTj(Context context) {
		int num = 0;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_NOTIFY_SETTING,
				Context.MODE_PRIVATE);
		num = sharedPreferences.getInt(KEY_NOTIFY_SHOW, 0);
		Log.i(TAG, "reportNotifyShowTj num:" + num);
		if (num > 0) {
			StatService.onEvent(context, "push", "getuishow", num);
			// The reset comes after the event call, so a count is only zeroed once it has been
			// handed to the stats service.
			sharedPreferences.edit().putInt(KEY_NOTIFY_SHOW, 0).commit();
		}

		num = sharedPreferences.getInt(KEY_REDPOT_SHOW, 0);
		Log.i(TAG, "reportNotifyShowTj numOfRedpot:" + num);
		if (num > 0) {
			StatService.onEvent(context, "push", "redpotshow", num);
			sharedPreferences.edit().putInt(KEY_REDPOT_SHOW, 0).commit();
		}
	}

	/**
	 * Same flow as reportNotifyShowTj, applied to the two click counters with the event names
	 * "getuiclick" and "redpotclick".
	 */
	public static void reportNotifyClickTj(Context context) {
		int num = 0;
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_NOTIFY_SETTING,
				Context.MODE_PRIVATE);
		num = sharedPreferences.getInt(KEY_NOTIFY_CLICK, 0);
		Log.i(TAG, "reportNotifyClickTj num:" + num);
		if (num > 0) {
			StatService.onEvent(context, "push", "getuiclick", num);
			sharedPreferences.edit().putInt(KEY_NOTIFY_CLICK, 0).commit();
		}

		num = sharedPreferences.getInt(KEY_REDPOT_CLICK, 0);
		Log.i(TAG, "reportNotifyClickTj numOfRedpot:" + num);
		if (num > 0) {
			StatService.onEvent(context, "push", "redpotclick", num);
			sharedPreferences.edit().putInt(KEY_REDPOT_CLICK, 0).commit();
		}
	}

	public static final int TYPE_NOTIFY_ALARM = 100;
	public static final int TYPE_REQUEST_ALARM = 101;
	public static final int TYPE_NOTIFY_CLICK = 102;
	public static final int TYPE_REDPOT_ALARM = 103;
	public static final int TYPE_REDPOT_CLICK = 104;

	/**
	 * Used both as JSON field names in popNotification and as extra names that NotifyClickReceiver
	 * reads back from the tap intent.
	 */
	public static final String key_action = "action";
	public static final String key_url = "url";
	public static final String key_dcsflag = "dcsflag";

	/**
	 * Actions are compared ignoring case. Both "webview" and "web" get the https prefix, but only
	 * "web" opens an external viewer when tapped.
	 */
	public static final String webviewKey = "webview";
	public static final String webKey = "web";
	public static final String xuetangKey = "xuetang";

	public static final String TAG = "NotifyPushUtil";

	/**
	 * info must be a JSON object string, and any missing field becomes an empty string through
	 * optString. Every exception, including malformed JSON, is swallowed, so nothing is posted and
	 * no show is counted.
	 */
	public static void popNotification(Context context, String info) {
		Log.i(TAG, "popNotification--->");

		try {
			JSONObject jsobj = new JSONObject(info);
			String url = jsobj.optString(key_url);
			String action = jsobj.optString(key_action);
			String title = jsobj.optString("title");
			String content = jsobj.optString("content");

			String urlNew = null;
			// web links without a scheme get https
			if (NotifyPushUtil.webviewKey.equalsIgnoreCase(action)
					|| NotifyPushUtil.webKey.equalsIgnoreCase(action)) {
				if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
					urlNew = "https://" + url;
				} else {
					urlNew = url;
				}
			} else {
				urlNew = url;
			}

			Intent intent = new Intent(context, NotifyClickReceiver.class);
			intent.putExtra(key_action, action);
			intent.putExtra(key_url, urlNew);
			// False sends the tap to the notify-click counter in NotifyClickReceiver rather than
			// the red-dot one.
			intent.putExtra("isRedpot", false);
			// Math.random() is in [0,1), so the id falls in 100..599. It is also the tap's request
			// code, so each notification keeps its own target; two ids can still match.
			int id = (int) (Math.random() * 500 + 100);
			// FLAG_UPDATE_CURRENT replaces the extras of any live pending intent with the same
			// request code. FLAG_IMMUTABLE stops holders of the pending intent from changing them.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(title)
					.setContentText(content)
					.setSmallIcon(R.drawable.app_icon)
					.setLargeIcon(
							BitmapFactory.decodeResource(context.getResources(),
									R.drawable.app_icon))
					.setDefaults(17).setContentIntent(pendingIntent);

			Notification notification = builder.build();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under an id that is already showing replaces that notification, so two draws
			// of the same id leave only the newer one visible.
			notificationManager.notify(id, notification);
			// Runs only after notify returns, because any earlier exception jumps to the catch and
			// skips the count.
			saveNotifyShowTj(context);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an intent for UnityPlayerActivity with FLAG_ACTIVITY_NEW_TASK, which an activity
	 * start from a receiver's non-activity context requires. The intent is created before the try,
	 * so the result is never null.
	 */
	public static Intent getIntent(Context context) {
		Intent intent = new Intent();
		try {
			intent.setClass(context, UnityPlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}

		return intent;
	}
}
