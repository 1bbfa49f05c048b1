/*
 * Holds the views of one linear list row: cover, title, desc, author, sort, rank_s, finish and
 * info. It only inflates the row layout and binds the fields, and leaves filling them to the
 * caller.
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

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;

/**
 * 线性的list item
 */
public class LinearVH extends RecyclerView.ViewHolder {

    @BindView(R.id.cover)
    public ImageView cover;
    @BindView(R.id.desc)
    public TextView desc;
    @BindView(R.id.author)
    public TextView author;
    @BindView(R.id.sort)
    public RadiusTextView sort;
    @BindView(R.id.rank_s)
    public TextView rank_s;
    /**
     * The title field is bound to the view with id name, not title.
     */
    @BindView(R.id.name)
    public TextView title;
    @BindView(R.id.finish)
    public RadiusTextView finish;
    @BindView(R.id.bookInfo)
    public View info;

    /**
     * Inflates without attaching to parent, since RecyclerView attaches the row itself.
     */
    public LinearVH(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.item_store_rec_view_linear, parent, false));
    }

    private LinearVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
