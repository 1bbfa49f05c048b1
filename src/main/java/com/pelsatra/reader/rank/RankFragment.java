/*
 * Hosts two sort pages, BoySortFragment at index 0 and GirlSortFragment at index 1, in a
 * CantSlideViewPager that the boy and girl radio buttons switch between. Checking a button runs
 * onBoyChecked or onGirlChecked through the view binding, and each moves the pager and restyles
 * its button. The fragment registers on EventBus in onCreate and unregisters in onDestroy. Two
 * message codes either refresh the avatar or re-apply the preferred sex. onVisible and onInvisible
 * pass down only to the page currently shown.
 */
package com.pelsatra.reader.rank;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseFragment;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.view.CantSlideViewPager;
import com.pelsatra.reader.view.MainTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankFragment extends BaseFragment {
    /**
     * Filled only while empty, so repeated initData calls reuse the same two instances. Their
     * order must match the indexes 0 and 1 used by the check handlers.
     */
    private List<BaseFragment> fragments = new ArrayList<>();


    @BindView(R.id.MainTitleBar)
    MainTitleBar mMainTitleBar;
    @BindView(R.id.ViewPager)
    CantSlideViewPager mViewPager;
    @BindView(R.id.boy)
    RadioButton mRadioButtonBoy;
    @BindView(R.id.girl)
    RadioButton mRadioButtonGirl;
    @BindView(R.id.tv_sort)
    TextView tvSort;
    private long lastTime;
    private int currentSex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rank;
    }

    @Override
    public void initView() {

        setRefreshAndLoadEnabled(false, false);
        setLoadMoreEnabled(false);
        mMainTitleBar.setTitle("分类");
        mMainTitleBar.setTitleBarListener(new MainTitleBar.MainTitleBarListener() {

            @Override
            public void onHeadClick() {
                ((MainActivity) mActivity).selectMineTab();
            }

            @Override
            public void onSearchClick() {
                // A search click only records a log item.
                LogService.recordNow(new LogItem("1009", "2-115"));
            }

            @Override
            public void onRightClick() {

            }
        });
        // Runs after the title bar is set up, and adds no key listener when getView is still null
        // at this point.
        setupBackKey();
    }

    @Override
    public boolean initTitleBar() {
        mMainTitleBar.setPadding(0, 0, 0, 0);
        return true;
    }

    /**
     * Consumes the back key and posts it as an event instead.
     */
    private void setupBackKey() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both key down and key up, but the message is posted only on
                // ACTION_UP, so one press posts once. Other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Message.obtain takes a pooled message, and subscribers switch on its what
                    // code.
                    Message message = Message.obtain();
                    message.what = 2147483637;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        EventBus.getDefault().post(message);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void initData() {
        LogUtil.log("RankFragment initData");

        // With no cuid, an empty head url is set instead of the stored avatar.
        if (UserAccount.isCuidEmpty())
            mMainTitleBar.setHeadUrl("");
        else
            mMainTitleBar.setHeadUrl(UserAccount.getInstance().avatar);

        if (fragments.isEmpty()) {
            fragments.add(new BoySortFragment());
            fragments.add(new GirlSortFragment());
        }
        // The child fragment manager owns the pages because they are nested inside this fragment.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });


        // Checking a radio button fires its handler, which selects the page and applies the
        // selected style.
        checkPreferredSex();

    }

    private void checkPreferredSex() {

        int preferredSex = PreferenceUtil.getInstance().getInt("KEY_PREFER_SEX");
        // 2 selects the girl button and any other value selects the boy button. The null checks
        // skip views that are not bound.
        if (preferredSex == 2) {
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
    public void onEventBus(Message message) {
        // Runs on the main thread, and any code not listed here is ignored.
        switch (message.what) {
            case 2147483644:
                if (mMainTitleBar != null) {
                    // When detached from an activity, the avatar is left unchanged.
                    if (mActivity == null) return;
                    mMainTitleBar.setHeadUrl(UserAccount.getInstance().avatar);
                }
                break;
            case 2147483628:
                checkPreferredSex();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.MainTitleBar)
    public void onTitleBarClick() {
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clearing the list makes the index checks in onVisible and onInvisible fail rather than
        // reach destroyed pages.
        fragments.clear();
        super.onDestroy();
    }

    @OnCheckedChanged(R.id.boy)
    public void onBoyChecked(boolean isChecked) {
        // Also called with false when this button loses its check, which restores the unselected
        // grey text on a white background.
        if (isChecked) {
            mViewPager.setCurrentItem(0, false);
            mRadioButtonBoy.setTextColor(0xFFFF7E00);
            mRadioButtonBoy.setBackgroundColor(Color.TRANSPARENT);
            tvSort.setText(" · 男生分类 · ");

        } else {
            mRadioButtonBoy.setTextColor(0xFF272727);
            mRadioButtonBoy.setBackgroundColor(Color.WHITE);
        }

    }

    @OnCheckedChanged(R.id.girl)
    public void onGirlChecked(boolean isChecked) {
        if (isChecked) {
            mViewPager.setCurrentItem(1, false);
            mRadioButtonGirl.setTextColor(0xFFFF7E00);
            mRadioButtonGirl.setBackgroundColor(Color.TRANSPARENT);
            tvSort.setText(" · 女生分类 · ");

        } else {
            mRadioButtonGirl.setTextColor(0xFF272727);
            mRadioButtonGirl.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onVisible() {
        LogService.recordNow(new LogItem("1009", "1-113"));
        int curPageIndex = mViewPager.getCurrentItem();
        // The bounds and null checks guard against a pager index outside the list, for example
        // after onDestroy has cleared it.
        if (curPageIndex >= 0 && curPageIndex < fragments.size() && fragments.get(curPageIndex) != null) {
            fragments.get(curPageIndex).onVisible();
        }
    }

    @Override
    public void onInvisible() {
        int curPageIndex = mViewPager.getCurrentItem();
        if (curPageIndex >= 0 && curPageIndex < fragments.size() && fragments.get(curPageIndex) != null) {
            fragments.get(curPageIndex).onInvisible();
        }
    }
}
