package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.pelsatra.reader.bookstore.adapter.vh.MixedHorizontalScrollVH;
import com.pelsatra.reader.entity.FullRec;

/**
 * A horizontally scrolling row of large cards with cover, description and tags (section type 11).
 */
public class MixedHorizontalScrollAdapter extends DelegateAdapter.Adapter<MixedHorizontalScrollVH> {

    private Context context;
    private FullRec fullRec;

    public MixedHorizontalScrollAdapter(Context context, FullRec fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public MixedHorizontalScrollVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MixedHorizontalScrollVH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull MixedHorizontalScrollVH holder, int position) {
        holder.bindData(fullRec);
    }

    /**
     * The whole section is one row; a section without recommends shows nothing.
     */
    @Override
    public int getItemCount() {
        return fullRec == null || fullRec.recommends == null || fullRec.recommends.isEmpty() ? 0 : 1;
    }
}
