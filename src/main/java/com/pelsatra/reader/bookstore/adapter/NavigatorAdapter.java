/*
 * Shows the type-14 entry tiles as SectionAdapter's single row, hidden when the section has no
 * recommends. The holder binds every tile from the FullRec.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.pelsatra.reader.bookstore.adapter.vh.NavigatorVH;
import com.pelsatra.reader.entity.FullRec;

/**
 * The row of entry tiles (男生, 女生, 排行, 分类) (section type 14).
 */
public class NavigatorAdapter extends SectionAdapter<NavigatorVH> {

    public NavigatorAdapter(Context context, FullRec fullRec) {
        super(context, fullRec);
    }

    @NonNull
    @Override
    public NavigatorVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NavigatorVH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull NavigatorVH holder, int position) {
        // position is always 0, so the whole section is bound at once.
        holder.bindData(fullRec);
    }
}
