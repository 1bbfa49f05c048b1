/*
 * Shows a first-launch guide. initView adds one indicator dot per image in PAGES and gives the
 * start and skip buttons the same finishing listener. initData installs the pager adapter and
 * calls showPage for the first page. showPage highlights dots by index and so needs initView to
 * have added them first. Leaving through either button records the launch in AppConfig and opens
 * PreferSexActivity; back only finishes.
 */
package com.pelsatra.reader.guide;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.user.PreferSexActivity;
import com.pelsatra.reader.util.AppConfig;
import com.pelsatra.reader.util.DisplayUtil;

/**
 * The first-launch guide: a few full-screen pages swiped through, with dots below; the last page's
 * button (or 跳过 on the earlier pages) marks the first launch as done and continues to choosing
 * the preferred sex.
 */
public class WelcomeGuideActivity extends BaseActivity {

    /**
     * The pager size, the number of dots and the last-page test all follow this array's length.
     * Adding an image here adds a page and a dot.
     */
    private static final int[] PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    private ViewPager mPager;
    private LinearLayout mIndicator;
    private View mStart;
    private View mSkip;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, WelcomeGuideActivity.class);
        // NEW_TASK allows starting from a context that is not an activity. CLEAR_TOP removes
        // activities above an existing instance of this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome_guide;
    }

    @Override
    public boolean initStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        mPager = findViewById(R.id.GuidePager);
        mIndicator = findViewById(R.id.GuideIndicator);
        mStart = findViewById(R.id.GuideStart);
        mSkip = findViewById(R.id.GuideSkip);

        // Each dot is an 8dp square with 4dp (half the size) on each side, so neighbours sit 8dp
        // apart. Dots have no background until showPage runs.
        int size = DisplayUtil.dp2px(8);
        for (int i = 0; i < PAGES.length; i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = params.rightMargin = size / 2;
            mIndicator.addView(dot, params);
        }
        // One listener serves both buttons, so skipping and finishing leave the guide the same
        // way.
        View.OnClickListener done = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.getInstance().setLaunched();
                startActivity(PreferSexActivity.newIntent(mContext, "FROM_WELCOME"));
                // Passing 0 and 0 turns off the animation between this screen and the next.
                overridePendingTransition(0, 0);
                finish();
            }
        };
        mStart.setOnClickListener(done);
        mSkip.setOnClickListener(done);
    }

    @Override
    public void initData() {
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check matches a page to its view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.setImageResource(PAGES[position]);
                container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // A page dropped by the pager is removed here and rebuilt from PAGES when it is
                // needed again.
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // ViewPager does not call onPageSelected for the initial page, so the first state is set
        // by hand.
        showPage(0);
    }

    /**
     * With three pages, position 2 is the last one: the start button shows, and the dots and skip
     * hide. At positions 0 and 1 the dots show, with the dot at that index highlighted, and skip
     * is visible.
     */
    private void showPage(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            mIndicator.getChildAt(i).setBackgroundResource(i == position
                    ? R.drawable.guide_dot_selected : R.drawable.guide_dot_normal);
        }
        boolean last = position == PAGES.length - 1;
        mStart.setVisibility(last ? View.VISIBLE : View.GONE);
        mIndicator.setVisibility(last ? View.GONE : View.VISIBLE);
        mSkip.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The guide is the first screen of the app: back leaves the app without marking it seen.
        finish();
    }
}
