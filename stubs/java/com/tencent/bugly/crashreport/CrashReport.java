// Stand-in for Tencent Bugly's CrashReport, a crash-report service: nothing is uploaded, an uncaught crash is written to the log and then handed on to the handler that was there before.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static boolean sInstalled;

    public static synchronized void initCrashReport(Context context, String appId, final boolean isDebug) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        final String packageName = context.getPackageName();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, packageName + " crashed in thread " + t.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
        if (isDebug) {
            Log.d(TAG, "crash reporting on for " + packageName + ", app id " + appId);
        }
    }
}
