package com.dorronex.xblpy.consistent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Handles taps on notifications posted by NotifyPushUtil.popNotification, counts the click, then
 * opens the target.
 */
public class NotifyClickReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(NotifyPushUtil.TAG, "getuiclick--->");
		String action = intent.getStringExtra(NotifyPushUtil.key_action);
		String url = intent.getStringExtra(NotifyPushUtil.key_url);
		String dcsflag = intent.getStringExtra(NotifyPushUtil.key_dcsflag);
		boolean isRedpot = intent.getBooleanExtra("isRedpot", false);

		Intent intent2 = null;

		// A "web" action opens the url in whichever app handles it; other actions start the main
		// activity with the same extras.
		if (NotifyPushUtil.webKey.equalsIgnoreCase(action)) {
			intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setData(Uri.parse(url));
		} else {
			Log.i(NotifyPushUtil.TAG, "getuiclick--->2");
			intent2 = NotifyPushUtil.getIntent(context);

			if (intent2 != null) {
				intent2.putExtra(NotifyPushUtil.key_action, action);
				intent2.putExtra(NotifyPushUtil.key_url, url);
				intent2.putExtra(NotifyPushUtil.key_dcsflag, dcsflag);
			}
		}

		// Counts the click locally; reportNotifyClickTj later uploads and clears the total.
		if (isRedpot) {
			NotifyPushUtil.saveRedpotClickTj(context);
		} else {
			NotifyPushUtil.saveNotifyClickTj(context);
		}
		context.startActivity(intent2);
	}

}
