package com.dorronex.xbl;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

public class BaseApplication extends Application {

    /** True in the package's main process, where the SDKs are started. */
    public boolean isMainProcess;

    @Override
    public void onCreate() {
        super.onCreate();
        isMainProcess = getPackageName().equals(getCurrentProcessName());
    }

    private String getCurrentProcessName() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
