/*
 * Inherits all callback handling from the Umeng WXCallbackActivity and additionally requests a
 * window with no title bar.
 */
package com.pelsatra.reader.wxapi;

import android.os.Bundle;
import android.view.Window;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
