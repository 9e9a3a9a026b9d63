/*
 * Handles taps on notifications posted by popNotification: it reads the action, url, flag and
 * red-dot marker extras, picks a target, counts the click, and then starts the target. A "web"
 * action opens the url in an external viewer. Any other action reopens the app's main activity
 * with the same extras, and the click count is stored in shared preferences for later reporting.
 */
package com.dorronex.xblpy.consistent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class NotifyClickReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(NotifyPushUtil.TAG, "getuiclick--->");
		String action = intent.getStringExtra(NotifyPushUtil.key_action);
		String url = intent.getStringExtra(NotifyPushUtil.key_url);
		String dcsflag = intent.getStringExtra(NotifyPushUtil.key_dcsflag);
		boolean isRedpot = intent.getBooleanExtra("isRedpot", false);

		Intent targetIntent = null;

		// The match ignores case. "webview" and every other action take the else branch and go
		// back into the app.
		if (NotifyPushUtil.webKey.equalsIgnoreCase(action)) {
			targetIntent = new Intent(Intent.ACTION_VIEW);
			targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			targetIntent.setData(Uri.parse(url));
		} else {
			Log.i(NotifyPushUtil.TAG, "getuiclick--->2");
			targetIntent = NotifyPushUtil.getIntent(context);

			if (targetIntent != null) {
				targetIntent.putExtra(NotifyPushUtil.key_action, action);
				targetIntent.putExtra(NotifyPushUtil.key_url, url);
				targetIntent.putExtra(NotifyPushUtil.key_dcsflag, dcsflag);
			}
		}

		// A missing extra reads as false, so taps from popNotification, which sets it to false,
		// count under KEY_NOTIFY_CLICK.
		if (isRedpot) {
			NotifyPushUtil.saveRedpotClickTj(context);
		} else {
			NotifyPushUtil.saveNotifyClickTj(context);
		}
		context.startActivity(targetIntent);
	}

}
