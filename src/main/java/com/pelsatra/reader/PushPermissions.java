/*
 * Defines the custom permission strings for two push-message broadcasts, both prefixed with the
 * app's package name.
 */
package com.pelsatra.reader;

/**
 * 注册 推送 广播的权限
 */

public final class PushPermissions {

    /**
     * 推送权限设置处
     *
     */
    public static final class PushPermissionNames {

        public static final String JPUSH_MESSAGE_PERMISSION = "com.pelsatra.reader.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.pelsatra.reader.permission.MIPUSH_RECEIVE";

    }


}
