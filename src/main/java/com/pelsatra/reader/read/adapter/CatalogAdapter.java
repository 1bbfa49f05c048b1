/*
 * Shows the reader's chapters in a list that the adapter owns: the constructor and setData copy
 * the entries in, and setBook and setCurrentPosition change what is marked. Each of these setters
 * rebinds every row, and each bind picks one of three title colours from the position and from
 * ChapterStorage. A row's click listener is set once, when its holder is made, and reports the
 * position the row has at the time of the tap.
 */
package com.pelsatra.reader.read.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.offline.ChapterStorage;
import com.pelsatra.reader.read.bean.Chapter;
import com.pelsatra.reader.view.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录
 * Chapter list of the reader's drawer. The chapter being read is highlighted; chapters whose text
 * is stored on the device are shown darker than the ones still to be fetched. A tap reports the
 * row position (the 0-based chapter index).
 */
public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder> {

    private final Context mContext;
    /**
     * A copy of the caller's list, so later changes to that list are only seen after setData is
     * called again.
     */
    private final List<Chapter> mChapters = new ArrayList<>();
    private Book mBook;
    /**
     * -1 matches no position, because positions start at 0, so no row is highlighted until a
     * position is set.
     */
    private int mCurrentPosition = -1;
    private OnItemClickListener mItemClickListener;

    public CatalogAdapter(Context context, List<Chapter> chapters) {
        mContext = context;
        if (chapters != null) {
            mChapters.addAll(chapters);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * The book whose stored chapters are marked.
     */
    public void setBook(Book book) {
        mBook = book;
        notifyDataSetChanged();
    }

    public void setData(List<Chapter> chapters) {
        mChapters.clear();
        if (chapters != null) {
            mChapters.addAll(chapters);
        }
        notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CatalogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CatalogViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_catalog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogViewHolder holder, int position) {
        Chapter chapter = mChapters.get(position);
        holder.title.setText(chapter.title);
        int colorRes;
        // The order of checks decides the colour: the current chapter wins even when it is stored.
        // For example, position 3 that is both current and stored gets the current colour.
        if (position == mCurrentPosition) {
            colorRes = R.color.read_catalog_current_color;
        } else if (mBook != null && ChapterStorage.contains(String.valueOf(mBook.id), String.valueOf(chapter.id))) {
            colorRes = R.color.read_catalog_cached_color;
        } else {
            colorRes = R.color.read_catalog_normal_color;
        }
        // The colour is set on every bind, because a recycled holder still carries the colour of
        // its last row.
        holder.title.setTextColor(mContext.getResources().getColor(colorRes));
    }

    @Override
    public int getItemCount() {
        return mChapters.size();
    }

    /**
     * Inner, not static, so the click can read the adapter's listener as it is when the tap
     * happens.
     */
    class CatalogViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        CatalogViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.catalog_chapter_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not at bind time. It is NO_POSITION while
                    // the row is removed or while a data change is not yet laid out; such a tap is
                    // dropped.
                    int position = getAdapterPosition();
                    if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }
}
