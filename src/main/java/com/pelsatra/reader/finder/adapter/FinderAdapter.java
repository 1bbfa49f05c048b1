/*
 * A RecyclerView adapter for a discovery feed shows a banner header fed by headData above a list
 * of recommendation cards taken from listData. Cards show a title, description and cover. Tapping
 * a card enqueues a click log and then opens the item through Recommend.onClick, while banner taps
 * only enqueue a log with a different event code. appendRecommends extends the list in place for
 * paging, and setData swaps both sources and redraws everything.
 */
package com.pelsatra.reader.finder.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.AdTrackerContract;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.view.AutoRollViewPager;
import com.pelsatra.reader.view.BannerItemClickListener;
import com.pelsatra.reader.view.ScalePagerTransformer;

/**
 * Position 0 is always the banner header built from headData. Position n shows listData.recommends at index
 * n - 1.
 */
public class FinderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdTrackerContract {
    /**
     * Source for the banner; it is passed whole to the banner view on each header bind.
     */
    private FullRec headData;
    /**
     * Its recommends list is changed in place by appendRecommends, so the FullRec given to the
     * constructor or setData changes too.
     */
    private FullRec listData;
    private Context context;

    public FinderAdapter(@NonNull Context context, @NonNull FullRec head, @NonNull FullRec list) {
        this.context = context;
        headData = head;
        listData = list;
    }

    /**
     * 追加数据
     *
     * @param recommends recommends
     */
    public void appendRecommends(@NonNull FullRec recommends) {
        // The insert start is computed after addAll. With 5 existing cards (count 6) and 3
        // appended, the count becomes 9 and the range starts at 9 - 3 = 6, right after the old
        // last card. An empty append notifies a zero-length range.
        listData.recommends.addAll(recommends.recommends);
        notifyItemRangeInserted(getItemCount() - recommends.recommends.size(), recommends.recommends.size());
    }

    public void setData(@NonNull FullRec head, @NonNull FullRec list) {
        headData = head;
        listData = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 is what getItemViewType returns for position 0; every other type gets a
        // card.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_finder_header, parent, false);
            return new FinderHeaderHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_finder, parent, false);
        return new FinderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatching by position must agree with getItemViewType, otherwise the holder casts here
        // would fail.
        if (position == 0) {
            ((FinderHeaderHolder) holder).mAutoRollBanner.setData(headData);
        } else {
            FinderViewHolder finderViewHolder = (FinderViewHolder) holder;
            final Recommend recommend = listData.recommends.get(position - 1);
            finderViewHolder.mTitle.setText(recommend.title);
            finderViewHolder.mDesc.setText(recommend.desc);
            ImageLoader.load(context, recommend.cover, R.drawable.default_banner, finderViewHolder.mCover);
            finderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //点击上报
                    LogItem logItem = new LogItem("1008", "2-125");
                    // Type 1 items log the book id, or -1 when no book is attached. Other types
                    // log the three rec ids joined by commas, so rec_id 3, group 7 and item 12
                    // give "3,7,12". The type itself always goes into did.
                    if (recommend.type == 1) {
                        logItem.setDid(String.valueOf(recommend.type));
                        if (recommend.book != null) {
                            logItem.setExt1(String.valueOf(recommend.book.id));
                        } else {
                            logItem.setExt1("-1");
                        }
                    } else {
                        logItem.setDid(String.valueOf(recommend.type));
                        logItem.setExt1(recommend.rec_id + "," + recommend.rec_group_id + "," + recommend.rec_item_id);
                    }
                    // The log is queued before navigating, so the click is recorded before the
                    // item is opened.
                    LogService.enqueue(logItem);

                    Recommend.onClick(context, recommend);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One is added for the header, so an empty list still shows the banner.
        return listData.recommends.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Other positions fall back to the base type, 0, which onCreateViewHolder treats as a
        // card.
        if (position == 0) return 1;
        else return super.getItemViewType(position);
    }

    class FinderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.desc)
        TextView mDesc;

        FinderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class FinderHeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bannerView)
        AutoRollViewPager mAutoRollBanner;

        FinderHeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The transformer and click listener are set once per holder at creation, not on every
            // bind.
            mAutoRollBanner.setPageTransformer(new ScalePagerTransformer());
            mAutoRollBanner.setListener(new BannerItemClickListener() {
                @Override
                public void onItemClick(Recommend recommend) {
                    // Null clicks are ignored. This listener only records the click and does not
                    // call Recommend.onClick itself.
                    if (recommend == null) {
                        return;
                    }

                    //banner点击上报
                    LogItem logItem = new LogItem("1008", "2-124");
                    if (recommend.type == 1) {
                        logItem.setDid(String.valueOf(recommend.type));
                        if (recommend.book != null) {
                            logItem.setExt1(String.valueOf(recommend.book.id));
                        } else {
                            logItem.setExt1("-1");
                        }
                    } else {
                        logItem.setDid(String.valueOf(recommend.type));
                        logItem.setExt1(recommend.rec_id + "," + recommend.rec_group_id + "," + recommend.rec_item_id);
                    }
                    LogService.enqueue(logItem);
                }
            });
        }
    }
}
