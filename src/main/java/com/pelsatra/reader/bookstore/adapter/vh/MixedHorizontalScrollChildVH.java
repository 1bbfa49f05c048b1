/*
 * Renders one wide card in a horizontally scrolling mixed recommendation row. bind fills cover,
 * title and description either from the attached book (type 1) or from the recommendation itself,
 * toggles the sort and finish labels, and installs a click handler. layoutItem sets the border and
 * sizes the card from the screen width and the item's index. The context stored by the
 * package-level constructor is used for image loading and clicks.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.library.radiusview.RadiusTextView;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.ScreenUtil;

public class MixedHorizontalScrollChildVH extends RecyclerView.ViewHolder {
    @BindView(R.id.cover)
    public ImageView cover;
    @BindView(R.id.shadow)
    QMUIFrameLayout shadow;
    @BindView(R.id.place)
    public View place;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.desc)
    public TextView desc;
    @BindView(R.id.sort)
    public RadiusTextView sort;
    @BindView(R.id.finish)
    public RadiusTextView finish;

    private Context context;

    MixedHorizontalScrollChildVH(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.item_store_rec_view_mixed_horizontal_scroll, parent, false));
        this.context = context;
    }

    private MixedHorizontalScrollChildVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(final Recommend recommend) {
        // Type 1 reads everything from recommend.book, so book must be non-null for that type.
        if (1 == recommend.type) {
            if (cover != null) {
                ImageLoader.load(context, recommend.book.cover, R.drawable.default_cover, cover);
            }

            if (title != null) {
                title.setText(recommend.book.title);
            }

            if (desc != null) {
                desc.setText(recommend.book.desc);
            }

            if (finish != null) {
                finish.setVisibility(View.VISIBLE);
                // An isfinish of 1 shows 已完结; any other value shows 连载中.
                finish.setText(recommend.book.isfinish == 1 ? "已完结" : "连载中");
            }

            if (sort != null) {
                sort.setText(recommend.book.sort);
                // Hidden with GONE when sort is null or empty, so the label takes no space.
                sort.setVisibility(TextUtils.isEmpty(recommend.book.sort) ? View.GONE : View.VISIBLE);
            }
        } else {
            if (cover != null) {
                ImageLoader.load(context, recommend.cover, R.drawable.default_cover, cover);
            }

            if (title != null) {
                title.setText(recommend.title);
            }

            if (desc != null) {
                desc.setText(recommend.desc);
            }

            // INVISIBLE keeps the labels' space, so non-book cards keep the same layout.
            sort.setVisibility(View.INVISIBLE);
            finish.setVisibility(View.INVISIBLE);
        }
        if (itemView != null) {
            // Set on every bind so a recycled card opens its current recommendation.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(context, recommend);
                }
            });
        }
    }

    public void layoutItem(int pos, int end) {
        if (shadow != null) {
            shadow.setBorderColor(0xffe9e4e1);
            shadow.setBorderWidth(DisplayUtil.dp2px(1f));
        }
        if (itemView != null) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Each card is 80 percent of screen width, e.g. 864 pixels on a 1080-pixel screen.
            lp.width = (int) (ScreenUtil.getScreenWidth() * 0.8f);
            itemView.setLayoutParams(lp);
            // The first card gets 15dp left padding and the last gets 15dp right padding, and
            // every other side gets 7.5dp; with 3 items, index 1 has 7.5dp on both sides.
            itemView.setPadding(pos == 0 ? DisplayUtil.dp2px(15f) : DisplayUtil.dp2px(7.5f), 0, pos == end ? DisplayUtil.dp2px(15f) : DisplayUtil.dp2px(7.5f), 0);
        }
        if (cover != null) {
            ViewGroup.LayoutParams lp = cover.getLayoutParams();
            // Cover and place both get 20 percent of screen width, 216 pixels on a 1080-pixel
            // screen, so they line up.
            lp.width = (int) (ScreenUtil.getScreenWidth() * 0.2f);
            cover.setLayoutParams(lp);
        }
        if (place != null) {
            ViewGroup.LayoutParams lp = place.getLayoutParams();
            lp.width = (int) (ScreenUtil.getScreenWidth() * 0.2f);
            place.setLayoutParams(lp);
        }
    }
}
