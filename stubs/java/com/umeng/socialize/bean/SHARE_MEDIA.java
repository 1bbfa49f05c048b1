// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms the app signs in / shares with (WeChat chat and moments).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
