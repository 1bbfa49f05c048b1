/*
 * Fills a list of recommendation rows from the recommends list of the FullRec passed in at
 * construction, inflating item_book_detail_list for each row. Rows with type 1 take their cover,
 * title and description from the nested book and also show a status area with a sort label and a
 * finish label. Every other type uses the Recommend's own cover, title and description and hides
 * that area. Tapping a row hands its Recommend to Recommend.onClick.
 */
package com.pelsatra.reader.bookdetail.adapter;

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

public class DetailRecAdapter extends RecyclerView.Adapter<DetailRecAdapter.DetailViewHolder> {

    private Context context;
    /**
     * Backs both getItemCount and onBindViewHolder, so every bound position must be a valid index
     * into recommends.
     */
    private FullRec fullRec;

    public DetailRecAdapter(Context context, FullRec fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_detail_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder detailViewHolder, int position) {
        // recommend is final so the click listener below can capture it; each bind sets a fresh
        // listener, so a recycled row opens the item it now shows.
        final Recommend recommend = fullRec.recommends.get(position);
        if (recommend.type == 1) {
            ImageLoader.load(context, recommend.book.cover, R.drawable.default_cover, detailViewHolder.mCover);
            detailViewHolder.mTitle.setText(recommend.book.title);
            detailViewHolder.mDesc.setText(recommend.book.desc);
            // Set to VISIBLE explicitly because a recycled holder may come from a non-book row,
            // where the else branch made this area INVISIBLE.
            detailViewHolder.mBookStatusLayout.setVisibility(View.VISIBLE);
            detailViewHolder.mSort.setText(recommend.book.sort);
            // An empty or null sort hides the label instead of showing an empty frame.
            detailViewHolder.mSort.setVisibility(TextUtils.isEmpty(recommend.book.sort)?View.GONE:View.VISIBLE);
            // isfinish 0 picks the first label and colour; any other value, such as 1, picks the
            // second. The same colour is set for stroke and text in both normal and pressed
            // states, and init() is called after the setters.
            detailViewHolder.mFinish.setText(recommend.book.isfinish==0?"连载中":"已完结");
            detailViewHolder.mFinish.getDelegate()
                    .setStrokeColor(recommend.book.isfinish==0?0xfffd7e23:0xffa1cd5d)
                    .setStrokePressedColor(recommend.book.isfinish==0?0xfffd7e23:0xffa1cd5d)
                    .setTextColor(recommend.book.isfinish==0?0xfffd7e23:0xffa1cd5d)
                    .setTextPressedColor(recommend.book.isfinish==0?0xfffd7e23:0xffa1cd5d)
                    .init();
        } else {
            ImageLoader.load(context, recommend.cover, R.drawable.default_cover, detailViewHolder.mCover);
            detailViewHolder.mTitle.setText(recommend.title);
            detailViewHolder.mDesc.setText(recommend.desc);
            // INVISIBLE rather than GONE keeps the area's space, so rows of both kinds keep the
            // same layout.
            detailViewHolder.mBookStatusLayout.setVisibility(View.INVISIBLE);
        }
        detailViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Recommend.onClick(context, recommend);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fullRec.recommends.size();
    }

    /**
     * Holds one row's views, looked up once by ButterKnife.bind when the holder is created.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.desc)
        TextView mDesc;
        @BindView(R.id.bookStatusLayout)
        View mBookStatusLayout;
        @BindView(R.id.sort)
        RadiusTextView mSort;
        @BindView(R.id.finish)
        RadiusTextView mFinish;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
