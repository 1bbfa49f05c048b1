package com.pelsatra.reader.bookshelf.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsatra.reader.R;

/**
 * One reading-history row: cover, title, reading progress, date of the last read and the button
 * that adds the book to the shelf.
 */
public class ReadHistoryVH extends RecyclerView.ViewHolder {
    @BindView(R.id.cover)
    public ImageView mCover;
    @BindView(R.id.title)
    public TextView mTitle;
    @BindView(R.id.progress)
    public TextView mProgress;
    @BindView(R.id.date)
    public TextView mDate;
    @BindView(R.id.shelf)
    public View mShelf;

    public ReadHistoryVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
