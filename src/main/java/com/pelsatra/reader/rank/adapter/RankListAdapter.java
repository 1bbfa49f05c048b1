/*
 * Each bind reads the owner's list at the row's position and resets every view of the holder, so a
 * recycled row keeps nothing from the book it showed before. The holder finds its views once, when
 * the row is inflated, and each bind only fills them. Covers go through ImageLoader with the
 * default cover as placeholder.
 */
package com.pelsatra.reader.rank.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.util.ImageLoader;

import java.util.List;

/**
 * Book rows of a ranking or category list: cover, title, description, sort and finish tags. The
 * list is held by reference, so the owner changes it and then notifies. A tap opens the book's
 * detail page with the book's from and recId, so the visit is counted for that list.
 */
public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.RankViewHolder> {

    private Context context;
    private List<Book> books;

    public RankListAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
    }

    @NonNull
    @Override
    public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rank_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RankViewHolder holder, int position) {
        final Book book = books.get(position);
        ImageLoader.load(context, book.cover, R.drawable.default_cover, holder.cover);
        holder.title.setText(book.title);
        holder.desc.setText(book.desc);
        // Only isfinish == 1 gives "已完结"; 0 or any other value gives "连载中".
        holder.finish.setText(book.isfinish == 1 ? "已完结" : "连载中");
        holder.sort.setText(book.sort);
        // A null or empty sort hides the tag with GONE, so it takes no space in the row; the
        // visibility is set on every bind because a recycled holder may have hidden it.
        holder.sort.setVisibility(TextUtils.isEmpty(book.sort) ? View.GONE : View.VISIBLE);
        // A new listener is set on each bind so that it holds this row's book; the listener a
        // recycled holder had before is replaced.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(BookDetailActivity.createIntent(context, book));
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Static, so holders hold no adapter reference; they only keep the views found once per
     * inflated row.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView desc;
        RadiusTextView sort;
        RadiusTextView finish;

        RankViewHolder(@NonNull View view) {
            super(view);
            cover = view.findViewById(R.id.cover);
            title = view.findViewById(R.id.title);
            desc = view.findViewById(R.id.desc);
            sort = view.findViewById(R.id.sort);
            finish = view.findViewById(R.id.finish);
        }
    }
}
