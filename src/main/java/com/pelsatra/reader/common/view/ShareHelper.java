/*
 * Offers a bottom sheet with one row per entry of PLATFORMS. Tapping a row sends the given UMWeb
 * page to that platform through Umeng's ShareAction. One static listener reports the outcome as a
 * success, error or info toast. The guard at the top stops the call before any sheet is built, so
 * no listener fires in that case.
 */
package com.pelsatra.reader.common.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a web page through Umeng: a bottom sheet offers WeChat friends or Moments, then the
 * page goes out with the chosen platform and the outcome is toasted. shareType tells where the
 * share comes from (0 a web page, 1 the book detail, 2 the reader) and id the book (0 for pages).
 */
public class ShareHelper {

    /**
     * Parallel arrays: the label at index i belongs to the platform at index i. Both must keep the
     * same length and order, and the sheet's row count comes from PLATFORMS alone.
     */
    private static final String[] PLATFORM_NAMES = {"微信好友", "微信朋友圈"};
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};

    public static void share(final Activity activity, final int shareType, final int id, final UMWeb web) {
        // A missing or finishing activity, or a missing page, ends the call before the sheet
        // exists.
        if (activity == null || activity.isFinishing() || web == null) {
            return;
        }
        new BottomSheet(activity).setAdapter(new BottomSheet.Adapter() {
            @Override
            public int getItemCount() {
                return PLATFORMS.length;
            }

            @Override
            public View getItemView(int position) {
                // Each row is built fresh as a plain centred TextView. The 14 dp of top and bottom
                // padding makes the tap area taller than the 17 sp text.
                TextView view = new TextView(activity);
                view.setTextColor(0xff403040);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, DisplayUtil.dp2px(14.0F), 0, DisplayUtil.dp2px(14.0F));
                view.setText(PLATFORM_NAMES[position]);
                return view;
            }

            @Override
            public void onItemClick(int position) {
                // position indexes PLATFORMS directly, so tapping row 1 shares the same page to
                // WEIXIN_CIRCLE.
                new ShareAction(activity)
                        .setPlatform(PLATFORMS[position])
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
            }
        }).show();
    }

    /**
     * Holds no per-share state, so the toast cannot tell which screen or book the share came from.
     */
    private static final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.show(ToastUtil.TYPE_SUCCESS, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.show(ToastUtil.TYPE_ERROR, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.show(ToastUtil.TYPE_INFO, "分享已取消");
        }
    };
}
