package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK's configuration entry point. Nothing is sent anywhere: it keeps
 * the key, channel and consent it was given so the app's start-up can be checked.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static boolean preInitDone;
    public static boolean policyGranted;
    public static boolean initDone;
    public static int deviceType;

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        preInitDone = true;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    /** Full start-up takes effect only after consent was submitted, as the library requires. */
    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        // pushSecret is ignored in this stub, while Umeng passes it to its push service.
        appKey = key;
        channel = channelName;
        deviceType = type;
        initDone = policyGranted;
    }
}
