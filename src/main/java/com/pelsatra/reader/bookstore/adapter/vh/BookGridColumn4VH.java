/*
 * Shows a titled block of recommendations as a four-column grid inside a parent list row. The
 * public constructor inflates the shared titled-list layout, and the private one binds the views,
 * labels the func view and gives the inner RecyclerView a four-span GridLayoutManager. bind stores
 * the FullRec and installs a fresh BookGridAdapter, which reads data.recommends for each child,
 * caps the count at maxItems and enqueues one log record per child bind. Tapping func opens the
 * module's "more" page once data has been bound.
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
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.DisplayUtil;

/**
 * 竖向滚动的列表
 */
public class BookGridColumn4VH extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    private Context context;
    private FullRec data;
    /**
     * Upper bound on grid cells shown; the public constructor replaces the default 4 with 4 * row,
     * so each row holds four books.
     */
    private int maxItems = 4;

    private BookGridColumn4VH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        if (func != null) {
            func.setText("更多");
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_more_gray, 0);
        }

        if (recyclerView != null) {
            // Equal 7.5dp side padding on the grid, and the four columns share the width that
            // remains.
            recyclerView.setPadding(DisplayUtil.dp2px(7.5f), 0, DisplayUtil.dp2px(7.5f), 0);
            // Uses the constructor parameter because the context field is only assigned after this
            // constructor returns.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        }
    }

    public BookGridColumn4VH(Context context, ViewGroup parent, int row) {
        this(context, LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_recyclerview_with_title, parent, false));
        this.context = context;
        // For example row = 2 gives maxItems = 8, so at most two full lines of four.
        this.maxItems = 4 * row;
    }

    @OnClick(R.id.func)
    public void func() {
        if (data != null) {
            // NEW_TASK lets the start succeed even when context is not an Activity; before bind
            // has been called the tap does nothing.
            context.startActivity(MoreOfRecommendActivity.newIntent(context, data.id, data.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void bind(FullRec data, LogItem logItem) {
        this.data = data;

        if (recyclerView != null) {
            // A new adapter per bind discards the previous module's children; data must be
            // non-null here and below, since its title is read without a check.
            recyclerView.setAdapter(new BookGridAdapter(logItem));
        }

        if (title != null) {
            title.setText(this.data.title);
        }
    }

    class BookGridAdapter extends RecyclerView.Adapter<BookGridChildVH> {

        private LogItem logItem;

        public BookGridAdapter(LogItem logItem) {
            this.logItem = logItem;
        }

        @NonNull
        @Override
        public BookGridChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createChildViewHolder(parent, viewType);
        }

        @NonNull
        public BookGridChildVH createChildViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookGridChildVH(context, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull BookGridChildVH holder, int position) {
            bindChild(holder, position);
        }

        public void bindChild(@NonNull BookGridChildVH holder, int position) {
            final Recommend recommend = data.recommends.get(position);
            holder.loadCover(recommend.cover);
            holder.bindTitle(recommend.title);
            holder.bindClick(recommend);
            if (logItem != null) {
                // Cloned so each child's fields go into its own record and the shared template
                // stays unchanged; this runs on every bind, so a recycled child that is rebound
                // logs again.
                LogItem item = logItem.clone();
                // Type 1 logs the book id, or "-1" when book is null; any other type logs the
                // three recommendation ids joined by commas, e.g. rec_id 12, group 3, item 45
                // gives "12,3,45".
                if (recommend.type == 1) {

                    item.setDid(String.valueOf(recommend.type));
                    if (recommend.book != null) {
                        item.setExt1(String.valueOf(recommend.book.id));
                    } else {
                        item.setExt1("-1");
                    }
                } else {
                    item.setDid(String.valueOf(recommend.type));
                    item.setExt1(recommend.rec_id + "," + recommend.rec_group_id + "," + recommend.rec_item_id);
                }
                LogService.enqueue(item);
            }
        }

        @Override
        public int getItemCount() {
            // Example: 10 recommendations with maxItems 8 show 8 cells, while 3 recommendations
            // show 3.
            return Math.min(data.recommends.size(), maxItems);
        }
    }
}
