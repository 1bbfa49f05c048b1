/*
 * Shows an about screen whose title bar's left icon acts as back, whose label shows the app
 * version name, and whose two entries open the service terms and privacy policy screens. The title
 * bar, context and loading helpers used here come from the base activity.
 */
package com.pelsatra.reader.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelsatra.reader.AppInfo;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity;

import java.util.Locale;

public class AboutUsActivity extends BaseActivity {

    @BindView(R.id.version)
    TextView mVersion;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    /**
     * The flags clear any activities above an existing instance of this screen and allow starting
     * it from a non-activity context.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }



    @Override
    public void initTitleBar() {
        // Both flags are false, since the screen fetches no remote data.
        showLoading(false, false);
        mTitleBar.setMiddleText("关于我们");
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);
    }

    @Override
    public void initData() {
        // The version name is put into the "版本%s" template, so a version name of 1.2.0 shows as
        // 版本1.2.0.
        String versionText = String.format(Locale.getDefault(),"版本%s", AppInfo.VERSION_NAME);
        mVersion.setText(versionText);
    }

    @OnClick(R.id.service_terms)
    public void readService(){
        startActivity(ServiceTermsActivity.newIntent(mContext));
    }

    @OnClick(R.id.service_priate)
    public void privateRule(){
        startActivity(PrivatePolicyActivity.newIntent(mContext));
    }

}
