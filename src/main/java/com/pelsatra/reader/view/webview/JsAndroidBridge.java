/*
 * Lets scripts in a web page drive native screens: refreshing the balance, opening recharge, VIP
 * or login screens, sharing a page, opening a web page, an external link or a book. Methods that
 * read their argument first decode it from Base64, parse it as JSON through JsonUtil, and read
 * fields by short keys. Every screen is started from the single Activity given at construction.
 * Sharing is the only step posted to the main thread, since JavascriptInterface calls arrive on a
 * WebView background thread.
 */
package com.pelsatra.reader.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.pelsatra.reader.WebActivity;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.bookmine.VipCenterActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.view.ShareHelper;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.user.CoinRechargeActivity;
import com.pelsatra.reader.util.JsonUtil;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONObject;

public class JsAndroidBridge {

    /**
     * Name under which the bridge is exposed to page scripts.
     */
    public static final String INTERFACE_NAME = "JsAndroid";

    /**
     * Used as the Context for every Intent and share image, and as the launcher of every screen.
     */
    private Activity activity;

    public JsAndroidBridge(Activity activity) {
        this.activity = activity;
    }


    /*
     * ================================================================================
     * 常用方法
     * ================================================================================
     */
    @JavascriptInterface
    public void refreshMoney() {
        // 去更新金额
        GlobalApp.getInstance().refreshBalance();
    }

    @JavascriptInterface
    public void getRecharge(String s) {
        // 跳转充值页面
        activity.startActivity(CoinRechargeActivity.newIntent(activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @JavascriptInterface
    public void getRechargeVip(String s) {
        // 跳转充值vip页面
        activity.startActivity(VipCenterActivity.createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Keys read are st (share type), su (page link), title, desc and image (thumbnail).
     */
    @JavascriptInterface
    public void getShareUrl(String s) {
        // 分享网页
        JSONObject json = JsonUtil.parse(new String(Base64.decode(s, Base64.DEFAULT)));
        final int shareType = JsonUtil.getInt(json, "st");
        String shareUrl = JsonUtil.getString(json, "su");
        String title = JsonUtil.getString(json, "title");
        String desc = JsonUtil.getString(json, "desc");
        String image = JsonUtil.getString(json, "image");
        final UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);
        web.setDescription(desc);
        web.setThumb(new UMImage(activity, image));
        // ShareHelper does UI work, so it is posted to the main looper rather than run on the
        // JavaScript thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShareHelper.share(activity, shareType, 0, web);
            }
        });

    }

    @JavascriptInterface
    public void getLoginUrl(String s) {
        // 跳转登录界面
        GlobalApp.getInstance().toLogin( true );
    }

    @JavascriptInterface
    public void getPageUrl(String s) {
        // 跳转页面
        JSONObject json = JsonUtil.parse(new String(Base64.decode(s, Base64.DEFAULT)));
        // Selects the target: 1 opens coin recharge, 2 opens the VIP center, any other value opens
        // WebActivity with the fields below.
        int recharge = JsonUtil.getInt(json, "recharge");
        String url = JsonUtil.getString(json, "ht");
        String pageTitle = JsonUtil.getString(json, "path");
        // These flags use different encodings: ps 0 means portrait, is 1 means fullscreen, ifreash
        // 0 means show refresh. For example {"ps":0,"is":1,"ifreash":1} gives portrait, fullscreen
        // and no refresh.
        boolean portrait = JsonUtil.getInt(json, "ps") == 0;
        boolean fullscreen = JsonUtil.getInt(json, "is") == 1;
        boolean showRefresh = JsonUtil.getInt(json, "ifreash") == 0;
        int shareType = JsonUtil.getInt(json, "st");
        String shareUrl = JsonUtil.getString(json, "su");
        String title = JsonUtil.getString(json, "title");
        String desc = JsonUtil.getString(json, "desc");
        String image = JsonUtil.getString(json, "image");
        if (recharge == 1) {
            // 跳转充值页面
            activity.startActivity(CoinRechargeActivity.newIntent(activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (recharge == 2) {
            // 跳转vip充值页面
            activity.startActivity(VipCenterActivity.createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // 跳转到WebActivity
            activity.startActivity(WebActivity.createIntent(activity, url, pageTitle, portrait, fullscreen, showRefresh, shareType, shareUrl, title, desc, image).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @JavascriptInterface
    public void getAdUrl(String s) {
        // 跳转广告页面
        JSONObject json = JsonUtil.parse(new String(Base64.decode(s, Base64.DEFAULT)));
        // The link goes out as ACTION_VIEW, so whichever installed app handles it opens it;
        // SINGLE_TOP reuses that activity if it is already on top.
        String url = JsonUtil.getString(json, "url");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void getArticleInfo(String s) {
        // 跳转文章信息
        JSONObject json = JsonUtil.parse(new String(Base64.decode(s, Base64.DEFAULT)));
        int wid = JsonUtil.getInt(json, "wid");
        String recId = JsonUtil.getString(json, "rec_id");
        int readFlag = JsonUtil.getInt(json, "readflag");
        // readflag 0 shows the book detail page; any other value opens the reader directly at a
        // chapter.
        if (readFlag == 0) {
            Book book = new Book();
            book.id = wid;
            book.recId = recId;
            activity.startActivity(BookDetailActivity.createIntent(activity, book));
        } else {
            Book book = new Book();
            book.id = wid;
            book.recId = recId;
            int indexId = JsonUtil.getInt(json, "cid_index");
            // Lowers cid_index by one and clamps it at zero: 5 gives lastOrder 4, while 0 or 1
            // both give 0.
            book.lastOrder = Math.max(indexId - 1, 0);
            activity.startActivity(ReadActivity.createIntent(activity, book).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

}
