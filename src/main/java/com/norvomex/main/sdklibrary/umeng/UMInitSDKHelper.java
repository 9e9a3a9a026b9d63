/*
 * Wraps the Umeng analytics SDK. preInit and init register the app with UMPushConstants.APP_KEY
 * and a channel string from XblsdkBase.initChannel. sendEvent forwards a custom event through
 * MobclickAgent, and getMetaValue reads one string from the manifest metadata. The class keeps no
 * state, and SdkConst names it for reflective lookup.
 */
package com.norvomex.main.sdklibrary.umeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.dorronex.xbl.core.XblsdkBase;

import java.util.Map;

public class UMInitSDKHelper {

    public static String getChannelName(Context context) {
        return XblsdkBase.initChannel(context);
    }

    public static void preInit(Context context) {
        String channelName = getChannelName(context);
        // A null or empty channel falls back to "xbl_other" here and in init below.
        UMConfigure.preInit(context, UMPushConstants.APP_KEY, TextUtils.isEmpty(channelName) ? "xbl_other" : channelName);
    }

    public static void init(Context context) {
        // Reports the policy grant as true before UMConfigure.init, every time init runs.
        UMConfigure.submitPolicyGrantResult(context, true);
        String channelName = getChannelName(context);
        UMConfigure.init(context, UMPushConstants.APP_KEY, TextUtils.isEmpty(channelName) ? "xbl_other" : channelName, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void sendEvent(Context context, String eventId, Map<String, Object> eventObjectMap) {
        // A null eventObjectMap throws here, before the event is sent.
        Log.i("UMInitSDKHelper", "sendEvent eventId=" + eventId + ",data=" + eventObjectMap.toString());
        MobclickAgent.onEventObject(context, eventId, eventObjectMap);
    }

    public static String getMetaValue(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String metaValue = null;
        try {
            // Any failure in the lookup is swallowed and yields null. Bundle.getString also
            // returns null when the value under key is not a String, for example a meta-data value
            // written as a number.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo != null ? appInfo.metaData : null;
            if (metaData != null) {
                metaValue = metaData.getString(key);
            }
        } catch (Exception e) {
        }
        return metaValue;
    }
}
