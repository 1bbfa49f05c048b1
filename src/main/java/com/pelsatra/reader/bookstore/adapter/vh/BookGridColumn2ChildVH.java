/*
 * Holds one tile of the two-column recommendation grid: a cover, a title and a rounded sort badge.
 * A parent adapter calls loadCover, bindTitle, bindSort and bindClick for each position. A tap
 * sends the bound Recommend with the stored context to Recommend.onClick.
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
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.ImageLoader;

public class BookGridColumn2ChildVH extends RecyclerView.ViewHolder {

    @BindView(R.id.cover)
    public ImageView cover;
    @BindView(R.id.sort)
    public RadiusTextView sort;
    @BindView(R.id.title)
    public TextView title;

    private Context context;

    public BookGridColumn2ChildVH(Context context, ViewGroup parent) {
        // The context is stored after the private constructor has inflated and bound the views, so
        // only later calls such as cover loads and clicks use it.
        this(LayoutInflater.from(context).inflate(R.layout.item_store_rec_child_2x2, parent, false));
        this.context = context;
    }

    private BookGridColumn2ChildVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void loadCover(String url) {
        if(cover != null) {
            ImageLoader.load(context, url, R.drawable.default_cover, cover);
        }
    }

    public void bindTitle(String text) {
        if(title != null) {
            title.setText(text);
        }
    }
    public void bindSort(String text) {
        if(sort != null) {
            sort.setText(text);
            // The text is set before the visibility. INVISIBLE keeps the badge's space in the
            // layout, unlike GONE. For example, null or "" hides the badge, while "Fantasy" shows
            // it with that label.
            sort.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void bindClick(final Recommend recommend) {
        if(itemView != null) {
            // Rebound on each call, so a recycled tile always opens the recommendation it shows
            // now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(context, recommend);
                }
            });
        }
    }
}
