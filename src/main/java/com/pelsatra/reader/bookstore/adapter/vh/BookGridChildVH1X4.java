/*
 * Holds one ranked book tile inflated from the 1x4 grid item layout: cover, title and a rank
 * label. Callers set these through loadCover, bindTitle and bindRank, then call bindClick. The
 * click forwards the bound Recommend with the stored context to Recommend.onClick.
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
import com.pelsatra.reader.util.ImageLoader;

public class BookGridChildVH1X4 extends RecyclerView.ViewHolder {

    @BindView(R.id.cover)
    public ImageView cover;

    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.rank_h)
    public TextView rank_h;

    @BindView(R.id.text)
    public TextView textView;

    private Context context;

    public BookGridChildVH1X4(Context context, ViewGroup parent) {
        // The context is assigned after the delegated constructor has inflated and bound the
        // views, for use by later cover loads and clicks.
        this(LayoutInflater.from(context).inflate(R.layout.item_book_grid_1x4, parent, false));
        this.context = context;
    }

    private BookGridChildVH1X4(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void loadCover(String url) {
        if(cover != null) {
            // The cover is loaded with the context stored by the public constructor, and the
            // default cover drawable is passed along with the URL.
            ImageLoader.load(context, url, R.drawable.default_cover, cover);
        }
    }

    public void bindTitle(String text) {
        if(title != null) {
            title.setText(text);
        }
    }
    /**
     * Writes the rank text into rank_h, the only rank label this holder binds.
     */
    public void bindRank(String text) {
        if(rank_h != null) {
            rank_h.setText(text);
        }
    }

    public void bindClick(final Recommend recommend) {
        if(itemView != null) {
            // Set again on each bind, so a recycled tile always reports the Recommend it currently
            // shows rather than an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(context, recommend);
                }
            });
        }
    }
}
