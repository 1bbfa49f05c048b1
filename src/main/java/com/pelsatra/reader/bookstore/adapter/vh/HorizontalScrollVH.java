/*
 * Shows a titled recommendation module as a single horizontally scrolling row. The constructors
 * inflate the shared titled-list layout, label the func view and give the inner list a horizontal
 * LinearLayoutManager. bind stores the FullRec and installs a new HorizontalScrollChildAdapter
 * that shows every entry of data.recommends, with no cap, each in a HorizontalScrollChildVH. func
 * opens the module's "more" page once data is set.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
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

/**
 * 横向滚动的列表
 */
public class HorizontalScrollVH extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    private Context context;
    private FullRec data;

    public HorizontalScrollVH(Context context, ViewGroup parent) {
        this(context, LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_recyclerview_with_title, parent, false));
        // Assigned only after the private constructor returns, which is why that constructor uses
        // its own parameter.
        this.context = context;
    }

    private HorizontalScrollVH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        if (func != null) {
            func.setText("更多");
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_more_gray, 0);
        }

        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * 打开此模块的“更多”页面
     */
    @OnClick(R.id.func)
    public void func() {
        if (data != null) {
            // NEW_TASK allows starting from a non-Activity context; before bind, data is null and
            // the tap is ignored.
            context.startActivity(MoreOfRecommendActivity.newIntent(context, data.id, data.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void bind(FullRec data) {
        this.data = data;

        if (recyclerView != null) {
            // A fresh adapter per bind drops the cells of the module previously shown in this
            // holder; data and data.recommends must be non-null.
            recyclerView.setAdapter(new HorizontalScrollChildAdapter());
        }

        if (title != null) {
            title.setText(this.data.title);
        }
    }

    class HorizontalScrollChildAdapter extends RecyclerView.Adapter<HorizontalScrollChildVH> {
        @NonNull
        @Override
        public HorizontalScrollChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createChildViewHolder(parent, viewType);
        }

        @NonNull
        public HorizontalScrollChildVH createChildViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HorizontalScrollChildVH(context, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull HorizontalScrollChildVH holder, int position) {
            bindChild(holder, position);
        }

        public void bindChild(@NonNull HorizontalScrollChildVH holder, int position) {
            // Margins are reset on every bind because a recycled cell may have been the first or
            // last one before. With 5 items, position 0 gets the left margin and position 4 the
            // right.
            holder.setMargins(position, getItemCount() - 1);
            final Recommend recommend = data.recommends.get(position);
            holder.loadCover(recommend.cover);
            holder.setTitle(recommend.title);
            holder.setClickAction(recommend);
        }

        @Override
        public int getItemCount() {
            return data.recommends.size();
        }
    }
}
