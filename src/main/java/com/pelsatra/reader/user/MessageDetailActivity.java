/*
 * Shows one message in a web view. createIntent stores the index and path extras, initData reads
 * them back, and getUrl prefixes index to ApiClient.buildUrl(path, "").
 */
package com.pelsatra.reader.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.BaseWebActivity;

/**
 * 消息详情页
 */
public class MessageDetailActivity extends BaseWebActivity {

    public static Intent createIntent(Context context, String index, String path) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("path", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void initView() {
        // The base setup runs first, then the title bar and web view are adjusted.
        super.initView();

        mTitleBar.setMiddleText("消息详情");
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        // Pull-to-refresh is turned off, so the page loads only once, in initData.
        mRefreshWebView.setRefreshEnable(false);
    }

    @Override
    public void initData() {
        index = getIntent().getStringExtra("index");
        path = getIntent().getStringExtra("path");
        // index and path must be read before this call, because getUrl builds the URL from them.
        mRefreshWebView.loadUrl(getUrl());
    }

    private String index;
    private String path;

    @Override
    public String getUrl() {
        return index + ApiClient.buildUrl(path, "");
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
}
