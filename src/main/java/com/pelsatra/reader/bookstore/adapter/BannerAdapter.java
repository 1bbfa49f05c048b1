/*
 * Wraps a whole banner section in the single row SectionAdapter provides, so the carousel exists
 * only when the section has recommends. The pager is built in code, not inflated from a layout.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelsatra.reader.bookstore.adapter.vh.BannerVH;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.view.AutoRollViewPager2;

/**
 * The store's banner carousel (section type 13): one row holding an AutoRollViewPager2 fed with
 * the section's recommends.
 */
public class BannerAdapter extends SectionAdapter<BannerVH> {

    public BannerAdapter(Context context, FullRec fullRec) {
        super(context, fullRec);
    }

    @NonNull
    @Override
    public BannerVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AutoRollViewPager2 pager = new AutoRollViewPager2(context);
        // Full width, with wrap-content height so the row's height follows the pager.
        pager.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BannerVH(pager);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerVH holder, int position) {
        // The pager gets the whole FullRec rather than one item, because position is always 0 in
        // this one-row section.
        holder.pager.setData(fullRec);
    }
}
