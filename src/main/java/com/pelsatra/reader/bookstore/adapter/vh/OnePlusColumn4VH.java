/*
 * Shows a recommendation section with one large featured entry above a four-column grid of further
 * entries, plus a title and a more link. bindData stores the FullRec and fills the large slot from
 * the first recommend through bindPlusBook. It then attaches a new OnePlusColumn4Adapter, which
 * maps grid position p to recommend p + 1 and caps the grid at maxItems. The large slot shows
 * either book fields (type 1) with rank, status and category, or the recommend's own cover, title
 * and description. Both kinds route taps to Recommend.onClick. The more link opens
 * MoreOfRecommendActivity for the stored record.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookstore.MoreOfRecommendActivity;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.ImageLoader;

public class OnePlusColumn4VH extends RecyclerView.ViewHolder {
    private Context context;
    private FullRec fullRec;
    /**
     * Upper bound on grid cells; with the four-column layout manager this keeps the grid to a
     * single row.
     */
    private int maxItems = 4;

    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;

    /**
     * The featured slot's clickable container; bindPlusBook replaces its listener on every bind.
     */
    @BindView(R.id.onePlus)
    View onePlus;
    @BindView(R.id.cover)
    public ImageView plusCover;
    @BindView(R.id.name)
    public TextView plusName;
    @BindView(R.id.desc)
    public TextView plusDesc;
    @BindView(R.id.bookInfo)
    ViewGroup plusBookInfo;
    @BindView(R.id.rank_h)
    public TextView plusRankH;
    @BindView(R.id.sort)
    public RadiusTextView plusSort;
    @BindView(R.id.finish)
    public RadiusTextView plusFinish;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    private OnePlusColumn4VH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (func != null) {
            func.setText("更多");
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_more_gray, 0);
        }

        if (recyclerView != null) {
            // Adds 7.5dp of padding on the left and right of the grid, and none at the top or
            // bottom.
            recyclerView.setPadding(DisplayUtil.dp2px(7.5f), 0, DisplayUtil.dp2px(7.5f), 0);
            // The grid always has four columns, so fewer than four items leave empty cells at the
            // end of the row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        }
    }

    public OnePlusColumn4VH(Context context, ViewGroup parent) {
        this(context, LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_1plus_1x4, parent, false));
        this.context = context;
    }

    @OnClick(R.id.func)
    public void func() {
        // fullRec is null before the first bind and after a bind with null input; in both cases
        // the tap does nothing.
        if (fullRec != null)
            context.startActivity(MoreOfRecommendActivity.newIntent(context, fullRec.id, fullRec.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void bindData(final FullRec fullRec) {
        this.fullRec = fullRec;

        // On null or empty input the grid is emptied; the other views keep whatever they showed
        // before.
        if (this.fullRec == null || this.fullRec.recommends == null || this.fullRec.recommends.isEmpty()) {
            if (recyclerView != null)
                recyclerView.setAdapter(null);
            return;
        }

        // The first recommend always fills the large slot, even when no grid items follow.
        bindPlusBook(this.fullRec.recommends.get(0));

        if (recyclerView != null)
            recyclerView.setAdapter(new OnePlusColumn4Adapter());

        // The title is set only on the non-empty path.
        if (title != null)
            title.setText(this.fullRec.title);
    }

    private void bindPlusBook(final Recommend recommend) {
        // For type 1 the shown values come from recommend.book. Any other type uses the
        // recommend's own cover, title and description.
        if (recommend.type == 1) {
            if (plusCover != null)
                ImageLoader.load(context, recommend.book.cover, R.drawable.default_cover, plusCover);
            if (plusName != null)
                plusName.setText(recommend.book.title);
            if (plusDesc != null)
                plusDesc.setText(recommend.book.desc);

            // This is made visible here and hidden in the else branch, so a recycled holder does
            // not keep book details from an earlier type 1 entry. INVISIBLE keeps the space, so
            // the slot's height is the same in both cases.
            if (plusBookInfo != null) plusBookInfo.setVisibility(View.VISIBLE);

            // rank_h is shown with 万 appended; for example, 12 becomes "12万".
            if (plusRankH != null)
                plusRankH.setText(recommend.book.rank_h + "万");
            // isfinish 1 picks the first label, and any other value picks the second.
            if (plusFinish != null)
                plusFinish.setText(recommend.book.isfinish == 1 ? "已完结" : "连载中");
            if (plusSort != null) {
                plusSort.setText(recommend.book.sort);
                // An empty or null sort hides the chip entirely instead of showing a blank one.
                plusSort.setVisibility(TextUtils.isEmpty(recommend.book.sort) ? View.GONE : View.VISIBLE);
            }
        } else {
            if (plusCover != null)
                ImageLoader.load(context, recommend.cover, R.drawable.default_cover, plusCover);
            if (plusName != null)
                plusName.setText(recommend.title);
            if (plusDesc != null)
                plusDesc.setText(recommend.desc);
            if (plusBookInfo != null)
                plusBookInfo.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on each bind and captures this call's recommend, so a tap acts
        // on the entry currently shown.
        onePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Recommend.onClick(context, recommend);
            }
        });
    }

    class OnePlusColumn4Adapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only BookGridChildVH1X4 holders.
            bindChildViewHolder((BookGridChildVH1X4) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createChildViewHolder(parent, viewType);
        }

        @NonNull
        public BookGridChildVH1X4 createChildViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookGridChildVH1X4(context, parent);
        }

        public void bindChildViewHolder(@NonNull BookGridChildVH1X4 holder, int position) {
            // the first entry is shown in the large slot above the grid
            Recommend recommend = fullRec.recommends.get(position + 1);
            holder.loadCover(recommend.cover);
            holder.bindTitle(recommend.title);
            // The same 万 suffix as the large slot, built from the recommend's own rank_h.
            holder.bindRank(recommend.rank_h + "万");
            holder.bindClick(recommend);
        }

        @Override
        public int getItemCount() {
            // Subtracts the entry used by the large slot, then caps the count. Six recommends give
            // min(5, 4) = 4 cells, showing recommends 1 to 4; two recommends give one cell; one
            // gives zero.
            return Math.min(fullRec.recommends.size() - 1, maxItems);
        }
    }
}
