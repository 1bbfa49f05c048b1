package com.pelsatra.reader.bookstore.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.fenbetec.ad.AdView;

/**
 * One store row that shows an ad view (section type 3). The same adapter, and so the same AdView,
 * is added again after every refresh, so the view is taken out of its old row before it is put
 * into the new one. The ad is loaded the first time the row is shown.
 */
public class AdAdapter extends DelegateAdapter.Adapter<AdAdapter.AdVH> {

    private AdView adView;
    private boolean loaded;

    public AdAdapter(AdView adView) {
        this.adView = adView;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public AdVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AdVH(container);
    }

    @Override
    public void onBindViewHolder(@NonNull AdVH holder, int position) {
        if (adView.getParent() != holder.container) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            holder.container.removeAllViews();
            holder.container.addView(adView);
        }
        if (!loaded) {
            loaded = true;
            adView.load();
        }
    }

    @Override
    public int getItemCount() {
        return adView == null ? 0 : 1;
    }

    static class AdVH extends RecyclerView.ViewHolder {
        final FrameLayout container;

        AdVH(@NonNull FrameLayout itemView) {
            super(itemView);
            container = itemView;
        }
    }
}
