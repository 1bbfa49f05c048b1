/*
 * Inserts one inflated gap row between store sections. Unlike SectionAdapter it holds no FullRec,
 * so its item count does not depend on any section data and binding has nothing to do.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.pelsatra.reader.R;

/**
 * A single grey gap row between store sections. It shows no data.
 */
public class DividerAdapter extends DelegateAdapter.Adapter<DividerAdapter.DividerVH> {

    private Context context;

    public DividerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The adapter's one item is laid out on its own by a SingleLayoutHelper.
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public DividerVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, since RecyclerView adds
        // the view itself.
        return new DividerVH(LayoutInflater.from(context).inflate(R.layout.item_store_rec_divider, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DividerVH holder, int position) {
        // Nothing to bind: the gap carries no data.
    }

    @Override
    public int getItemCount() {
        // Always one, whatever the neighbouring sections hold.
        return 1;
    }

    static class DividerVH extends RecyclerView.ViewHolder {
        DividerVH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
