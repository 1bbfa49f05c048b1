/*
 * Hosts two category fragments, boy first and girl second, in a CantSlideViewPager and switches
 * between them with two radio buttons. initData fills the pager, and checkPreferredSex checks the
 * radio button that matches the stored preference. That check triggers onBoyChecked or
 * onGirlChecked, which move the pager and restyle the buttons. The activity is registered on
 * EventBus from onCreate until onDestroy, and one what code repeats the preference check. Tapping
 * the search box opens SearchActivity.
 */
package com.pelsatra.reader.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.library.radiusview.RadiusFrameLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.BaseFragment;
import com.pelsatra.reader.search.SearchActivity;
import com.pelsatra.reader.util.ActivityHelper;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.view.CantSlideViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SortActivity extends BaseActivity {
    @BindView(R.id.ViewPager)
    CantSlideViewPager mViewPager;
    @BindView(R.id.boy)
    RadioButton mRadioButtonBoy;
    @BindView(R.id.girl)
    RadioButton mRadioButtonGirl;
    @BindView(R.id.tv_sort)
    TextView tvSort;
    @BindView(R.id.fm_search)
    RadiusFrameLayout fmSearch;
    /**
     * Order matters: index 0 is the boy page and index 1 the girl page, matching the
     * setCurrentItem calls in the check handlers.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SortActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        showLoading(false, false);
        showTitleBar(false);
        fmSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SearchActivity.createIntent(SortActivity.this));
            }
        });
    }

    @Override
    public boolean initStatusBar() {
        // Pads the root by the status bar height and paints it in the top color, so content starts
        // below the status bar.
        mRootView.setPadding(0, ActivityHelper.getStatusBarHeight(), 0, 0);
        mRootView.setBackgroundColor(getResources().getColor(R.color.sort_top_color));
        return true;
    }

    @Override
    public void initData() {
        // The guard keeps the list at two entries if initData runs again.
        if (fragments.isEmpty()) {
            fragments.add(new BoySortFragment());
            fragments.add(new GirlSortFragment());
        }
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        checkPreferredSex();
    }

    private void checkPreferredSex() {
        // A value of 2 selects the girl tab; any other value selects the boy tab.
        int sex = PreferenceUtil.getInstance().getInt("KEY_PREFER_SEX");
        if (sex == 2) {
            if (mRadioButtonGirl != null) {
                mRadioButtonGirl.setChecked(true);
            }
        } else {
            if (mRadioButtonBoy != null) {
                mRadioButtonBoy.setChecked(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        switch (msg.what) {
            // re-sync the selected tab with the stored preferred sex
            case 2147483628:
                checkPreferredSex();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so EventBus holds no
        // reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
        fragments.clear();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sort;
    }

    @OnCheckedChanged(R.id.boy)
    public void onBoyChecked(boolean isChecked) {
        if (isChecked) {
            // Passing false switches the page without a scroll animation.
            mViewPager.setCurrentItem(0, false);
            mRadioButtonBoy.setTextColor(getResources().getColor(R.color.sort_top_color));
            mRadioButtonBoy.setBackgroundColor(getResources().getColor(R.color.color_F7F7F7));
            tvSort.setText(" · 男生分类 · ");
        } else {
            // An unchecked button goes back to dark text on white.
            mRadioButtonBoy.setTextColor(0xFF272727);
            mRadioButtonBoy.setBackgroundColor(Color.WHITE);
        }
    }

    @OnCheckedChanged(R.id.girl)
    public void onGirlChecked(boolean isChecked) {
        if (isChecked) {
            mViewPager.setCurrentItem(1, false);
            mRadioButtonGirl.setTextColor(getResources().getColor(R.color.sort_top_color));
            mRadioButtonGirl.setBackgroundColor(getResources().getColor(R.color.color_F7F7F7));
            tvSort.setText(" · 女生分类 · ");
        } else {
            // Same unchecked styling as the boy button.
            mRadioButtonGirl.setTextColor(0xFF272727);
            mRadioButtonGirl.setBackgroundColor(Color.WHITE);
        }
    }
}
