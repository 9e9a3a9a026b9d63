/*
 * Wraps HonorPushClient's asynchronous calls for fetching and deleting the push token and for
 * reading or toggling the notification center. Only getPushToken checks the device and the app
 * channel first, and the other calls go straight to the client. Every callback only logs or does
 * nothing, so no token, status or error ever reaches the caller. getIntentUri separately builds a
 * deep-link intent string.
 */
package com.dorronex.xblpy.push;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.dorronex.xblpy.util.LogUtil;
import com.dorronex.xblpy.util.Utils;

public class HonorPushHelper {

    public static void getPushToken(){

        LogUtil.i("XBLPY_BASE","HonorPushHelper getPushToken--->");

        // The token is requested only on an Honor device running an Honor or Honor pre channel;
        // anywhere else the method just logs and returns.
        if(Utils.isHonorDevice()) {

            if(Utils.isHonorChannel()||Utils.isHonorPreChannel()){
                HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                    @Override
                    public void onSuccess(String pushToken) {
                        // The token is only logged, not stored or passed on, and
                        // MyHonorMsgService.onNewToken ignores tokens as well.
                        LogUtil.i("XBLPY_BASE","HonorPushHelper getPushToken onSuccess--->pushToken:"+pushToken);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        LogUtil.i("XBLPY_BASE","HonorPushHelper getPushToken onFailure--->errorCode:"+errorCode+",errorString:"+errorString);
                    }
                });
            }


        }
    }

    public static void deletePushToken() {

        // The empty callback discards both result and error, so callers cannot tell whether
        // deletion happened.
        HonorPushClient.getInstance().deletePushToken(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
            }
        });
    }

    public static void getNotificationCenterStatus() {

        // Whether the notification center is open arrives in onSuccess but is dropped, so this
        // call has no visible result.
        HonorPushClient.getInstance().getNotificationCenterStatus(new HonorPushCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean open) {
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
            }
        });

    }


    public static void turnOnNotificationCenter() {

        HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
            }
        });
    }

    public static void turnOffNotificationCenter() {

        HonorPushClient.getInstance().turnOffNotificationCenter(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
            }
        });
    }


    /**
     * 构造跳转的Intent Uri
     */
    public static String getIntentUri() {
        int age = 180;

        // Builds an ACTION_VIEW intent on a pushscheme data URI with two extras and
        // FLAG_ACTIVITY_CLEAR_TOP. toUri with URI_INTENT_SCHEME then writes data, extras and flags
        // into one intent: string, which is logged and returned.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("pushscheme://com.honor.push/deeplink?");
        intent.setData(uri);

        // 通过putExtra传递参数
        intent.putExtra("name", "abc");
        // toUri writes each extra with a type prefix, so name is encoded as a string extra and age
        // as an int extra.
        intent.putExtra("age", age);

        // 设置intent的启动模式
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 得到Intent Uri字符串
        String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
        Log.d("intentUri", intentUri);
        return intentUri;
    }
}
