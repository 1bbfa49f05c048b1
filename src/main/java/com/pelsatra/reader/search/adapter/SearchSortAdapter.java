/*
 * Shows a ranking of books in a RecyclerView, each row with a cover, a title and a numbered badge,
 * capped at ten rows. The overridden adapter callbacks delegate to createSortViewHolder and
 * bindBookItem, which can also be called directly. A tap on a row logs a stat event and opens the
 * book's detail page.
 */
package com.pelsatra.reader.search.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.ImageLoader;

import java.util.List;

public class SearchSortAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Book> books;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createSortViewHolder creates every holder here, whatever the view
        // type.
        bindBookItem((SortBookViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSortViewHolder(parent, viewType);
    }

    /**
     * Holds the three row views, found once by id, so that bindBookItem does not search the row
     * again on each bind.
     */
    class SortBookViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView order;

        SortBookViewHolder(@NonNull View view) {
            super(view);
            cover = view.findViewById(R.id.cover);
            order = view.findViewById(R.id.order);
            title = view.findViewById(R.id.title);
        }
    }

    public SearchSortAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
    }

    @NonNull
    public SortBookViewHolder createSortViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_sort_book, parent, false);
        return new SortBookViewHolder(view);
    }

    public void bindBookItem(@NonNull SortBookViewHolder holder, int position) {
        final Book book = books.get(position);
        ImageLoader.load(this.context, book.cover, R.drawable.default_cover, holder.cover);
        holder.title.setText(book.title);
        // The top three ranks each get their own badge background, and every later rank shares a
        // fourth.
        if (position == 0) {
            holder.order.setBackgroundResource(R.drawable.search_sort_1);
        } else if (position == 1) {
            holder.order.setBackgroundResource(R.drawable.search_sort_2);
        } else if (position == 2) {
            holder.order.setBackgroundResource(R.drawable.search_sort_3);
        } else {
            holder.order.setBackgroundResource(R.drawable.search_sort_4);
        }
        // Badge text is one-based: position 0 shows "1" and position 9 shows "10".
        holder.order.setText(String.valueOf(position + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogService.enqueue(new LogItem("1002", "2-156"));

                context.startActivity(BookDetailActivity.createIntent(context, book));
            }
        });
    }

    /**
     * With 15 books the list shows 10 rows and with 4 books it shows 4, so bindBookItem never sees
     * a position of 10 or more.
     */
    @Override
    public int getItemCount() {
        // the ranking shows at most ten books
        return Math.min(books.size(), 10);
    }
}
