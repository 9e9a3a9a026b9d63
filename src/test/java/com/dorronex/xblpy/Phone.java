/*
 * Helpers that play the phone's side in Robolectric tests. installWeChat registers a WeChat
 * package in the shadow package manager. weChatAnswers delivers a WeChat reply through the OpenSDK
 * channel and builds the entry activity that receives it. await polls a condition while both real
 * time and the main looper's clock move forward.
 */
package com.dorronex.xblpy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What tests do as the phone: install WeChat, let the app's worker threads and main looper run. */
public final class Phone {

    /** Installs WeChat with the signature and SDK metadata that the WeChat OpenSDK checks. */
    public static void installWeChat() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The signature is read by reflection from the OpenSDK's own WX_APP_SIGNATURE field, so
        // the installed package carries exactly the value the SDK compares against.
        wx.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.OrderUI");
        // Installing through the shadow makes the package visible to later lookups on the
        // application's package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** WeChat sends its answer (a bundle) to the app's entry activity over the SDK's channel; returns that activity. */
    public static <T extends Activity> T weChatAnswers(Bundle bundle, Class<T> entry) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // send only starts an activity. That activity is read back from the application's
        // started-activity queue and built by hand with create(), so it is created but never
        // resumed.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The token extra is added before create(), so the entry activity's onCreate already sees
        // it.
        return Robolectric.buildActivity(entry, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")).create().get();
    }

    /** Waits up to 5 s of real time for ok, advancing the main looper beside the worker threads. */
    public static void await(BooleanSupplier ok) throws InterruptedException {
        // ok is checked before each round, so a condition that is already true returns at once.
        // Each round sleeps 20 ms of wall time and idles 50 ms of looper time, so 250 rounds give
        // 5 s real time and 12.5 s of looper clock before the assertion fails.
        for (int i = 0; !ok.getAsBoolean(); i++) {
            assertTrue("timed out", i < 250);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
