package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.pelsatra.reader.bookstore.adapter.vh.OnePlusColumn4VH;
import com.pelsatra.reader.entity.FullRec;

/**
 * One featured book above a row of four (section type 5).
 */
public class OnePlusAndColumn4xRow1Adapter extends DelegateAdapter.Adapter<OnePlusColumn4VH> {

    private Context context;
    private FullRec fullRec;

    public OnePlusAndColumn4xRow1Adapter(Context context, FullRec fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public OnePlusColumn4VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OnePlusColumn4VH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull OnePlusColumn4VH holder, int position) {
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
