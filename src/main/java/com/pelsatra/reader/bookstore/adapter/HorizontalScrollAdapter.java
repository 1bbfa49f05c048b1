package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.pelsatra.reader.bookstore.adapter.vh.HorizontalScrollVH;
import com.pelsatra.reader.entity.FullRec;

/**
 * A horizontally scrolling row of books under the section title (section type 9).
 */
public class HorizontalScrollAdapter extends DelegateAdapter.Adapter<HorizontalScrollVH> {

    private Context context;
    private FullRec fullRec;

    public HorizontalScrollAdapter(Context context, FullRec fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public HorizontalScrollVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HorizontalScrollVH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalScrollVH holder, int position) {
        holder.bind(fullRec);
    }

    /**
     * The whole section is one row; a section without recommends shows nothing.
     */
    @Override
    public int getItemCount() {
        return fullRec == null || fullRec.recommends == null || fullRec.recommends.isEmpty() ? 0 : 1;
    }
}
