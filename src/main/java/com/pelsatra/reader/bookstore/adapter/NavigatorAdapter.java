package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.pelsatra.reader.bookstore.adapter.vh.NavigatorVH;
import com.pelsatra.reader.entity.FullRec;

/**
 * The row of entry tiles (男生, 女生, 排行, 分类) (section type 14).
 */
public class NavigatorAdapter extends DelegateAdapter.Adapter<NavigatorVH> {

    private Context context;
    private FullRec fullRec;

    public NavigatorAdapter(Context context, FullRec fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public NavigatorVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NavigatorVH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull NavigatorVH holder, int position) {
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
