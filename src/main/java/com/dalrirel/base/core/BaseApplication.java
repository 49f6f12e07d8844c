/*
 * Base application that publishes itself as a static instance in onCreate, then starts crash
 * reporting only in the main process. Subclasses supply the activity tracking.
 */
package com.dalrirel.base.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.dalrirel.base.config.Config;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public abstract class BaseApplication extends Application {

    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before isMainProcess runs, because that method reads instance.
        instance = this;
        if (isMainProcess()) {
            CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", Config.DEBUG_LOG);
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Scans the running processes for this pid. It returns false only when that entry's name
     * differs from the package name, and true when no entry matches.
     */
    public static boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE));
        int mypid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == mypid && !info.processName.equals(instance.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    public abstract Activity getLastActivity();

    public abstract void exitsAllActivity();

}
