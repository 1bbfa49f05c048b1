/*
 * Builds a top banner carousel that pages through the Recommend entries of a FullRec in a
 * ViewPager and advances on a timer. The constructor reads styled attributes, inflates
 * view_auto_roll_view_pager, sizes the pager from the screen width, side margin and aspect ratio,
 * and installs a page listener. setData installs ImagePagerAdapter, resets to page 0 and builds
 * one indicator dot per entry. The adapter reports an endless count for two or more entries and
 * reuses page views through recycledViews. autoScrollHandler moves one page forward on each
 * message 0; page selection, drags, idle states and window attach or detach queue or cancel that
 * message.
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
import android.widget.LinearLayout;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.ScreenUtil;

import java.util.LinkedList;
import java.util.Queue;

public class AutoRollViewPager extends FrameLayout {
    private final int initialOffset = 0;
    private FullRec data;
    private long interval = 3000;
    /**
     * destroyItem puts removed page views here and instantiateItem hands them back out, so a new
     * RadiusImageView is created only when this queue is empty.
     */
    private Queue<View> recycledViews = new LinkedList<>();

    // 顶部轮播图
    private ViewPager viewPager;
    /**
     * Tracks the pager's current item. onPageSelected keeps it in sync after a user swipe too, so
     * the next tick moves one page on from where the user stopped.
     */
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

    // 底部圆角视图；条目圆角：左上，右上，右下，左下
    private View bottomCorner;
    /**
     * These corner radii are given to page views when instantiateItem creates them. The
     * constructor sets them from arv_itemRadius, and the setters below can change them.
     */
    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;

    public AutoRollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // TypeArray
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AutoRollViewPager);
        indicatorUnselectedColor = typedArray.getColor(R.styleable.AutoRollViewPager_arv_indicatorUnselectedColor,
                0x80FFFFFF);
        indicatorSelectedColor = typedArray.getColor(R.styleable.AutoRollViewPager_arv_indicatorSelectedColor,
                0xFFFFFFFF);
        indicatorSpacing = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager_arv_indicatorSpacing,
                DisplayUtil.dp2px(10));
        indicatorSize = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager_arv_indicatorSize,
                DisplayUtil.dp2px(10));
        int indicatorBottomMargin = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager_arv_indicatorBottomMargin,
                DisplayUtil.dp2px(10));
        boolean showBottomCorner = typedArray.getBoolean(R.styleable.AutoRollViewPager_arv_showBottomCorner, false);
        int itemRadius = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager_arv_itemRadius,
                0);
        float ratio = typedArray.getFloat(R.styleable.AutoRollViewPager_arv_ratio,
                2.5f); // 图片默认比例为2.5
        int itemMargin = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager_arv_itemMargin, 0);
        int sideMargin = typedArray.getDimensionPixelOffset(R.styleable.AutoRollViewPager_arv_sideMargin, 0); // 控件左右留白距离
        typedArray.recycle();

        // Inflate
        LayoutInflater.from(context).inflate(R.layout.view_auto_roll_view_pager, this, true);
        viewPager = findViewById(R.id.ViewPager);
        bottomCorner = findViewById(R.id.BottomCorner);
        indicatorLayout = findViewById(R.id.indicator);

        // Custom: 依次设置：底部四个角的圆角,轮播条目圆角,轮播间距,左右留白,顶部轮播图尺寸,底部指示器
        // 底部四角圆角
        setShowBottomCorner(showBottomCorner);
        // ViewPager 圆角
        setItemRadius(itemRadius);
        // ViewPager 间距: 左右间距
        viewPager.setPageMargin(itemMargin);
        // ViewPager 左右留白
        FrameLayout.LayoutParams viewPagerParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        viewPagerParams.rightMargin = sideMargin;
        viewPagerParams.leftMargin = sideMargin;
        // ViewPager 图片尺寸：默认占满全屏 - 横纵比
        viewPagerParams.width = ScreenUtil.getScreenWidth() - sideMargin * 2;
        viewPagerParams.height = (int) (viewPagerParams.width / ratio);
        viewPager.setLayoutParams(viewPagerParams);
        // indicator 底部间距
        FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        indicatorParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorParams.bottomMargin = indicatorBottomMargin;
        indicatorLayout.setLayoutParams(indicatorParams);

        // 左右留白区域不裁剪子 View
        setClipChildren(false);
        viewPager.setClipChildren(false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending tick. The next tick is queued when a page is selected,
                // or when the pager settles back on the same page.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    autoScrollHandler.removeMessages(0);
                } else if (state == ViewPager.SCROLL_STATE_IDLE && data != null
                        && !autoScrollHandler.hasMessages(0)) {
                    autoScrollHandler.sendEmptyMessageDelayed(0, interval);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;


                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    // The selected dot is the page index modulo the entry count; for example, page
                    // 7 with 3 entries lights dot 1. This reads data.recommends, so setData must
                    // have run before any page is selected.
                    int color = i == (currentPosition % data.recommends.size()) ? indicatorSelectedColor
                            : indicatorUnselectedColor;
                    ((RadiusImageView)indicatorLayout.getChildAt(i)).setImageColor(color);
                }
                // The next tick is queued after every selection, whether the change came from a
                // tick or a swipe.
                autoScrollHandler.sendEmptyMessageDelayed(0, interval);
            }
        });

    }
    
    BannerItemClickListener listener;

    public BannerItemClickListener getListener() {
        return listener;
    }

    public AutoRollViewPager setListener(BannerItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public AutoRollViewPager(@NonNull Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pending ticks are cleared first, so re-attaching leaves at most one tick queued.
        autoScrollHandler.removeMessages(0);
        // data.recommends cannot be null once data is set, because setData stores data only after checking
        // the list.
        if (data != null && !data.recommends.isEmpty()) {
            autoScrollHandler.sendEmptyMessageDelayed(0, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer stops while the view is detached, and onAttachedToWindow restarts it.
        autoScrollHandler.removeMessages(0);
    }

    public void setData(@NonNull FullRec data) {
        // The pending tick is cancelled before the argument is checked, so invalid input also
        // stops auto scroll while the previous data and adapter stay in place.
        autoScrollHandler.removeMessages(0);
        if (data == null || data.recommends == null || data.recommends.isEmpty()) {
            return;
        }
        this.data = data;
        // Setting a new adapter makes the pager drop its current pages. destroyItem places those
        // views in recycledViews, and the new adapter picks them up from there.
        viewPager.setAdapter(new ImagePagerAdapter());

        // 初始位置
        currentPosition = 0;
        viewPager.setCurrentItem(0);

        // 原点
        indicatorLayout.removeAllViews();
        for (int i = 0; i < data.recommends.size(); i++) {
            RadiusImageView indicator = new RadiusImageView(getContext());
            indicator.setCircle(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            // Every dot except the first gets indicatorSpacing as its left margin; for example, 3
            // dots of size 10 with spacing 10 span 50 pixels. Dot 0 starts selected to match page
            // 0.
            params.leftMargin = i == 0 ? 0 : indicatorSpacing;
            indicator.setImageColor(i == 0 ? indicatorSelectedColor : indicatorUnselectedColor);
            indicatorLayout.addView(indicator, params);
        }

        autoScrollHandler.sendEmptyMessageDelayed(0, interval);
    }

    public void setInterval(long interval) {
        // The new interval applies to ticks queued after this call; a tick that is already pending
        // keeps its old delay.
        this.interval = interval;
    }

    public void setIndicatorVisible(boolean show) {
        indicatorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setItemRadius(int radius) {
        // Radius changes reach only page views created after the call, because instantiateItem
        // applies the corners only when it builds a new view.
        this.leftTopRadius = this.rightTopRadius = this.rightBottomRadius = this.leftBottomRadius = radius;
    }

    public void setItemLeftTopRadius(int radius) {
        this.leftTopRadius = radius;
    }

    public void setItemLeftBottomRadius(int radius) {
        this.leftBottomRadius = radius;
    }

    public void setItemRightTopRadius(int radius) {
        this.rightTopRadius = radius;
    }

    public void setItemRightBottomRadius(int radius) {
        this.rightBottomRadius = radius;
    }

    public void setShowBottomCorner(boolean show) {
        bottomCorner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        // 是否需要反转子View绘制顺序
        viewPager.setPageTransformer(false, transformer);
    }

    // **************************************************** Pager Adapter ************************************************ //

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With two or more entries the count is Integer.MAX_VALUE and pages start at 0, so the
            // carousel moves forward without end. A single entry gives one page and no looping.
            return data.recommends.size() > 1 ? Integer.MAX_VALUE : data.recommends.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as the key object, so equality with the
            // view decides which page a view belongs to.
            return view.equals(o);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RadiusImageView contentImage;
            // A recycled view is reused as it is and keeps the corner radii and layout params it
            // was created with. Only its image and click target are bound again.
            if (recycledViews.isEmpty()) {
                contentImage = new RadiusImageView(getContext());
                contentImage.setCornerRadius(leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius);
                contentImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                contentImage = (RadiusImageView) recycledViews.poll();
            }

            // Bind
            position = position % data.recommends.size();
            final Recommend recommend = data.recommends.get(position);

            // 加载封面，默认图 default_banner
            ImageLoader.load(getContext(), recommend.cover, R.drawable.default_banner, contentImage);
            // The click target is rebound for each page, so a recycled view opens the entry it now
            // shows. A click runs Recommend.onClick first, then the optional
            // BannerItemClickListener.
            contentImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(getContext(), recommend);
                    if (listener != null)
                        listener.onItemClick(recommend);
                }
            });
            
            container.addView(contentImage);

            return contentImage;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View contentImage = (View) object;
            container.removeView(contentImage);

            // The view waits here to be reused by the next instantiateItem call.
            recycledViews.offer(contentImage);
        }
    }
}
