/*
 * Shows search results as a RecyclerView list of books, binding each row from item_search_result
 * through a ListViewHolder. onBindViewHolder fills in the text and cover, then the holder starts
 * two asynchronous checks: whether the book is on the shelf and whether it is stored locally. It
 * also installs click handlers for adding to the shelf, opening the catalog, reading and opening
 * the detail page. Only the first row carries the large action bar and divider; other rows offer a
 * small shelf button. Each holder remembers its last bound book, and late async callbacks drop
 * their result when that book has changed.
 */
package com.pelsatra.reader.search.adapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.bookdetail.CatalogActivity;
import com.pelsatra.reader.bookshelf.ShelfChangeListener;
import com.pelsatra.reader.bookshelf.service.BookShelfDao;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Book> books;

    public SearchResultAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListViewHolder listViewHolder = (ListViewHolder) holder;
        // Only position 0 shows the navigation bar and divider; holders are recycled, so
        // visibility is set both ways on every bind.
        listViewHolder.mNav.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        listViewHolder.mDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        Book book = books.get(position);
        ImageLoader.load(context, book.cover, R.drawable.default_cover, listViewHolder.mCover);
        listViewHolder.mTitle.setText(book.title);
        listViewHolder.mDesc.setText(book.desc);
        listViewHolder.mAuthor.setText(book.author);
        // An isfinish value of 1 picks the first of two status labels; any other value, including
        // 0, picks the second.
        listViewHolder.mWords.setText(book.isfinish == 1 ? "已完结" : "连载中");
        listViewHolder.mSort.setText(book.sort);
        // A null or empty sort hides the tag instead of showing a blank badge.
        listViewHolder.mSort.setVisibility(TextUtils.isEmpty(book.sort) ? View.GONE : View.VISIBLE);
        // bindActions records this book as the holder's current one before starting the shelf and
        // read checks, which compare against it when they finish.
        listViewHolder.bindActions(position, book);
        listViewHolder.bindClickListeners(book);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.order)
        TextView mOrder;
        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.shelf)
        RadiusTextView mShelf;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.desc)
        TextView mDesc;
        @BindView(R.id.author)
        TextView mAuthor;
        @BindView(R.id.words)
        RadiusTextView mWords;
        @BindView(R.id.sort)
        RadiusTextView mSort;
        @BindView(R.id.nav)
        LinearLayout mNav;
        @BindView(R.id.navShelf)
        RadiusTextView mNavShelf;
        @BindView(R.id.navCatalog)
        RadiusTextView mNavCatalog;
        @BindView(R.id.navRead)
        RadiusTextView mNavRead;
        @BindView(R.id.divider)
        View mDivider;
        /**
         * The book this holder last bound. The async callbacks compare their own captured book
         * against it by reference and discard the result on a mismatch, so a late answer for a
         * recycled row never changes another book's buttons.
         */
        private Book mBoundBook;

        ListViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The order number is hidden once at construction and never shown again by this
            // adapter.
            mOrder.setVisibility(View.GONE);
        }

        void bindActions(int position, Book book) {
            mBoundBook = book;
            bindShelfButton(position, book);
            bindReadButton(book);
        }

        void bindShelfButton(final int position, final Book book) {
            // Hidden up front so that a recycled row does not show the previous book's button
            // while the check is pending. For position 0 it stays hidden, because only the nav bar
            // is updated there.
            mShelf.setVisibility(View.GONE);
            ApiClient.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    // The on-shelf answer comes from BookShelfRepository.isOnShelf and reaches the
                    // observer below as a Boolean.
                    emitter.onNext(BookShelfRepository.isOnShelf(book.id));
                }
            }).subscribe(new ApiObserver() {
                @Override
                public void onNext(Object o) {
                    onShelfChecked((Boolean) o);
                }

                public void onShelfChecked(Boolean onShelf) {
                    if (mBoundBook != book) {
                        return;
                    }
                    // At position 0 the large button is disabled and shows the added label when
                    // the book is on the shelf. In other rows the small shelf button appears only
                    // when the book is not on the shelf, so a shelved book in row 3 shows no shelf
                    // button.
                    if (position == 0) {
                        mNavShelf.setEnabled(!onShelf);
                        mNavShelf.setText(onShelf ? "已加入书架" : "加入书架");
                    } else {
                        mShelf.setVisibility(onShelf ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }

        void bindReadButton(final Book book) {
            ApiClient.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    // The read label is decided by BookShelfDao.hasBook, a different source from
                    // the shelf check above.
                    emitter.onNext(BookShelfDao.hasBook(book.id));
                }
            }).subscribe(new ApiObserver() {
                @Override
                public void onNext(Object o) {
                    onReadChecked((Boolean) o);
                }

                public void onReadChecked(Boolean hasBook) {
                    if (mBoundBook != book) {
                        return;
                    }
                    mNavRead.setText(hasBook ? "继续阅读" : "立即阅读");
                }
            });
        }

        void bindClickListeners(final Book book) {
            mShelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToShelf(book);
                }
            });
            // The small shelf button and the nav shelf button both lead to the same addToShelf.
            mNavShelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToShelf(book);
                }
            });
            mNavCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogService.enqueue(new LogItem("1002", "2-162"));

                    // A null book shows an error toast instead of opening the catalog. The catalog
                    // is started through the application instance rather than the adapter's
                    // context.
                    if (book != null) {
                        GlobalApp.getInstance().startActivity(CatalogActivity.createIntent(context, book));
                    } else {
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍信息不存在，请尝试再次搜索！");
                    }
                }
            });
            mNavRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogService.enqueue(new LogItem("1002", "2-163"));

                    if (book != null) {
                        startReading(book);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogService.enqueue(new LogItem("1002", "2-164"));

                    if (book != null) {
                        context.startActivity(BookDetailActivity.createIntent(context, book));
                    } else {
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍信息不存在，请尝试再次搜索！");
                    }
                }
            });
        }

        void addToShelf(final Book book) {
            if (book != null) {
                // keep the reading progress already stored for this book
                Book localBook = BookShelfDao.getBook(book.id);
                // When a local copy exists, its chapter id, order and position overwrite the
                // search result's values. Without a local copy these fields keep what the search
                // returned. lastDate is reset to now in both cases.
                book.lastId = (localBook != null) ? localBook.lastId : book.lastId;
                book.lastOrder = (localBook != null) ? localBook.lastOrder : book.lastOrder;
                book.lastPos = (localBook != null) ? localBook.lastPos : book.lastPos;
                book.lastDate = TimeUtil.now();

                // On success both shelf buttons switch to the added state at once, without waiting
                // for the next bind. On failure nothing changes and no message is shown here.
                BookShelfRepository.addBookToShelf(book, new ShelfChangeListener() {
                    @Override
                    public void onChanged(boolean succeed) {
                        if (succeed) {
                            mNavShelf.setEnabled(false);
                            mNavShelf.setText("已加入书架");
                            mShelf.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍信息不存在，请尝试再次搜索！");
            }
        }

        /**
         * Runs the same progress copy as addToShelf inside the observable, then opens ReadActivity
         * with the updated book when true is emitted. A null book emits false and shows the error
         * toast. Unlike addToShelf, it leaves lastDate untouched and does not add the book to the
         * shelf.
         */
        void startReading(final Book book) {
            ApiClient.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    if (book != null) {
                        Book localBook = BookShelfDao.getBook(book.id);
                        book.lastId = (localBook != null) ? localBook.lastId : book.lastId;
                        book.lastOrder = (localBook != null) ? localBook.lastOrder : book.lastOrder;
                        book.lastPos = (localBook != null) ? localBook.lastPos : book.lastPos;
                        emitter.onNext(true);
                    } else {
                        emitter.onNext(false);
                    }
                }
            }).subscribe(new ApiObserver() {
                @Override
                public void onNext(Object o) {
                    onResult((Boolean) o);
                }

                public void onResult(Boolean succeed) {
                    if (succeed) {
                        context.startActivity(ReadActivity.createIntent(context, book));
                    } else {
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍信息不存在，请尝试再次搜索！");
                    }
                }
            });
        }
    }
}
