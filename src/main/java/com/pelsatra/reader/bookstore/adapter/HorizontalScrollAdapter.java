/*
 * Shows a type-9 section as SectionAdapter's single row when the section has recommends. The
 * holder fills the scrolling strip itself from the FullRec.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.pelsatra.reader.bookstore.adapter.vh.HorizontalScrollVH;
import com.pelsatra.reader.entity.FullRec;

/**
 * A horizontally scrolling row of books under the section title (section type 9).
 */
public class HorizontalScrollAdapter extends SectionAdapter<HorizontalScrollVH> {

    public HorizontalScrollAdapter(Context context, FullRec fullRec) {
        super(context, fullRec);
    }

    @NonNull
    @Override
    public HorizontalScrollVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HorizontalScrollVH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalScrollVH holder, int position) {
        // The whole FullRec goes to the holder, because position is always 0 in a section of at
        // most one row.
        holder.bind(fullRec);
    }
}
