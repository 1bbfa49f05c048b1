// Stand-in for Tencent MTA's StatCrashReporter: keeps the crash-report switches it is told; reports nothing.
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {

    private static StatCrashReporter instance;

    private boolean enableInstantReporting;
    private boolean javaCrashHandlerStatus;
    private boolean jniNativeCrashStatus;

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        if (instance == null) {
            instance = new StatCrashReporter();
        }
        return instance;
    }

    public void setEnableInstantReporting(boolean enable) {
        enableInstantReporting = enable;
    }

    public void setJavaCrashHandlerStatus(boolean enable) {
        javaCrashHandlerStatus = enable;
    }

    public void setJniNativeCrashStatus(boolean enable) {
        jniNativeCrashStatus = enable;
    }
}
