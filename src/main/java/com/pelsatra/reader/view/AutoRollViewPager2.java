/*
 * Builds a banner carousel like AutoRollViewPager, but each page is inflated from
 * view_auto_roll_view_pager2_item as a rounded QMUIFrameLayout holding a cover ImageView. The
 * constructor reads the indicator, ratio and radius attributes, hides the BottomCorner view of the
 * inflated layout, and makes the pager tall enough for the image plus a strip for the dots.
 * setData installs BannerPagerAdapter, resets to page 0 and builds the dots. The adapter loops
 * through the entries by modulo and reuses page views through recycledViews, recovering each
 * view's BannerHolder from its tag. autoScrollHandler advances one page per message 0; page
 * selection, drags, idle states and attach or detach queue or cancel that message.
 */
package com.pelsatra.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.ScreenUtil;

import java.util.LinkedList;
import java.util.Queue;

/**
 *
 * 顶部轮播条
 * 具备自定义 Item 的轮播Pager
 *
 */
public class AutoRollViewPager2 extends FrameLayout {
    private final int initialOffset = 0;
    private FullRec data;
    private long interval = 3000;
    /**
     * destroyItem releases page views into this queue, and instantiateItem takes from it before
     * inflating a new view.
     */
    private Queue<View> recycledViews = new LinkedList<>();

    // 顶部轮播图
    private ViewPager viewPager;
    private int currentPosition;
    private Handler autoScrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            currentPosition++;
            viewPager.setCurrentItem(currentPosition);
        }
    };

    // 指示器
    private LinearLayout indicatorLayout;
    private int indicatorUnselectedColor;
    private int indicatorSelectedColor;
    private int indicatorSize;
    private int indicatorSpacing;

    // 条目比例与圆角
    private float ratio;
    private int itemRadius;

    public AutoRollViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // TypeArray
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AutoRollViewPager2);
        indicatorUnselectedColor = typedArray.getColor(R.styleable.AutoRollViewPager2_arv2_indicatorUnselectedColor,
                0x80FFFFFF);
        indicatorSelectedColor = typedArray.getColor(R.styleable.AutoRollViewPager2_arv2_indicatorSelectedColor,
                0xFFFFFFFF);
        indicatorSize = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager2_arv2_indicatorSize,
                DisplayUtil.dp2px(10));
        indicatorSpacing = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager2_arv2_indicatorSpacing,
                DisplayUtil.dp2px(10));
        int indicatorBottomMargin = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager2_arv2_indicatorBottomMargin,
                DisplayUtil.dp2px(10));
        ratio = typedArray.getFloat(R.styleable.AutoRollViewPager2_arv2_ratio,
                2.5f); // 图片默认比例为2.5
        itemRadius = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager2_arv2_itemRadius,
                0);
        typedArray.recycle();

        // Inflate
        LayoutInflater.from(context).inflate(R.layout.view_auto_roll_view_pager, this, true);
        // 隐藏底部圆角
        findViewById(R.id.BottomCorner).setVisibility(GONE);
        viewPager = findViewById(R.id.ViewPager);
        indicatorLayout = findViewById(R.id.indicator);

        // Custom
        int indicatorHeight = DisplayUtil.dp2px(20);
        int sideMargin = DisplayUtil.dp2px(15); // 控件左右留白距离
        // ViewPager 高度 = 图片高度 + 底部指示器高度
        // ViewPager 图片尺寸：默认占满全屏 - 横纵比
        int width = ScreenUtil.getScreenWidth() - sideMargin * 2; // padding = 15;
        ViewGroup.MarginLayoutParams viewPagerParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        // The height is the image height from the width and ratio, plus indicatorHeight. For
        // example, with a 1080-pixel screen, and if dp2px gives 45 for 15 and 60 for 20, the width
        // is 990 and the height is 396 + 60 = 456. The width feeds only this sum and is not set on
        // the pager.
        viewPagerParams.height = (int) (width / ratio) + indicatorHeight;
        viewPager.setLayoutParams(viewPagerParams);

        // indicator 底部间距
        FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        indicatorParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorParams.bottomMargin = indicatorBottomMargin;
        indicatorLayout.setLayoutParams(indicatorParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // A drag cancels the pending tick. The next tick is queued when a page is
                    // selected, or when the pager settles back without a selection.
                    autoScrollHandler.removeMessages(0);
                } else if (state == ViewPager.SCROLL_STATE_IDLE && !autoScrollHandler.hasMessages(0)) {
                    autoScrollHandler.sendEmptyMessageDelayed(0, interval);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;


                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    // Lights the dot at the page index modulo the entry count; for example, page 4
                    // with 3 entries lights dot 1. This reads data, so setData must run before any
                    // page is selected.
                    int color = i == (currentPosition % data.recommends.size()) ? indicatorSelectedColor
                            : indicatorUnselectedColor;
                    ((RadiusImageView)indicatorLayout.getChildAt(i)).setImageColor(color);
                }
                // The next tick is queued after every selection, so a swipe restarts the countdown
                // from the full interval.
                autoScrollHandler.sendEmptyMessageDelayed(0, interval);
            }
        });

    }

    public AutoRollViewPager2(@NonNull Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pending ticks are cleared first, so attaching leaves at most one tick queued.
        // data.recommends is non-null whenever data is set, because setData checks the list before
        // storing it.
        autoScrollHandler.removeMessages(0);
        if (data != null && !data.recommends.isEmpty()) {
            autoScrollHandler.sendEmptyMessageDelayed(0, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        autoScrollHandler.removeMessages(0);
    }

    public void setData(@NonNull FullRec data) {
        // The pending tick is cancelled before the argument is checked, so invalid input stops
        // auto scroll while the previous data and adapter stay in place.
        autoScrollHandler.removeMessages(0);
        if (data == null || data.recommends == null || data.recommends.isEmpty()) {
            return;
        }
        this.data = data;
        viewPager.setAdapter(new BannerPagerAdapter());

        // 初始位置
        currentPosition = 0;
        viewPager.setCurrentItem(0);

        // 原点
        indicatorLayout.removeAllViews();
        for (int i = 0; i < data.recommends.size(); i++) {
            RadiusImageView indicator = new RadiusImageView(getContext());
            indicator.setCircle(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            // Every dot except the first is offset by indicatorSpacing, and dot 0 starts selected
            // to match page 0.
            params.leftMargin = i == 0 ? 0 : indicatorSpacing;
            indicator.setImageColor(i == 0 ? indicatorSelectedColor : indicatorUnselectedColor);
            indicatorLayout.addView(indicator, params);
        }

        autoScrollHandler.sendEmptyMessageDelayed(0, interval);
    }

    public void setInterval(long interval) {
        // The new interval applies only to ticks queued after this call.
        this.interval = interval;
    }

    public void setItemRadius(int radius) {
        // Only holders created after this call get the new radius, because BannerHolder applies it
        // in its constructor.
        this.itemRadius = radius;
    }

    public void setIndicatorVisible(boolean show) {
        indicatorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // **************************************************** Pager Adapter ************************************************ //

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With two or more entries the count is Integer.MAX_VALUE, which gives an endless
            // forward loop from page 0. One entry gives a single page.
            return data.recommends.size() > 1 ? Integer.MAX_VALUE : data.recommends.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view.equals(o);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView;
            BannerHolder holder;
            if (recycledViews.isEmpty()) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_auto_roll_view_pager2_item,
                        container, false);
                holder = new BannerHolder(itemView);
                // The holder is kept in the view's tag, so a view taken back from recycledViews is
                // bound again without looking up its children.
                itemView.setTag(holder);
            } else {
                itemView = recycledViews.poll();
                holder = (BannerHolder) itemView.getTag();
            }

            // Bind
            position = position % data.recommends.size();
            holder.bind(data.recommends.get(position));

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View contentImage = (View) object;
            container.removeView(contentImage);

            // The view is kept here for the next instantiateItem call.
            recycledViews.offer(contentImage);
        }
    }

    /**
     * Looks up the shadow frame and the cover once per inflated view, and rounds the frame with
     * the itemRadius in effect when the holder is created.
     */
    private class BannerHolder {
        View itemView;
        QMUIFrameLayout shadowLayout;
        ImageView coverView;

        BannerHolder(@NonNull View itemView) {
            this.itemView = itemView;

            shadowLayout = itemView.findViewById(R.id.shadow);
            coverView = itemView.findViewById(R.id.cover);

            shadowLayout.setRadius(itemRadius);
        }

        /**
         * Runs on every instantiateItem call, so the cover and click target follow the entry the
         * view now shows. A click goes only to Recommend.onClick, because this class keeps no item
         * listener.
         */
        void bind(final Recommend recommend) {
            ImageLoader.load(getContext(), recommend.cover, R.drawable.default_banner, coverView);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(getContext(), recommend);
                }
            });
        }
    }

}
