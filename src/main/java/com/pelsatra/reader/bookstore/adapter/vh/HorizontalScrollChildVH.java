/*
 * Holds one cover-and-title cell of a horizontally scrolling recommendation row. The private
 * constructor binds the views and fixes the cell width, and the public one inflates the layout and
 * then stores the context that loadCover and the click listener use. The owning adapter calls
 * setMargins, loadCover, setTitle and setClickAction on each bind.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.ScreenUtil;

public class HorizontalScrollChildVH extends RecyclerView.ViewHolder {
    @BindView(R.id.cover)
    public ImageView cover;
    @BindView(R.id.title)
    public TextView title;

    private Context context;

    private HorizontalScrollChildVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Three cells fit across the screen after reserving 52.5dp: with a 1080-pixel screen and
        // 158 reserved pixels, (1080 - 158) / 3 = 307.33, truncated to 307. This relies on the
        // parent having given itemView layout params during inflation.
        layoutParams.width = (int) ((ScreenUtil.getScreenWidth() - DisplayUtil.dp2px(52.5f)) / 3f);
        itemView.setLayoutParams(layoutParams);
    }

    public HorizontalScrollChildVH(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.item_book_grid, parent, false));
        this.context = context;
    }

    public void loadCover(String url) {
        if (cover != null) {
            ImageLoader.load(context, url, R.drawable.default_cover, cover);
        }
    }

    public void setTitle(String bookTitle) {
        if (title != null) {
            title.setText(bookTitle);
        }
    }

    /**
     * Replaces any earlier listener, so a recycled cell always opens its current recommendation.
     */
    public void setClickAction(final Recommend recommend) {
        if (itemView != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(context, recommend);
                }
            });
        }
    }

    /**
     * pos is the cell's index and end the last index; only the first cell gets a 7.5dp left margin
     * and only the last a 7.5dp right margin, so a single item gets both. The cast assumes the
     * parent supplies margin-capable params.
     */
    public void setMargins(int pos, int end) {
        if (itemView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = pos == 0 ? DisplayUtil.dp2px(7.5f) : 0;
            layoutParams.rightMargin = pos == end ? DisplayUtil.dp2px(7.5f) : 0;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
