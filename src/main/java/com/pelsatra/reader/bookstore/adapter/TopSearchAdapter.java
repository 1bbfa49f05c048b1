/*
 * Supplies one fixed search-entry row to a vlayout DelegateAdapter. The row needs no per-position
 * data: each holder inflates the layout with the adapter's context, and tapping its search frame
 * uses that same context to start the search screen. Position, data and binding never vary, so the
 * row looks the same wherever it is shown.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.pelsatra.reader.R;
import com.pelsatra.reader.search.SearchActivity;

public class TopSearchAdapter extends DelegateAdapter.Adapter<TopSearchAdapter.TopSearchVH> {

    private Context context;

    public TopSearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single-item layout helper, matching getItemCount, which always returns 1.
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public TopSearchVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopSearchVH(LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_top_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopSearchVH holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Declared as an inner, non-static class so its click listener can reach the enclosing
     * adapter's context field.
     */
    class TopSearchVH extends RecyclerView.ViewHolder {

        @BindView(R.id.fm_search)
        FrameLayout mSearch;

        TopSearchVH(@NonNull View itemView) {
            super(itemView);
            // Binding has to run first: mSearch stays null until ButterKnife fills it, so setting
            // the listener before this would fail.
            ButterKnife.bind(this, itemView);
            mSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(SearchActivity.createIntent(context));
                }
            });
        }
    }
}
