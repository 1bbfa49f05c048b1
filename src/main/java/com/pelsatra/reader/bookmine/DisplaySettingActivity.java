/*
 * A settings screen with a night mode checkbox and a row that leads to ad removal. initView sets
 * up the title bar, gets the SessionHelper instance, calls start() on it and shows the stored
 * night mode in the checkbox. Clicks on both views reach onViewClicked, which tells them apart by
 * view id.
 */
package com.pelsatra.reader.bookmine;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.read.view.ReadSettings;
import com.pelsatra.reader.view.SessionHelper;

public class DisplaySettingActivity extends BaseActivity {

    @BindView(R.id.checkBox)
    RadiusCheckBox checkBox;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Obtained and started in initView, and started again after each night mode change.
     */
    private SessionHelper nightMask;

    @Override
    public int getLayoutId() {
        return R.layout.activity_display_setting;
    }

    @Override
    public void initView() {
        super.initView();
        mTitleBar.setMiddleText("显示设置");
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);

        nightMask = SessionHelper.getInstance(this);
        nightMask.start();
        checkBox.setChecked(ReadSettings.isNightMode());
    }

    /**
     * Nothing to load; the screen's state comes from ReadSettings in initView.
     */
    @Override
    public void initData() {

    }

    @OnClick({R.id.checkBox, R.id.rl_close_ad})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.checkBox:
                // Flips the stored setting, then reads it back so the checkbox matches what was
                // saved. It then calls nightMask.start() again, as initView does.
                ReadSettings.setNightMode(!ReadSettings.isNightMode());
                checkBox.setChecked(ReadSettings.isNightMode());
                nightMask.start();
                break;
            case R.id.rl_close_ad:
                // An empty cuid sends the user to PhoneWxActivity with true as its second
                // argument; otherwise VipCenterActivity opens.
                if (UserAccount.isCuidEmpty()) {
                    startActivity(PhoneWxActivity.createIntent(DisplaySettingActivity.this, true));
                } else {
                    startActivity(VipCenterActivity.createIntent(this));
                }
                break;
        }
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DisplaySettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
