package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.pelsatra.reader.entity.FullRec;

/**
 * A store section shown as one row bound to its FullRec; a subclass makes and binds the row's view
 * holder.
 */
public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends DelegateAdapter.Adapter<VH> {

    protected Context context;
    protected FullRec fullRec;

    public SectionAdapter(Context context, FullRec fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    /**
     * The whole section is one row; a section without recommends shows nothing.
     */
    @Override
    public int getItemCount() {
        return fullRec == null || fullRec.recommends == null || fullRec.recommends.isEmpty() ? 0 : 1;
    }
}
