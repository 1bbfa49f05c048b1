/*
 * A RecyclerView adapter for a recommendation detail screen shows an optional header with the
 * source Recommend's cover and description, followed by rows from recList. Book rows (type 1) show
 * the attached book's cover, title, description, finished status and category. Other rows show the
 * recommendation's own fields and hide those badges. Tapping any row opens its item through
 * Recommend.onClick.
 */
package com.pelsatra.reader.finder.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.ImageLoader;

/**
 * Position 0 is a header built from headRec. Position n shows recList.recommends at index n - 1.
 */
public class FinderDetailAdapter extends RecyclerView.Adapter {
    private FullRec recList;
    /**
     * May be null; the header then hides both its image and its description.
     */
    private Recommend headRec;
    private Context context;

    /**
     * list must not be null, since getItemCount reads its recommends on every call.
     */
    public FinderDetailAdapter(@NonNull Context context, Recommend recommend, FullRec list) {
        this.context = context;
        this.headRec = recommend;
        recList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new DetailItemHeadHolder(LayoutInflater.from(context).inflate(R.layout.item_finder_detail_head, parent, false));
        } else {
            return new DetailItemHolder(LayoutInflater.from(context).inflate(R.layout.item_rank_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int adapterPosition) {
        // The header is recognised by holder class rather than by position. onCreateViewHolder
        // makes this class only for view type 1, which getItemViewType gives to position 0.
        if (holder instanceof DetailItemHeadHolder) {
            DetailItemHeadHolder headItemHolder = (DetailItemHeadHolder) holder;
            if (headRec == null) {
                headItemHolder.mHeadImageView.setVisibility(View.GONE);
                headItemHolder.mDescLayout.setVisibility(View.GONE);
                return;
            }
            // Both visibility states are set on each bind, so a rebound header never keeps an
            // earlier state. An empty cover hides the image, and an empty description hides the
            // whole description block.
            if (TextUtils.isEmpty(headRec.cover)) headItemHolder.mHeadImageView.setVisibility(View.GONE);
            else {
                headItemHolder.mHeadImageView.setVisibility(View.VISIBLE);
                ImageLoader.load(context, headRec.cover, R.drawable.default_banner, headItemHolder.mHeadImageView);
            }
            if (TextUtils.isEmpty(headRec.desc)) headItemHolder.mDescLayout.setVisibility(View.GONE);
            else {
                headItemHolder.mDescLayout.setVisibility(View.VISIBLE);
                headItemHolder.mHeadDesc.setText(headRec.desc);
            }
        } else {
            DetailItemHolder detailItemHolder = (DetailItemHolder) holder;
            final Recommend recommend = recList.recommends.get(adapterPosition - 1);
            // Type 1 rows read everything from recommend.book, which must be non-null for these
            // rows.
            if (recommend.type == 1) {
                ImageLoader.load(context, recommend.book.cover, R.drawable.default_cover, detailItemHolder.mCover);
                detailItemHolder.mTitle.setText(recommend.book.title);
                detailItemHolder.mDesc.setText(recommend.book.desc);
                detailItemHolder.mFinish.setVisibility(View.VISIBLE);
                // Any non-zero isfinish shows the finished label; 0 shows the ongoing one.
                detailItemHolder.mFinish.setText(recommend.book.isfinish != 0 ? "已完结" : "连载中");
                detailItemHolder.mSort.setText(recommend.book.sort);
                // An empty category hides its badge entirely rather than showing a blank one.
                detailItemHolder.mSort.setVisibility(TextUtils.isEmpty(recommend.book.sort) ? View.GONE : View.VISIBLE);
            } else {
                ImageLoader.load(context, recommend.cover, R.drawable.default_cover, detailItemHolder.mCover);
                detailItemHolder.mTitle.setText(recommend.title);
                detailItemHolder.mDesc.setText(recommend.desc);
                // INVISIBLE rather than GONE keeps the badges' space, so non-book rows keep the
                // same layout as book rows.
                detailItemHolder.mFinish.setVisibility(View.INVISIBLE);
                detailItemHolder.mSort.setVisibility(View.INVISIBLE);
            }
            detailItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(context, recommend);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One is added for the header, which appears even when the list is empty.
        return recList.recommends.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1;
        else return super.getItemViewType(position);
    }

    class DetailItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.desc)
        TextView mDesc;
        @BindView(R.id.sort)
        RadiusTextView mSort;
        @BindView(R.id.finish)
        RadiusTextView mFinish;

        DetailItemHolder(@NonNull View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }

    class DetailItemHeadHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.HeadImageView)
        ImageView mHeadImageView;
        @BindView(R.id.HeadDesc)
        TextView mHeadDesc;
        @BindView(R.id.DescLayout)
        View mDescLayout;

        DetailItemHeadHolder(@NonNull View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }
}
