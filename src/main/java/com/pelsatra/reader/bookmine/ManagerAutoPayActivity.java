/*
 * An auto renewal management screen. initView sets up the title bar and starts with the wx
 * checkbox checked and the ali checkbox unchecked, which matches payWithWx's starting value of
 * true. Selecting either payment row checks its box, unchecks the other and sets payWithWx. The
 * cancel button opens a CancelAutoPayDialog.
 */
package com.pelsatra.reader.bookmine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.view.CancelAutoPayDialog;

/**
 * 自动续费管理页
 */
public class ManagerAutoPayActivity extends BaseActivity {

    @BindView(R.id.checkBox_wx)
    RadiusCheckBox checkBoxWx;
    @BindView(R.id.checkBox_ali)
    RadiusCheckBox checkBoxAli;
    @BindView(R.id.tv_now_time)
    TextView tvNowTime;
    @BindView(R.id.tv_next_pay_time)
    TextView tvNextPayTime;
    @BindView(R.id.tv_pay_money)
    TextView tvPayMoney;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * True while the wx row is selected. Each payment row click sets this together with both
     * checkboxes, so the three stay in step.
     */
    private boolean payWithWx = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_manager_auto_pay;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ManagerAutoPayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initView() {
        super.initView();
        mTitleBar.setMiddleText("管理自动续费");
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);

        checkBoxWx.setChecked(true);
        checkBoxAli.setChecked(false);
    }

    /**
     * Nothing to load for this screen.
     */
    @Override
    public void initData() {

    }

    @OnClick({R.id.rl_wx_pay, R.id.rl_ali_pay, R.id.btn_cancer_auto_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_wx_pay:
                payWithWx = true;
                checkBoxWx.setChecked(true);
                checkBoxAli.setChecked(false);
                break;
            case R.id.rl_ali_pay:
                payWithWx = false;
                checkBoxWx.setChecked(false);
                checkBoxAli.setChecked(true);
                break;
            case R.id.btn_cancer_auto_pay:
                // The listener is attached right after show(); onCancelAutoPay only dismisses the
                // dialog.
                final CancelAutoPayDialog cancelDialog = new CancelAutoPayDialog(ManagerAutoPayActivity.this);
                cancelDialog.show();
                setupCancelDialog(cancelDialog);
                break;

        }
    }

    /**
     * The callback closes the dialog it was registered on, which is why the parameter is final.
     */
    private void setupCancelDialog(final CancelAutoPayDialog dialog) {
        dialog.setClickCancelAutoPay(new CancelAutoPayDialog.OnCancelListener() {
            @Override
            public void onCancelAutoPay() {
                dialog.dismiss();
            }
        });
    }
}
