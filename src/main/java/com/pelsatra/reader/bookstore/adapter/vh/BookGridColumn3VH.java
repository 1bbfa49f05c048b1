/*
 * Shows one titled recommendation section: a "more" link and a three-column grid of plain book
 * tiles, capped at three per row times the maximum row count. bindData stores the FullRec and then
 * installs a fresh child adapter, which reads its count and items from that field. The link opens
 * MoreOfRecommendActivity with the section's id and title, but only once data is set.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelsatra.reader.R;
import com.pelsatra.reader.bookstore.MoreOfRecommendActivity;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.DisplayUtil;

public class BookGridColumn3VH extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    private FullRec data;

    private Context context;
    /**
     * Starts as tiles per row. The public constructor turns it into a total cap by multiplying by
     * the row count.
     */
    private int maxCount = 3;

    /**
     * Receives the context as a parameter and uses it for the GridLayoutManager. The context field
     * itself is assigned later by the public constructor.
     */
    private BookGridColumn3VH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (func != null) {
            func.setText("更多");
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_more_gray, 0);
        }
        if (recyclerView != null) {
            recyclerView.setPadding(DisplayUtil.dp2px(7.5f), 0, DisplayUtil.dp2px(7.5f), 0);
            // The three-column grid is padded 7.5dp on the left and right, converted to pixels,
            // with no vertical padding.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        }
    }

    public BookGridColumn3VH(Context context, ViewGroup parent, int maxRowCount) {
        this(context, LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_recyclerview_with_title, parent, false));
        this.context = context;
        // maxCount is already 3 from the field initializer, so two rows give 3 × 2 = 6 tiles at
        // most.
        maxCount = maxCount * maxRowCount;
    }

    @OnClick(R.id.func)
    public void func() {
        if (data != null) {
            // FLAG_ACTIVITY_NEW_TASK allows the start even when the stored context is not an
            // Activity.
            context.startActivity(MoreOfRecommendActivity.newIntent(context, data.id, data.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Data must be stored before the adapter is set, because the child adapter reads it for its
     * count and items. Data and data.recommends must be non-null.
     */
    public void bindData(FullRec data) {
        this.data = data;
        if (recyclerView != null) {
            // A fresh adapter per bind makes a recycled section show the new data's items and
            // count, not the previous section's.
            recyclerView.setAdapter(new BookGridColumn3ChildAdapter());
        }
        if (title != null) {
            title.setText(this.data.title);
        }
    }

    class BookGridColumn3ChildAdapter extends RecyclerView.Adapter<BookGridChildVH> {

        @Override
        public void onBindViewHolder(@NonNull BookGridChildVH holder, int position) {
            bindHolder(holder, position);
        }

        @NonNull
        @Override
        public BookGridChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public BookGridChildVH createHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookGridChildVH(context, parent);
        }

        public void bindHolder(@NonNull BookGridChildVH holder, int position) {
            // Positions never exceed getItemCount, which is bounded by the list size, so this get
            // stays within the list.
            Recommend recommend = data.recommends.get(position);
            holder.loadCover(recommend.cover);
            holder.bindTitle(recommend.title);
            holder.bindClick(recommend);
        }

        @Override
        public int getItemCount() {
            // For example, with the cap at 6: ten recommendations show 6 tiles, four show 4, and
            // an empty list shows none.
            return Math.min(data.recommends.size(), maxCount);
        }
    }
}
