/*
 * Combines pull-to-refresh, a web view and a progress bar inflated from one layout, forwarding
 * each call to the matching child. Loading, clients and the JavaScript bridge go to the XWebView;
 * enabling, listening for and ending the refresh go to the SmartRefreshLayout. Progress is pushed
 * in by the caller, typically from its WebChromeClient. Setters return this so configuration can
 * be chained.
 */
package com.pelsatra.reader.view.webview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelsatra.reader.R;

public class RefreshWebView extends FrameLayout {

    private SmartRefreshLayout refreshLayout;
    private XWebView webView;
    private ProgressBar progressBar;

    public RefreshWebView(@NonNull Context context) {
        this(context, null);
    }

    public RefreshWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the inflated children directly, so the ids below are
        // found in this view.
        LayoutInflater.from(context).inflate(R.layout.view_refresh_webview, this);

        refreshLayout = findViewById(R.id.RefreshLayout);
        webView = findViewById(R.id.WebView);
        progressBar = findViewById(R.id.ProgressBar);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public RefreshWebView setJsAndroid(JsAndroidBridge jsAndroid) {
        webView.setJsAndroid(jsAndroid);
        return this;
    }

    public void setRefreshEnable(boolean enable) {
        refreshLayout.setEnableRefresh(enable);
    }

    public RefreshWebView setOnRefreshListener(OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
        return this;
    }

    public RefreshWebView setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
        return this;
    }

    public RefreshWebView setWebChromeClient(WebChromeClient webChromeClient) {
        webView.setWebChromeClient(webChromeClient);
        return this;
    }

    /**
     * The bar stays visible below 100 and hides at 100: 40 shows it at 40%, 100 hides it.
     */
    public void setProgress(int newProgress) {
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
    }

    /**
     * Ends the refresh animation; the refresh listener's owner has to call it once reloading is
     * done, or the layout stays in the refreshing state.
     */
    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * True only while the layout is in the Refreshing state, so callers can tell whether a page
     * load came from a pull.
     */
    public boolean isRefreshing() {
        return refreshLayout.getState() == RefreshState.Refreshing;
    }

    public JsAndroidBridge getJsAndroid() {
        return webView.getJsAndroid();
    }

}
