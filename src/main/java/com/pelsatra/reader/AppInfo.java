/*
 * Holds compile-time build constants: the package name, release build type, channel, version code
 * 162 and name 1.6.2, feature switches and key strings. SplashActivity compares VERSION_CODE with
 * the stored ver_code to detect an upgrade, and passes the two WeChat values to the share setup.
 */
package com.pelsatra.reader;

public final class AppInfo {
    public static final String PACKAGE_NAME = "com.pelsatra.reader";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";

    public static final String CHANNEL = "xhmfxs";
    /**
     * As a static final int this is a compile-time constant, so Java copies it into callers such
     * as initSdks; those callers must be recompiled after a change.
     */
    public static final int VERSION_CODE = 162;
    public static final String VERSION_NAME = "1.6.2";

    public static final String UI_VERSION = "v1.0";
    public static final int SERVER_TYPE = 10;
    public static final String BUILD_INFO = "-星火免费小说-new-162-origin/develop-bb26a829c13ab2525e9f985e6d0b6b7b4873e07e-#2";

    public static final String API_SECRET = "YOUR_API_SECRET";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";


    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String PARTNER_ID = "YOUR_PARTNER_ID";

    public static final boolean ENABLED = true;
    public static final int MODE = 0;
    public static final boolean IS_TEST = false;
    public static final boolean IS_DEBUG_LOG = false;
    public static final boolean IS_BETA = false;
    public static final int CHANNEL_TYPE = 0;

    public static final String APP_KEY = "YOUR_APP_KEY";
}
