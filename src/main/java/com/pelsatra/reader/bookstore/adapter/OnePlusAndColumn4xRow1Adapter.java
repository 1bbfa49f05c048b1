/*
 * Shows a type-5 section as SectionAdapter's single row when the section has recommends. The
 * holder binds both the featured book and the row of four from the FullRec.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.pelsatra.reader.bookstore.adapter.vh.OnePlusColumn4VH;
import com.pelsatra.reader.entity.FullRec;

/**
 * One featured book above a row of four (section type 5).
 */
public class OnePlusAndColumn4xRow1Adapter extends SectionAdapter<OnePlusColumn4VH> {

    public OnePlusAndColumn4xRow1Adapter(Context context, FullRec fullRec) {
        super(context, fullRec);
    }

    @NonNull
    @Override
    public OnePlusColumn4VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OnePlusColumn4VH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull OnePlusColumn4VH holder, int position) {
        // One bind covers the whole section, because position is always 0.
        holder.bindData(fullRec);
    }
}
