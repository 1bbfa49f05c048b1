/*
 * Shows a web page inside the app, with the title bar set up for back navigation and
 * pull-to-refresh turned off. The caller passes a path and a title through newIntent. initView
 * reads them into the url field and the title bar, and initData then loads getUrl(), so initView
 * must have run before initData.
 */
package com.pelsatra.reader.bookmine;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.BaseWebActivity;

public class MineWebActivity extends BaseWebActivity {

    private String url;

    /**
     * The extras set here are read back by initView. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start this screen.
     */
    public static Intent newIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, MineWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initData() {
        mRefreshWebView.loadUrl(getUrl());
    }

    @Override
    public void initView() {
        super.initView();
        this.url = this.getIntent().getStringExtra("url");
        String title = this.getIntent().getStringExtra("title");
        this.mTitleBar.setLeftImageViewOnClickListener(this.backListener);
        // No right-hand button here, unlike MyWebActivity, which shows a feedback icon in that
        // place.
        this.mTitleBar.setRightImageVisible(false);
        this.mTitleBar.setMiddleText(title);
        this.mTitleBar.setLeftXVisible(true);
        this.mTitleBar.setLeftXViewOnClickListener(this.backListener);
        this.mRefreshWebView.setRefreshEnable(false);
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MineWebActivity.this.onBackPressed();
        }
    };

    @Override
    public String getUrl() {
        // The host comes from the app.host system property, with a built-in default when it is
        // unset. The path from the intent is passed through ApiClient.buildUrl with an empty
        // second argument.
        return System.getProperty("app.host", "https://app.books.example") + ApiClient.buildUrl(url, "");
    }
}
