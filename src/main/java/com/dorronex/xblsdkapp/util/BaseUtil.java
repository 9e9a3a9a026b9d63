/*
 * Holds one static cache so that repeated getAndroidId calls skip the settings lookup.
 */
package com.dorronex.xblsdkapp.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class BaseUtil {

    private static String androidId;

    /**
     * The device's ANDROID_ID, read once and then kept for the process.
     */
    public static String getAndroidId(Context context) {
        // The check treats a null or empty cached value as unread, so if the settings provider
        // returns null it is asked again on the next call.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }
}
