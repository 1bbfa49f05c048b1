/*
 * Shows a list of Recommend entries in a RecyclerView that rests on one item at a time and
 * advances on its own. setRecommends copies the entries into items and refreshes RecommendAdapter,
 * which reports a near-endless count for two or more entries and maps each position back with a
 * modulo. A main-thread Handler drives the automatic advance: startAutoScroll queues the first
 * tick, and each tick smooth-scrolls to the next position and queues another. The scroll listener
 * stops that cycle whenever the list moves and starts it again once the list settles. The
 * autoScrolling flag keeps start and stop from queuing or clearing ticks twice.
 */
package com.pelsatra.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持自动滚动
 * RecyclerView: LinearLayoutManager, PagerSnapHelper
 */
public class AutoRollRecyclerView extends FrameLayout {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;

    public interface OnItemClickListener {
        void onItemClick(Recommend item);
    }

    private List<Recommend> items = new ArrayList<>();
    private boolean autoScrolling;
    /**
     * Each tick targets the item after the last fully visible one. When no item is fully visible,
     * that lookup returns -1, so the target becomes position 0. The tick re-queues itself after
     * 3000 ms until stopAutoScroll removes message 0.
     */
    private Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (recyclerView != null) {
                int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                recyclerView.smoothScrollToPosition(lastPosition + 1);

                scrollHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    };

    public AutoRollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        recyclerView = new RecyclerView(context);
        // Overrides smoothScrollToPosition so that scrolls started by the handler run at a fixed
        // speed of 300 / densityDpi ms per pixel. For example, at 480 dpi that is 0.625 ms per
        // pixel, so a 1080-pixel item takes about 675 ms.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    // Milliseconds it takes to scroll one pixel.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // This is 300ms per inch
                        return 300f / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A drag or settle cancels the pending tick, so the timer does not push the list while it
        // is moving. Returning to idle restarts the cycle with the 5000 ms first delay from
        // startAutoScroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startAutoScroll();
                } else {
                    stopAutoScroll();
                }
            }
        });

        // Pager
        PagerSnapHelper helper = new PagerSnapHelper();
        // Each fling or automatic scroll comes to rest on a single item.
        helper.attachToRecyclerView(recyclerView);

        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new RecommendAdapter();
        recyclerView.setAdapter(adapter);

    }

    public AutoRollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Null or empty input is ignored and the current items stay. Stopping first also clears
     * autoScrolling, so the closing startAutoScroll queues a fresh 5000 ms tick even if one was
     * already pending.
     */
    public void setRecommends(List<Recommend> recommends) {
        if (recommends == null || recommends.isEmpty()) {
            return;
        }
        stopAutoScroll();
        items.clear();
        items.addAll(recommends);
        adapter.notifyDataSetChanged();
        startAutoScroll();
    }

    // ***************************************************************
    //                          EVENT
    // ***************************************************************

    public void startAutoScroll() {
        // At least two items are needed, because one item has nothing to scroll to. The flag
        // prevents a second pending tick when this is called while the cycle is already running.
        if (items.size() > 1 && !autoScrolling) {
            scrollHandler.sendEmptyMessageDelayed(0, 5000);
            autoScrolling = true;
        }

    }

    public void stopAutoScroll() {
        if (autoScrolling) {
            // Message 0 is the only kind of message the handler posts, so removing it cancels the
            // whole cycle.
            scrollHandler.removeMessages(0);
            autoScrolling = false;
        }
    }

    // ***************************************************************
    //                          INTERFACE
    // ***************************************************************
    OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // ***************************************************************
    //                          ADAPTER
    // ***************************************************************
    // 轮播
    private class RecommendAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // With two or more items the count is Integer.MAX_VALUE, so the list appears endless
            // going forward from position 0. bindItem folds each position back into items; for
            // example, with 3 items, position 7 shows items.get(1).
            return items.size() > 1 ? Integer.MAX_VALUE : items.size();
        }

        @NonNull
        public ItemHolder createItemView(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_auto_roll_recyclerview, parent, false);
            return new ItemHolder(view);
        }

        public void bindItem(@NonNull ItemHolder holder, int position) {
            position = position % items.size();
            final Recommend recommend = items.get(position);

            ImageLoader.load(getContext(), recommend.cover, R.drawable.default_cover, holder.cover);
            holder.title.setText(recommend.title);
            holder.desc.setText(recommend.desc);

            // The listener is set again on every bind, so a recycled holder opens the entry it now
            // shows. A click runs Recommend.onClick first and then notifies itemClickListener if
            // one is set.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(getContext(), recommend);
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(recommend);
                    }
                }
            });
        }

    }

    /**
     * Looks up the cover, title and desc views once per inflated item_auto_roll_recyclerview view,
     * so binding does not search the layout again.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        RadiusImageView cover;
        TextView title;
        TextView desc;

        ItemHolder(@NonNull View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
        }
    }
}
