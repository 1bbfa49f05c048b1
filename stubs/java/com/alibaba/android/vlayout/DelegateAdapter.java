// Stand-in for vlayout (com.alibaba.android.vlayout.DelegateAdapter): one RecyclerView adapter stacking sub-adapters, each laid out by its LayoutHelper.
package com.alibaba.android.vlayout;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Sub-adapters are shown one after the other in the order they were added; the same sub-adapter
 * may be added more than once (each addition is its own section). View types are kept apart per
 * sub-adapter, so a holder is only ever bound by the adapter that created it. A change notified
 * by a sub-adapter recounts the sections and refreshes the whole list.
 */
public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final VirtualLayoutManager layoutManager;
    private final List<Section> sections = new ArrayList<>();
    private int total;

    /** Global view type per (sub-adapter, its view type); never reused for another adapter. */
    private final WeakHashMap<Adapter, SparseIntArray> typeIds = new WeakHashMap<>();
    private final SparseArray<Adapter> typeAdapters = new SparseArray<>();
    private final SparseIntArray typeLocal = new SparseIntArray();
    private int nextTypeId = 1;

    public DelegateAdapter(VirtualLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // This stub lays the sections out on a grid, each row split by this span lookup; vlayout's
        // VirtualLayoutManager instead places each section with its LayoutHelper.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Section section = findSection(position);
                int span = DelegateAdapter.this.layoutManager.getSpanCount();
                return section == null ? span : span / section.helper.getSpanCount();
            }
        });
    }

    public void addAdapter(Adapter adapter) {
        Section section = new Section(adapter, adapter.onCreateLayoutHelper());
        adapter.registerAdapterDataObserver(section.observer);
        sections.add(section);
        recount();
    }

    /** Removes every section of this adapter and stops listening to it. */
    public void removeAdapter(Adapter adapter) {
        for (int i = sections.size() - 1; i >= 0; i--) {
            if (sections.get(i).adapter == adapter) {
                adapter.unregisterAdapterDataObserver(sections.remove(i).observer);
            }
        }
        recount();
    }

    /** Removes every section and stops listening to their adapters. */
    public void clear() {
        for (Section section : sections) {
            section.adapter.unregisterAdapterDataObserver(section.observer);
        }
        sections.clear();
        typeAdapters.clear();
        typeLocal.clear();
        recount();
    }

    @Override
    public int getItemCount() {
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        Section section = findSection(position);
        int local = section.adapter.getItemViewType(position - section.start);
        SparseIntArray ids = typeIds.get(section.adapter);
        if (ids == null) {
            ids = new SparseIntArray();
            typeIds.put(section.adapter, ids);
        }
        int id = ids.get(local, 0);
        if (id == 0) {
            id = nextTypeId++;
            ids.put(local, id);
        }
        typeAdapters.put(id, section.adapter);
        typeLocal.put(id, local);
        return id;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return typeAdapters.get(viewType).onCreateViewHolder(parent, typeLocal.get(viewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Section section = findSection(position);
        section.adapter.onBindViewHolder(holder, position - section.start);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        Adapter adapter = typeAdapters.get(holder.getItemViewType());
        if (adapter != null) {
            adapter.onViewRecycled(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        Adapter adapter = typeAdapters.get(holder.getItemViewType());
        if (adapter != null) {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        Adapter adapter = typeAdapters.get(holder.getItemViewType());
        if (adapter != null) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }

    private Section findSection(int position) {
        for (Section section : sections) {
            if (position >= section.start && position < section.start + section.count) {
                return section;
            }
        }
        return null;
    }

    /** Section starts and counts, and a span count every section's columns divide. */
    private void recount() {
        int start = 0;
        int span = 1;
        for (Section section : sections) {
            section.start = start;
            section.count = section.helper.getItemCount(section.adapter.getItemCount());
            start += section.count;
            span = lcm(span, section.helper.getSpanCount());
        }
        total = start;
        if (layoutManager.getSpanCount() != span) {
            layoutManager.setSpanCount(span);
        }
    }

    private static int lcm(int a, int b) {
        int x = a;
        int y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return a / x * b;
    }

    private final class Section {
        final Adapter adapter;
        final LayoutHelper helper;
        int start;
        int count;
        /**
         * Any change a sub-adapter reports recounts the sections and refreshes the whole list in
         * this stub. vlayout's DelegateAdapter instead forwards range changes shifted by the
         * section's start, so items keep their animations.
         */
        final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                recount();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        };

        Section(Adapter adapter, LayoutHelper helper) {
            this.adapter = adapter;
            this.helper = helper;
        }
    }

    /** A section's adapter: a plain RecyclerView adapter that names its layout. */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        public abstract LayoutHelper onCreateLayoutHelper();
    }
}
