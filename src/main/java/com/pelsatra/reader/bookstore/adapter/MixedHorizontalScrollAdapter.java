/*
 * Shows a type-11 section as SectionAdapter's single row, present only when there are recommends.
 * The holder builds and fills every card of the strip from the FullRec.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.pelsatra.reader.bookstore.adapter.vh.MixedHorizontalScrollVH;
import com.pelsatra.reader.entity.FullRec;

/**
 * A horizontally scrolling row of large cards with cover, description and tags (section type 11).
 */
public class MixedHorizontalScrollAdapter extends SectionAdapter<MixedHorizontalScrollVH> {

    public MixedHorizontalScrollAdapter(Context context, FullRec fullRec) {
        super(context, fullRec);
    }

    @NonNull
    @Override
    public MixedHorizontalScrollVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MixedHorizontalScrollVH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull MixedHorizontalScrollVH holder, int position) {
        // All cards come from the one FullRec, because position is always 0 here.
        holder.bindData(fullRec);
    }
}
