// Stand-in for the Umeng share SDK's UMShareConfig: whether fetching the user info authorises again each time.
package com.umeng.socialize;

public class UMShareConfig {

    boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
