/*
 * Configures a WebView once in its constructor and keeps at most one JsAndroidBridge exposed to
 * page scripts under JsAndroidBridge.INTERFACE_NAME, swapping it through setJsAndroid.
 */
package com.pelsatra.reader.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the app's pages: JavaScript and DOM storage on, links open inside, and the page's
 * "JsAndroid" object is the JsAndroidBridge given to setJsAndroid.
 */
public class XWebView extends WebView {

    private JsAndroidBridge jsAndroid;

    public XWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays pages out at their declared width and zooms out
        // to fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient());
    }

    @SuppressLint("JavascriptInterface")
    public void setJsAndroid(JsAndroidBridge jsAndroid) {
        if (this.jsAndroid != null) {
            // The old bridge is removed first, so only the new one answers under that name;
            // passing null only removes it.
            removeJavascriptInterface(JsAndroidBridge.INTERFACE_NAME);
        }
        this.jsAndroid = jsAndroid;
        if (jsAndroid != null) {
            addJavascriptInterface(jsAndroid, JsAndroidBridge.INTERFACE_NAME);
        }
    }

    public JsAndroidBridge getJsAndroid() {
        return jsAndroid;
    }
}
