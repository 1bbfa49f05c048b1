/*
 * Holds the views of one bookshelf cover row, and both the shelf and the manage adapters use it.
 * The constructor binds the annotated fields through ButterKnife, so they are set before any
 * adapter reads them.
 */
package com.pelsatra.reader.bookshelf.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;

public class BookShelfViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.cover)
    public ImageView mCover;
    @BindView(R.id.update)
    public ImageView mUpdate;
    @BindView(R.id.title)
    public TextView mTitle;
    @BindView(R.id.CheckBox)
    public RadiusCheckBox mCheckBox;

    public BookShelfViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
