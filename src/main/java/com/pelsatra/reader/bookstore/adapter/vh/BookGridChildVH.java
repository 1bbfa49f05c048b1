/*
 * Holds one book tile, a cover image and a title, inflated from the grid item layout. Per
 * position, a parent adapter calls loadCover, bindTitle and bindClick. A tap hands the bound
 * Recommend, together with the context stored here, to Recommend.onClick.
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

public class BookGridChildVH extends RecyclerView.ViewHolder {

    @BindView(R.id.cover)
    public ImageView cover;

    @BindView(R.id.title)
    public TextView title;

    private Context context;

    public BookGridChildVH(Context context, ViewGroup parent) {
        // The private constructor inflates and binds. The context is stored only after it returns,
        // so it is available to later cover loads and click handlers.
        this(LayoutInflater.from(context).inflate(R.layout.item_book_grid, parent, false));
        this.context = context;
    }

    private BookGridChildVH(@NonNull View itemView) {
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

    public void bindClick(final Recommend recommend) {
        if(itemView != null) {
            // The listener is replaced on every bind, so a recycled holder always opens the
            // recommendation most recently bound to it, not one from an earlier position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(context, recommend);
                }
            });
        }
    }
}
