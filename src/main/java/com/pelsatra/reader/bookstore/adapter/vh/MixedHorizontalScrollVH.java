/*
 * Shows one recommendation section as a title, a "more" link and a horizontally scrolling row of
 * child cards. The public constructor inflates the section layout and passes it to the private
 * constructor. That constructor binds the views, labels the more link and installs a horizontal
 * LinearLayoutManager. bindData stores the FullRec and attaches a new inner adapter whose item
 * count and items are read from that record's recommends list. Tapping the more link opens
 * MoreOfRecommendActivity for the stored record's id and title.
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

public class MixedHorizontalScrollVH extends RecyclerView.ViewHolder {
    private Context context;
    private FullRec fullRec;

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    public MixedHorizontalScrollVH(Context context, ViewGroup parent) {
        this(context, LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_recyclerview_with_title, parent, false));
        // The field is set only after the private constructor returns, so that constructor works
        // from its parameter; the field is first needed by func and by the child adapter.
        this.context = context;
    }

    private MixedHorizontalScrollVH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (func != null) {
            func.setText("更多");
            // Puts the arrow drawable at the right end of the text; the zeros leave the left, top
            // and bottom without a drawable.
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_more_gray, 0);
        }
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @OnClick(R.id.func)
    public void func() {
        // Before the first bindData, fullRec is null and the tap does nothing. NEW_TASK lets the
        // start succeed when the stored context is not an Activity.
        if (fullRec != null)
            context.startActivity(MoreOfRecommendActivity.newIntent(context, fullRec.id, fullRec.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void bindData(FullRec fullRec) {
        this.fullRec = fullRec;

        // A new adapter is set on every bind, so a recycled holder shows only the rows of the
        // record just bound.
        if (recyclerView != null)
            recyclerView.setAdapter(new MixedHorizontalScrollChildAdapter());

        if (title != null)
            title.setText(this.fullRec.title);

    }

    class MixedHorizontalScrollChildAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only MixedHorizontalScrollChildVH
            // holders.
            bindChildViewHolder((MixedHorizontalScrollChildVH) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createChildViewHolder(parent, viewType);
        }

        @NonNull
        public MixedHorizontalScrollChildVH createChildViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MixedHorizontalScrollChildVH(context, parent);
        }

        public void bindChildViewHolder(@NonNull MixedHorizontalScrollChildVH holder, int position) {
            // Passes the position and the last index so the child can lay itself out by place in
            // the row; with five recommends, positions run 0 to 4 and the last index is 4.
            holder.layoutItem(position, getItemCount() - 1);
            holder.bind(MixedHorizontalScrollVH.this.fullRec.recommends.get(position));
        }

        @Override
        public int getItemCount() {
            // Reads the outer holder's stored record at call time, so the count always matches the
            // list that bindChildViewHolder indexes.
            return fullRec.recommends.size();
        }
    }
}
