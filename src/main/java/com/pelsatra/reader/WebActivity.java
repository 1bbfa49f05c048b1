/*
 * Shows a web page in the base web activity and, when asked, a share button. Callers build the
 * intent with createIntent or createNewTaskIntent, from separate values or from a Recommend.
 * initData reads the extras back into fields, switches page refresh and the share icon, and loads
 * index joined with ApiClient.buildUrl(path, ""). A share click sends a UMWeb through ShareHelper,
 * with fallbacks for an empty title, description or image. onActivityResult reloads the page when
 * sharefresh was set, then passes the result on to the share SDK.
 */
package com.pelsatra.reader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.AdTrackerContract;
import com.pelsatra.reader.common.BaseWebActivity;
import com.pelsatra.reader.common.view.ShareHelper;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.LogUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class WebActivity extends BaseWebActivity {

    private String shareUrl;

    private String shareTitle;

    private String shareDesc;

    private String shareImg;

    private boolean shareRefresh;

    private int shareType;

    private String index;

    private String path;



    /**
     * Each argument is stored under an extra of the same name, and initData reads it back by that
     * name. NEW_TASK lets a non-activity context start the screen, and CLEAR_TOP removes
     * activities above an existing instance in the task.
     */
    public static Intent createIntent(Context context, String index, String path, boolean pagefresh, boolean share, boolean sharefresh, int shareType,
                                      String shareUrl, String shareTitle, String shareDesc, String shareImg) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("path", path);
        intent.putExtra("pagefresh", pagefresh);
        intent.putExtra("share", share);
        intent.putExtra("sharefresh", sharefresh);
        intent.putExtra("shareType", shareType);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("shareDesc", shareDesc);
        intent.putExtra("shareImg", shareImg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createIntent(Context context, Recommend recommend) {
        return createIntent(context, recommend.index, recommend.path, recommend.pagefresh, recommend.share,
                recommend.sharefresh, recommend.shareType, recommend.shareUrl, recommend.shareTitle,
                recommend.shareDesc, recommend.shareImg);
    }

    public static Intent createNewTaskIntent(Context context, String index, String path, boolean pagefresh, boolean share, boolean sharefresh, int shareType,
                                             String shareUrl, String shareTitle, String shareDesc, String shareImg) {
        // createIntent already sets FLAG_ACTIVITY_NEW_TASK, so this extra addFlags call leaves the
        // flags unchanged.
        return createIntent(context, index, path, pagefresh, share, sharefresh, shareType, shareUrl, shareTitle,
                shareDesc, shareImg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent createNewTaskIntent(Context context, Recommend recommend) {
        // Returns the same intent as createIntent, which already carries NEW_TASK.
        return createIntent(context, recommend);
    }

    @Override
    public String getUrl() {
        // Plain string concatenation, so a null index gives a URL that starts with "null".
        return index + ApiClient.buildUrl(path, "");
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //分享逻辑实现
            UMWeb shareMedia = new UMWeb(shareUrl);
            // TextUtils.isEmpty treats null and "" alike, so a missing title falls back to the app
            // name. The description and the thumbnail below follow the same rule.
            shareMedia.setTitle(TextUtils.isEmpty(shareTitle) ? getString(R.string.app_name) : shareTitle);
            // 设置描述
            shareMedia.setDescription(TextUtils.isEmpty(shareDesc) ? AdTrackerContract.DEFAULT_SHARE_DESC : shareDesc);
            if(TextUtils.isEmpty(shareImg)) {
                //默认图片
                shareMedia.setThumb(new UMImage(mContext, R.mipmap.ic_launcher));
            }else {
                shareMedia.setThumb(new UMImage(mContext,shareImg));
            }
            ShareHelper.share(WebActivity.this, shareType, 0, shareMedia);
        }
    };

    @Override
    public void initView() {
        super.initView();
        mTitleBar.setRightImageResource(R.drawable.common_share);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);
        mTitleBar.setRightImageViewOnClickListener(shareClickListener);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        index = intent.getStringExtra("index");
        path = intent.getStringExtra("path");
        // Refresh defaults to on and sharing to off when the extras are absent.
        boolean pagefresh = intent.getBooleanExtra("pagefresh", true);
        //是否展示分享按钮
        boolean share = intent.getBooleanExtra("share",false);

        // The share fields are read only when sharing is on. Otherwise shareRefresh stays false
        // and shareType stays 0, so onActivityResult never reloads the page.
        if(share) {
            shareRefresh = intent.getBooleanExtra("sharefresh", true);
            shareType = intent.getIntExtra("shareType", 0);
            shareUrl = intent.getStringExtra("shareUrl");
            shareTitle = intent.getStringExtra("shareTitle");
            shareDesc = intent.getStringExtra("shareDesc");
            shareImg = intent.getStringExtra("shareImg");

        }
        // The share icon appears only when the share extra is true, so the share listener set in
        // initView can only fire in that case.
        mTitleBar.getRightImageView().setVisibility(share ? View.VISIBLE : View.GONE);
        mRefreshWebView.setRefreshEnable(pagefresh);
        mRefreshWebView.loadUrl(getUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the page after any result, sharing or not, when sharefresh was requested.
        if(shareRefresh) {
            mRefreshWebView.loadUrl(getUrl());
        }
        // An exception from the share SDK is only logged, so the reload above is not undone.
        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
    }
}
