// Stand-in for Tencent MTA's StatConfig: keeps the statistics settings it is told; nothing is ever sent.
package com.tencent.stat;

public class StatConfig {

    private static String installChannel;
    private static int numEventsCachedInMemory = 30;
    private static int flushDBSpaceMS = 10000;
    private static boolean debugEnable;
    private static boolean autoExceptionCaught = true;
    private static StatReportStrategy statSendStrategy = StatReportStrategy.APP_LAUNCH;
    private static int sendPeriodMinutes = 1440;
    private static boolean enableSmartReporting = true;

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static void setNumEventsCachedInMemory(int count) {
        numEventsCachedInMemory = count;
    }

    public static void setFlushDBSpaceMS(int ms) {
        flushDBSpaceMS = ms;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setAutoExceptionCaught(boolean caught) {
        autoExceptionCaught = caught;
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
        statSendStrategy = strategy;
    }

    public static void setSendPeriodMinutes(int minutes) {
        sendPeriodMinutes = minutes;
    }

    public static void setEnableSmartReporting(boolean enable) {
        enableSmartReporting = enable;
    }
}
