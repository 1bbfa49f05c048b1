/*
 * Shows the server's end-user service agreement page in the base web activity, with a back button,
 * no right-hand icon and pull-to-refresh turned off.
 */
package com.pelsatra.reader.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.BaseWebActivity;

//最终用户服务协议
public class ServiceTermsActivity extends BaseWebActivity {

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ServiceTermsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initData() {
        super.initData();
        // Runs after super.initData, which must have created mTitleBar and mRefreshWebView.
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mRefreshWebView.setRefreshEnable(false);
    }

    @Override
    public String getUrl() {
        // Host plus the path built by buildUrl with an empty parameter string.
        return ApiClient.getHost() + ApiClient.buildUrl("/sc/system/fuwuinfo", "");
    }

    @Override
    public void refreshData() {
        // Each call reloads the same URL, so a retry shows the page again from the start.
        mRefreshWebView.loadUrl(getUrl());
    }
}
