/*
 * Launches a landscape variant of the popularize screen by subclassing PopularizeActivity, passing
 * launch parameters as intent extras and raising a shared static landscape flag on creation.
 */
package com.dorronex.xblsdkapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorronex.xblsdkapp.util.PopularizeConst;

public class PopularizeHActivity extends PopularizeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static and is set only after super.onCreate returns, so code running inside
        // super.onCreate still sees its earlier value; nothing here resets it.
        PopularizeConst.isLandscapeScreen = true;
    }

    public static void start(Context context, int uid, String appFlag, String sdPath) {
        context.startActivity(new Intent(context, PopularizeHActivity.class)
                .putExtra("key_uid", uid)
                .putExtra("key_appFlag", appFlag)
                .putExtra("key_sdPath", sdPath)
        );
    }
    /**
     * Sends no "key_appFlag" extra, so the receiver finds it absent.
     */
    public static void start(Context context,int uid,String sdPath){
        context.startActivity(new Intent(context,PopularizeHActivity.class)
                .putExtra("key_uid", uid)
                .putExtra("key_sdPath", sdPath)
        );
    }

    /**
     * Passes only the builder's start URL; no uid or path extras are sent.
     */
    public static void start(Context context, Builder builder){
        context.startActivity(new Intent(context, PopularizeHActivity.class)
                .putExtra("key_starturl",builder.startUrl));
    }
}
