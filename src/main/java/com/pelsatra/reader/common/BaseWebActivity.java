/*
 * Sets up a web page screen. The base hook finds the RefreshWebView in activity_base_web, and
 * initView wires the JavaScript bridge, the pull-to-refresh reload, the progress bar and the page
 * title into it. The listeners share that one view: a reload it starts is closed by the page
 * client, and progress and title come from the chrome client.
 */
package com.pelsatra.reader.common;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsatra.reader.R;
import com.pelsatra.reader.view.webview.JsAndroidBridge;
import com.pelsatra.reader.view.webview.RefreshWebView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Base of the web page screens: title bar over a RefreshWebView (activity_base_web). The page
 * gets the "JsAndroid" bridge, pull-to-refresh reloads it, the progress bar follows the load and
 * the page title fills an empty title bar. The subclass loads getUrl() itself.
 */
public abstract class BaseWebActivity extends BaseActivity {

    protected RefreshWebView mRefreshWebView;

    /** The address of the page. */
    public abstract String getUrl();

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_web;
    }

    @Override
    void onBaseViewsBound() {
        super.onBaseViewsBound();
        // initView uses this field without a null check, so the layout must contain
        // R.id.RefreshWebView.
        mRefreshWebView = findViewById(R.id.RefreshWebView);
    }

    @Override
    public void initView() {
        mRefreshWebView.setJsAndroid(new JsAndroidBridge(this));
        mRefreshWebView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The refresh indicator is not closed here but in onPageFinished below, once the
                // reloaded page is done.
                mRefreshWebView.reload();
            }
        });
        mRefreshWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Resets the bar at every page start, reloads included, so the last page's 100
                // does not linger.
                mRefreshWebView.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a load started by pulling has a refresh to finish; ordinary navigation
                // skips the call.
                if (mRefreshWebView.isRefreshing()) {
                    mRefreshWebView.finishRefresh();
                }
            }
        });
        mRefreshWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mRefreshWebView.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is written only while the bar is still empty, so a title set by the
                // subclass wins and the first usable page title sticks. Titles beginning with
                // http, which look like addresses, are skipped.
                if (mTitleBar != null && TextUtils.isEmpty(mTitleBar.getMiddleTextView().getText())
                        && !TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    mTitleBar.setMiddleText(title);
                }
            }
        });
    }
}
