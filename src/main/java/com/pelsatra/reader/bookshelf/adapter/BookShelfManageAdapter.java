/*
 * Shows every Book as a cover row with a checkbox for managing the shelf, and ticks the rows whose
 * book is in selectedBooks. Both lists are used by reference. A tap only reports the row's
 * position to the OnItemClickListener, and the adapter never changes selectedBooks or the
 * checkbox, so a changed selection shows only after the row is bound again.
 */
package com.pelsatra.reader.bookshelf.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.view.listener.OnItemClickListener;

import java.util.List;

public class BookShelfManageAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener;
    private List<Book> books;
    private List<Book> selectedBooks;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every row is a book row, so the cast holds for the holders made by createBookViewHolder.
        bindBook((BookShelfViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    public BookShelfManageAdapter(Context context, List<Book> books, List<Book> selectedBooks) {
        this.context = context;
        this.books = books;
        this.selectedBooks = selectedBooks;
    }

    @NonNull
    public BookShelfViewHolder createBookViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookShelfViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_shelf_book, parent, false));
    }

    public void bindBook(@NonNull BookShelfViewHolder holder, int position) {
        final int pos = position;

        final Book book = books.get(pos);
        holder.mUpdate.setVisibility(View.GONE);
        holder.mCheckBox.setVisibility(View.VISIBLE);
        // Selection is tested with List.contains, so it follows Book's equals and not necessarily
        // identity.
        holder.mCheckBox.setChecked(selectedBooks.contains(book));
        ImageLoader.load(context, book.cover, R.drawable.default_cover, holder.mCover);
        holder.mTitle.setText(book.title);
        if (book.update == 1) {
            holder.mUpdate.setVisibility(View.VISIBLE);
            ImageLoader.loadResource(context, R.drawable.book_shelf_update_flag, holder.mUpdate);
            holder.mUpdate.setVisibility(View.VISIBLE);
        } else if (book.update == 2) {
            holder.mUpdate.setVisibility(View.VISIBLE);
            ImageLoader.loadResource(context, R.drawable.book_shelf_rec_flag, holder.mUpdate);
            holder.mUpdate.setVisibility(View.VISIBLE);
        }
        // The position captured at bind time is reported; with a null listener, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is no placeholder row, so an empty list gives zero rows.
        return books.size();
    }

    public BookShelfManageAdapter setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
        return this;
    }
}
