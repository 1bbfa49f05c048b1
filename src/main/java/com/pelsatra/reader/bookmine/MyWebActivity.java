/*
 * Web page screen like MineWebActivity, but with a feedback icon on the right of the title bar.
 * The intent's url extra is read in initView, and initData loads it through getUrl, so initView
 * must have run first. Tapping the icon logs an event and opens the feedback list in a
 * MineWebActivity.
 */
package com.pelsatra.reader.bookmine;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.BaseWebActivity;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;

public class MyWebActivity extends BaseWebActivity {

    private String url;

    public static Intent newIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, MyWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getLayoutId() {
        // Uses the base layout unchanged.
        return super.getLayoutId();
    }

    @Override
    public void initData() {
        mRefreshWebView.loadUrl(getUrl());
    }

    @Override
    public String getUrl() {
        // Builds the address the same way as MineWebActivity: the app.host property, or a default
        // host, followed by the path from ApiClient.buildUrl.
        return System.getProperty("app.host", "https://app.books.example") + ApiClient.buildUrl(url, "");
    }

    @Override
    public void initView() {
        super.initView();
        this.url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        mTitleBar.setLeftImageViewOnClickListener(backListener);
        mTitleBar.setRightImageVisible(true);
        // The icon set here is the one whose click is wired to feedbackListener below.
        mTitleBar.setRightImageResource(R.drawable.ic_feed_back);
        mTitleBar.setMiddleText(title);
        mTitleBar.setLeftXVisible(true);
        mTitleBar.setLeftXViewOnClickListener(backListener);
        mRefreshWebView.setRefreshEnable(false);
        mTitleBar.setRightImageViewOnClickListener(feedbackListener);
    }

    private View.OnClickListener feedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogService.enqueue(new LogItem("1007", "2-102"));
            // The feedback list opens in MineWebActivity, which hides the right-hand icon, so the
            // chain ends there and does not open more feedback screens.
            MyWebActivity.this.startActivity(MineWebActivity.newIntent(MyWebActivity.this, "/index/feedback/mylist", "我的反馈"));
        }
    };
    /**
     * Shared by the left arrow and the left X, so both close the page the same way.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MyWebActivity.this.onBackPressed();
        }
    };
}
