/*
 * Feeds a three-column grid of recommended books into a RecyclerView, with a title, cover and
 * check box in each row. Each row's checked state is recorded by list position in checkedItems;
 * the owning popup reads that map through getCheckedItems when the user collects. Row taps go to
 * the OnItemClickListener set by setOnItemClickListener. The map is keyed by position and never
 * cleared, so its keys match the list only while the list is not reordered or replaced.
 */
package com.pelsatra.reader.read.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;
import com.pelsatra.reader.gsonbean.ShieldBookBean;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.view.RadiusImageView;

import java.util.List;

public class ShieldAdapter extends RecyclerView.Adapter {

    List<ShieldBookBean.ResultDataBean.RecommendDataBean.ListBean> mBooks;

    Context mContext;

    private OnItemClickListener itemClickListener;

    /**
     * Maps a position to its checked flag; a position gets an entry only when its row is first
     * bound.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    ShieldAdapter(Context context, List<ShieldBookBean.ResultDataBean.RecommendDataBean.ListBean> books) {
        mContext = context;
        mBooks = books;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shield_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof MyViewHolder){
            MyViewHolder viewHolder = (MyViewHolder) holder;
            // rec_title is shown when non-null, otherwise title.
            viewHolder.title.setText(mBooks.get(position).rec_title == null ? mBooks.get(position).title : mBooks.get(position).rec_title);
            ImageLoader.load(mContext, mBooks.get(position).h_url, R.drawable.default_cover, viewHolder.cover);
            // The first bind sets this row's flag to true; later binds restore the box from the
            // stored flag.
            if(checkedItems.indexOfKey(position) < 0){
                checkedItems.put(position, true);
            }
            // The old listener is removed before setChecked, so restoring a recycled holder's box
            // does not fire the previous row's listener and overwrite that row's flag.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(checkedItems.get(position));
            // position is captured as final at bind time, so each bind installs a listener that
            // writes to its own row's key.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        checkedItems.put(position, true);
                        viewHolder.checkBox.setChecked(true);
                    }else{
                        checkedItems.put(position, false);
                        viewHolder.checkBox.setChecked(false);
                    }
                }
            });
        }
    }

    /**
     * Returns the live map, not a copy, so toggles made later are visible to the caller.
     */
    SparseBooleanArray getCheckedItems(){
        return checkedItems;
    }

    @Override
    public int getItemCount() {
        return mBooks.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.cover)
        RadiusImageView cover;

        @BindView(R.id.CheckBox)
        RadiusCheckBox checkBox;

        @BindView(R.id.title)
        TextView title;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // getAdapterPosition can be NO_POSITION (-1) while the layout is changing; the
                   // value is passed on unchanged.
                   itemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
