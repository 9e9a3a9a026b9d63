package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the Honor Push SDK's client (a device push service). It answers on the calling
 * thread. After init, the push token is derived from the app's package and the device's id and
 * model; it keeps the number of token requests and the token it issued for tests to read.
 */
public class HonorPushClient {

    public static final int ERROR_NOT_INITIALIZED = 8001;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private Context context;
    private boolean notificationCenterOn = true;
    public int tokenRequests;
    public String token;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx, boolean autoInitToken) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (autoInitToken) {
            token = makeToken();
        }
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        tokenRequests++;
        if (context == null) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "push client not initialized");
            return;
        }
        if (token == null) {
            token = makeToken();
        }
        callback.onSuccess(token);
    }

    public void deletePushToken(HonorPushCallback<Void> callback) {
        if (context == null) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "push client not initialized");
            return;
        }
        token = null;
        callback.onSuccess(null);
    }

    public void getNotificationCenterStatus(HonorPushCallback<Boolean> callback) {
        callback.onSuccess(notificationCenterOn);
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        notificationCenterOn = true;
        callback.onSuccess(null);
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        notificationCenterOn = false;
        callback.onSuccess(null);
    }

    private String makeToken() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + "|" + androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
