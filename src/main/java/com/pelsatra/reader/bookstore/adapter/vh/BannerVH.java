/*
 * Holds a banner row whose root view is itself the auto-rolling pager, with its indicator hidden
 * once at creation.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelsatra.reader.view.AutoRollViewPager2;

public class BannerVH extends RecyclerView.ViewHolder {

    public AutoRollViewPager2 pager;

    public BannerVH(@NonNull View itemView) {
        super(itemView);
        // This cast throws ClassCastException unless the item view passed in is an
        // AutoRollViewPager2.
        pager = (AutoRollViewPager2) itemView;
        pager.setIndicatorVisible(false);
    }
}
