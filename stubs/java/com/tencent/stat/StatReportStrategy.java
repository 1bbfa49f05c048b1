// Stand-in for Tencent MTA's StatReportStrategy: when collected statistics would be sent.
package com.tencent.stat;

public enum StatReportStrategy {
    APP_LAUNCH,
    PERIOD
}
