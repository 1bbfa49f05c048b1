/*
 * Shows two ranking pages in a ViewPager, with a tab indicator above it, and orders them by the
 * account's preferSex value. initView wires the back and search buttons. initData then fills the
 * title and fragment arrays, builds the indicator and installs the pager adapter, in that order.
 * The titles and fragments arrays are the shared state, and index i in one pairs with index i in
 * the other. ViewPagerHelper ties the indicator to the pager so both follow the same page.
 */
package com.pelsatra.reader.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.library.indicator.MagicIndicator;
import com.library.indicator.ViewPagerHelper;
import com.library.indicator.buildins.commonnavigator.CommonNavigator;
import com.library.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.library.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.library.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.library.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.library.indicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.AdTrackerContract;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.BaseFragment;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.search.SearchActivity;
import com.pelsatra.reader.util.ActivityHelper;
import com.pelsatra.reader.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class RankActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.MagicIndicator)
    MagicIndicator mMagicIndicator;
    @BindView(R.id.vp_rank)
    ViewPager vpRank;

    /**
     * Both arrays are fixed at two slots, and titles[i] labels fragments[i]. initFragments fills
     * them before any adapter reads them through getCount, getItem or getTitleView.
     */
    private final String[] titles = new String[2];
    private BaseFragment[] fragments = new BaseFragment[2];

    @Override
    public int getLayoutId() {
        return R.layout.activity_rank;
    }

    /**
     * Callers start the returned intent themselves.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, RankActivity.class);
        // An existing instance in the task is brought forward, not stacked, and any Context can
        // start it, not just an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setStatusBarMode(false, false);
        showTitleBar(false);
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes this screen. Search opens the search screen on top and leaves this one in
        // the task.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                startActivity(SearchActivity.createIntent(this));
                break;
        }

    }

    @Override
    public boolean initStatusBar() {
        // Top padding equal to the status bar height keeps content below a status bar drawn over
        // the root view, and the root background fills that strip.
        mRootView.setPadding(0, ActivityHelper.getStatusBarHeight(), 0, 0);
        mRootView.setBackgroundColor(getResources().getColor(R.color.sort_top_color));
        return true;
    }

    @Override
    public void initData() {
        // This order matters: initFragments must fill the arrays first, because the indicator and
        // pager adapters read them for their counts and items.
        initFragments();
        initIndicator();
        initViewPager();
        // getItem hands out the prebuilt instances by index, so page 0 is whichever fragment
        // initFragments put first.
        vpRank.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
    }

    /**
     * Orders the tabs so that the preferred sex comes first.
     */
    private void initFragments() {
        System.gc();
        // With preferSex 2, page 0 is GirlRankFragment. Any other value, including an unset 0,
        // puts BoyRankFragment first. Each title is written at the same index as its fragment.
        if (UserAccount.getInstance().preferSex == 2) {
            titles[0] = "女生榜";
            titles[1] = "男生榜";

            fragments[0] = null;
            fragments[0] = new GirlRankFragment();

            fragments[1] = null;
            fragments[1] = new BoyRankFragment();
        } else {
            titles[0] = "男生榜";
            titles[1] = "女生榜";

            fragments[0] = null;
            fragments[0] = new BoyRankFragment();

            fragments[1] = null;
            fragments[1] = new GirlRankFragment();
        }
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {


            @Override
            public int getCount() {
                // Two titles give two tabs, which matches the two pager pages.
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                // 13.5dp on each side sets the spacing between the two tab labels.
                simplePagerTitleView.setPadding(DisplayUtil.dp2px(13.5F), 0, DisplayUtil.dp2px(13.5F), 0);
                // Selected and normal colors are the same, so the text color never changes. The
                // line indicator is the only mark of the current tab.
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.read_menu_normal_bg_color));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.read_menu_normal_bg_color));
                simplePagerTitleView.setTypeface(AdTrackerContract.typeface);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final index captured for this tab jumps the pager straight to that
                        // page without a smooth scroll.
                        vpRank.setCurrentItem(index, false);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 55dp width set below, whatever the
                // title's width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setColors(getResources().getColor(R.color.read_menu_normal_bg_color));
                linePagerIndicator.setLineWidth(DisplayUtil.dp2px(55.0F));
                linePagerIndicator.setLineHeight(DisplayUtil.dp2px(1.0F));
                linePagerIndicator.setRoundRadius(DisplayUtil.dp2px(2.0F));
                linePagerIndicator.setYOffset(DisplayUtil.dp2px(1.0F));
                return linePagerIndicator;

            }
        });
        // The navigator must be attached before bind so that page changes have a navigator to
        // drive.
        mMagicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mMagicIndicator, vpRank);

    }

    private void initViewPager() {
        // With only two pages, a limit of 1 keeps the page not on screen alive as well.
        vpRank.setOffscreenPageLimit(1);
        vpRank.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public long getItemId(int position) {
                // FragmentPagerAdapter tags cached fragments by item id. Hashing the instance
                // gives a new fragment a new id, so it is not taken for the one cached at that
                // position.
                return getItem(position).hashCode();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Reporting every item as changed makes the pager re-fetch all pages on
                // notifyDataSetChanged.
                return POSITION_NONE;
            }
        });

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dropping the array releases both page fragments before the base teardown runs.
        fragments=null;
        super.onDestroy();
    }
}
