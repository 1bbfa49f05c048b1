/*
 * Lists recently read books from a Book list, or shows one placeholder row when the list is empty.
 * Each row shows the cover, title, last chapter and last read time, and a tap opens the reader.
 * Each row also has an add-to-shelf button. The button is hidden once BookShelfRepository reports
 * the book on the shelf, either from the isOnShelfAsync lookup at bind time or after a successful
 * add.
 */
package com.pelsatra.reader.bookshelf.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsatra.reader.R;
import com.pelsatra.reader.bookshelf.ShelfChangeListener;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.common.NoneResultVH;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.TimeUtil;

import java.util.List;

public class ReadHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Book> books;
    private Context context;

    public ReadHistoryAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // getItemViewType returns type 1 only for an empty list.
        if (viewType == 1) {
            return new NoneResultVH(context, parent);
        }
        return new ReadHistoryVH(LayoutInflater.from(context).inflate(R.layout.item_book_shelf_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder is left as created; only history rows are bound.
        if (holder instanceof ReadHistoryVH) {
            final ReadHistoryVH vh = (ReadHistoryVH) holder;
            final Book book = books.get(position);
            String date = TimeUtil.format(book.lastDate, "MM月dd日 HH:mm");
            // lastOrder is zero-based here: a lastOrder of 0 shows chapter 1, and 4 shows chapter
            // 5.
            String progress = "您上次阅读至 " + "第" + (book.lastOrder + 1) + "章";
            ImageLoader.load(context, book.cover, R.drawable.default_cover, vh.mCover);
            vh.mTitle.setText(book.title);
            vh.mProgress.setText(progress);
            vh.mDate.setText(date);
            // Tagging the button with its book lets the lookup result below tell whether the
            // holder still shows that book.
            vh.mShelf.setTag(book);
            BookShelfRepository.isOnShelfAsync(book.id, new ShelfChangeListener() {
                @Override
                public void onChanged(boolean result) {
                    // If the result arrives after this holder was rebound to another book, it is
                    // dropped, so it cannot change another book's button.
                    if (vh.mShelf.getTag() != book) {
                        return;
                    }
                    // The button stays visible only while the book is not on the shelf.
                    vh.mShelf.setVisibility(result ? View.GONE : View.VISIBLE);
                }
            });
            vh.mShelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read time is refreshed on the in-memory book before the add, so the
                    // saved shelf copy carries the moment of adding.
                    book.lastDate = TimeUtil.now();
                    BookShelfRepository.addBookToShelf(book, new ShelfChangeListener() {
                        @Override
                        public void onChanged(boolean result) {
                            vh.mShelf.setVisibility(result ? View.GONE : View.VISIBLE);
                        }
                    });
                }
            });
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(ReadActivity.createIntent(context, book));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (books.isEmpty()) {
            return 1;
        }
        return books.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (books.isEmpty()) {
            return 1;
        }
        return 0;
    }
}
