/*
 * Shows one titled recommendation section: a "more" link and a two-column grid capped at two tiles
 * per row times the row count. bindData stores the FullRec and then installs a fresh child
 * adapter, which reads its count and items from that stored field. The link opens
 * MoreOfRecommendActivity with the section's id and title, and does nothing until data has been
 * bound.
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

public class BookGridColumn2VH extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    private Context context;
    /**
     * Starts as the number of tiles per row. The public constructor multiplies it by the row count
     * to get the total cap.
     */
    private int maxCount = 2;

    private FullRec data;

    public BookGridColumn2VH(Context context, ViewGroup parent, int rowCount) {
        this(LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_recyclerview_with_title, parent, false));
        this.context = context;
        // The field initializer has already run inside the delegated constructor, so maxCount is 2
        // here. For example, a rowCount of 3 gives 2 × 3 = 6 tiles at most.
        this.maxCount = maxCount * rowCount;
    }

    private BookGridColumn2VH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (func != null) {
            func.setText("更多");
            // Sets the link label and puts the drawable in the right-hand slot, so it trails the
            // text.
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_more_gray, 0);
        }
        if (recyclerView != null) {
            // Adds 7.5dp of horizontal padding, converted to pixels, on both sides of the grid,
            // with no vertical padding.
            recyclerView.setPadding(DisplayUtil.dp2px(7.5f), 0, DisplayUtil.dp2px(7.5f), 0);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        }
    }

    @OnClick(R.id.func)
    public void func() {
        if (data != null) {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the stored context is not an
            // Activity.
            context.startActivity(MoreOfRecommendActivity.newIntent(context, data.id, data.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Data must be stored before the adapter is set, because the child adapter reads this field
     * for its count and items. Data and data.recommends must be non-null.
     */
    public void bindData(FullRec data) {
        this.data = data;
        if (recyclerView != null) {
            // A new adapter is built on every bind, so a recycled section re-reads count and items
            // from the data stored just above.
            recyclerView.setAdapter(new BookGridColumn2ChildAdapter());
        }
        if (title != null) {
            title.setText(data.title);
        }
    }

    class BookGridColumn2ChildAdapter extends RecyclerView.Adapter<BookGridColumn2ChildVH> {

        @Override
        public void onBindViewHolder(@NonNull BookGridColumn2ChildVH holder, int position) {
            bindHolder(holder, position);
        }

        @NonNull
        @Override
        public BookGridColumn2ChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public BookGridColumn2ChildVH createHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookGridColumn2ChildVH(context, parent);
        }

        public void bindHolder(@NonNull BookGridColumn2ChildVH holder, int position) {
            // Positions come from getItemCount, which never exceeds the list size, so get stays in
            // range.
            Recommend recommend = data.recommends.get(position);
            holder.loadCover(recommend.cover);
            holder.bindTitle(recommend.title);
            // The sort badge gets text only for type 1 recommendations, which must then carry a
            // non-null book. Every other type passes null, which hides the badge.
            holder.bindSort(recommend.type == 1 ? recommend.book.sort : null);
            holder.bindClick(recommend);
        }

        @Override
        public int getItemCount() {
            // For example, with maxCount 4: five recommendations show 4 tiles, three show 3, and
            // an empty list shows none.
            return Math.min(data.recommends.size(), maxCount);
        }
    }
}
