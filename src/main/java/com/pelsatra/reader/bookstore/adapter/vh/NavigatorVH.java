/*
 * Shows the navigator section of the store page, a row of tiles that open the boy, girl, rank and
 * sort screens. bindData stores the FullRec. If the record has recommends, it sets a
 * GridLayoutManager with one column per recommend and a new NavigatorChildAdapter. The adapter
 * counts tiles from the recommends list but takes each tile's icon and label from the fixed titles
 * and icons arrays by position. The click listener picks the target screen by that same position.
 * The recommends, the two arrays and the switch cases therefore line up by index.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsatra.reader.R;
import com.pelsatra.reader.bookstore.HotBoyActivity;
import com.pelsatra.reader.bookstore.HotGirlActivity;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.rank.RankActivity;
import com.pelsatra.reader.rank.SortActivity;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;

public class NavigatorVH extends RecyclerView.ViewHolder {
    /**
     * Index i of titles and icons describes the same tile, and matches switch case i below.
     */
    String titles[] = {"男生", "女生", "排行", "分类"};
    int icons[] = {R.drawable.hot_boy_icon, R.drawable.hot_girl_icon, R.drawable.hot_rank_icon, R.drawable.hot_sort_icon};

    private Context context;
    private FullRec fullRec;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private NavigatorVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public NavigatorVH(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_navigator, parent, false));
        this.context = context;
    }

    public void bindData(final FullRec fullRec) {
        this.fullRec = fullRec;

        // With an empty list the method returns before touching the grid. An adapter from an
        // earlier bind stays set but reports zero items, because it reads this holder's fullRec.
        if (recyclerView == null || this.fullRec.recommends.isEmpty())
            return;

        // The span count equals the number of recommends, so all tiles share one row; four
        // recommends give four equal columns.
        recyclerView.setLayoutManager(new GridLayoutManager(context, fullRec.recommends.size()));
        recyclerView.setAdapter(new NavigatorChildAdapter());
    }

    class NavigatorChildAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindChildViewHolder((NavigatorChildVH) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createChildViewHolder(parent, viewType);
        }

        @NonNull
        public NavigatorChildVH createChildViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A listener is attached to each created holder. The position it receives, not the
            // Recommend bound to the tile, decides the destination.
            NavigatorChildVH vh = new NavigatorChildVH(context, parent);
            vh.setOnItemClickListener(new NavigatorChildVH.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Positions without a case, such as -1, do nothing.
                    switch (position) {
                        case 0: { // 男生
                            context.startActivity(HotBoyActivity.createIntent(context));
                        }
                        break;
                        case 1: { // 女生
                            context.startActivity(HotGirlActivity.newIntent(context));
                        }
                        break;
                        case 2: { // 排行
                            context.startActivity(RankActivity.newIntent(context));
                        }
                        break;
                        case 3: { // 分类
                            context.startActivity(SortActivity.createIntent(context));
                            // After the sort screen is started, a log record with these fixed
                            // codes is sent at once. The other three cases log nothing.
                            LogItem item = new LogItem("1009", "1-113");
                            LogService.recordNow(item);
                        }
                        break;

                        default:
                            break;
                    }
                }
            });
            return vh;
        }

        public void bindChildViewHolder(@NonNull NavigatorChildVH holder, int position) {
            // The icon and label are looked up by position in the fixed arrays; the recommend
            // itself is only handed to bindRecommend.
            Recommend recommend = NavigatorVH.this.fullRec.recommends.get(position);
            holder.setIcon(icons[position]);
            holder.setText(titles[position]);
            holder.bindRecommend(recommend);
        }

        @Override
        public int getItemCount() {
            return NavigatorVH.this.fullRec.recommends.size();
        }
    }
}
