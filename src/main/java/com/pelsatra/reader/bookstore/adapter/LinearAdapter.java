package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookstore.adapter.vh.LinearVH;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.view.BannerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per recommend (section type 2, and the recommendations of the book detail page). Book
 * recommends show cover, title, description, author, sort and finish tags and the popularity;
 * other recommends show their own cover, title and description and hide the book line. Load-more
 * pages of the store append their rows with addItems.
 */
public class LinearAdapter extends DelegateAdapter.Adapter<LinearVH> {

    private Context context;
    private List<Recommend> recommends = new ArrayList<>();
    /**
     * Position of this section's first row in the whole store list when it was added.
     */
    private int startPosition;
    private BannerItemClickListener listener;

    public LinearAdapter(Context context, FullRec fullRec, int startPosition) {
        this.context = context;
        this.startPosition = startPosition;
        if (fullRec != null && fullRec.recommends != null) {
            recommends.addAll(fullRec.recommends);
        }
    }

    /**
     * listener hears every row tap, after the recommend has been opened.
     */
    public LinearAdapter(Context context, FullRec fullRec, int startPosition, BannerItemClickListener listener) {
        this(context, fullRec, startPosition);
        this.listener = listener;
    }

    /**
     * Appends the rows of a further page.
     */
    public void addItems(List<Recommend> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        recommends.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public LinearVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LinearVH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull LinearVH holder, int position) {
        final Recommend recommend = recommends.get(position);
        Book book = recommend.type == Recommend.BOOK ? recommend.book : null;
        if (book != null) {
            ImageLoader.load(context, book.cover, R.drawable.default_cover, holder.cover);
            holder.title.setText(book.title);
            holder.desc.setText(book.desc);
            holder.author.setText(book.author);
            holder.sort.setText(book.sort);
            holder.sort.setVisibility(TextUtils.isEmpty(book.sort) ? View.GONE : View.VISIBLE);
            holder.finish.setText(book.isfinish == 1 ? "已完结" : "连载中");
            // Popularity in units of ten thousand, as the other store cards show rank_h.
            holder.rank_s.setText(TextUtils.isEmpty(book.rank_h) ? "" : book.rank_h + "万人气");
            holder.info.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.load(context, recommend.cover, R.drawable.default_cover, holder.cover);
            holder.title.setText(recommend.title);
            holder.desc.setText(recommend.desc);
            // INVISIBLE keeps the row height the same for book and non-book recommends.
            holder.info.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Recommend.onClick(context, recommend);
                if (listener != null) {
                    listener.onItemClick(recommend);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }
}
