/*
 * Uses reflection to reset the static fields named below, in Glide's ViewTarget, LocalBroadcast,
 * FileProvider, the WeChat helpers and MiGameSdk. It then empties the channel and runs
 * XblsdkBase.initChannel on MyApplication.INSTANCE, sets the camera and record prompt flags back
 * to -1 and empties UnityPlayer.messages. Tests call start before building an activity.
 */
package com.dorronex.xblpy;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.ViewTarget;
import com.dorronex.xbl.core.XblsdkBase;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xbl.util.BaseUtils;
import com.dorronex.xbl.util.LocalBroadcast;
import com.dorronex.xblpy.util.AppConst;
import com.dorronex.xblpy.util.LogReport;
import com.dorronex.xblpy.util.WxUtil;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiGameSdk;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new Application but keeps the classes, and so their statics, of
 * earlier tests. A phone starts a new process: this clears what a new process would not have.
 */
public final class NewProcess {

    public static void start() {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(LocalBroadcast.class, "instance", null);
        // The FileProvider cache is fetched as a Map and emptied in place rather than replaced.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(BaseUtils.class, "wxapi", null);
        ReflectionHelpers.setStaticField(BaseUtils.class, "deviceManufacturer", "");
        ReflectionHelpers.setStaticField(WxUtil.class, "wxapi", null);
        ReflectionHelpers.setStaticField(MiGameSdk.class, "application", null);
        // Emptied before initChannel so the channel is set up afresh. Tests that need another
        // channel set it after start.
        BaseConst.BaiduMobAd_CHANNEL = "";
        XblsdkBase.initChannel(MyApplication.INSTANCE);
        ReflectionHelpers.setStaticField(LogReport.class, "statAppSuccess", false);
        AppConst.applyCameraShouldShow = -1;
        AppConst.applyRecordShouldShow = -1;
        UnityPlayer.messages.clear();
    }
}
