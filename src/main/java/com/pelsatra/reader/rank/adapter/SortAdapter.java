package com.pelsatra.reader.rank.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.SortInfo;
import com.pelsatra.reader.util.ImageLoader;

import java.util.List;

/**
 * Category tiles of the 分类 grid: cover of a book of the category, its name and its book count.
 * The list is held by reference, so the owner changes it and then notifies. A tap is handed to the
 * listener.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {

    private Context context;
    private List<SortInfo> sortInfos;
    private OnItemClickListener listener;

    public SortAdapter(Context context, List<SortInfo> sortInfos) {
        this.context = context;
        this.sortInfos = sortInfos;
    }

    /**
     * Returns this adapter, so it can be set right where it is built.
     */
    public SortAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public SortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SortViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SortViewHolder holder, int position) {
        final SortInfo sortInfo = sortInfos.get(position);
        ImageLoader.load(context, sortInfo.cover, R.drawable.default_cover, holder.cover);
        holder.title.setText(sortInfo.title);
        holder.count.setText(sortInfo.counts + "本");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(sortInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sortInfos.size();
    }

    public interface OnItemClickListener {
        void onItemClick(SortInfo sortInfo);
    }

    static class SortViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView count;

        SortViewHolder(@NonNull View view) {
            super(view);
            cover = view.findViewById(R.id.cover);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
        }
    }
}
