/*
 * Shows the chapter list of one book and opens the reader at a tapped chapter. initView builds the
 * list with refresh and load more turned off and an empty adapter; initData then takes the Book
 * extra, titles the bar and starts loadCatalog, so it relies on the adapter made in initView. The
 * book field is shared: initData sets it, loadCatalog sends its id and marks its lastOrder, and a
 * tap writes lastOrder and lastPos before ReadActivity starts. A failed load shows the error
 * state, and onRetry runs the same load again.
 */
package com.pelsatra.reader.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;

import com.pelsatra.reader.common.BaseRecyclerActivity;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.offline.DirectoryApi;
import com.pelsatra.reader.offline.DirectoryResult;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.read.adapter.CatalogAdapter;
import com.pelsatra.reader.view.listener.OnItemClickListener;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

/**
 * 目录: the chapter list of one book, opened from the book detail page and the search results. A
 * tap opens the reader at that chapter.
 */
public class CatalogActivity extends BaseRecyclerActivity {

    /**
     * Null until initData reads the extra.
     */
    private Book book;
    private CatalogAdapter catalogAdapter;

    /**
     * NEW_TASK because the search results start it from the application context.
     */
    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, CatalogActivity.class);
        // The cast picks the Parcelable overload of putExtra, and the class loader lets the
        // receiving side unparcel a Book.
        intent.putExtra("book", (Parcelable) book);
        intent.setExtrasClassLoader(Book.class.getClassLoader());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initView() {
        // The loading view stays until the directory request answers either way.
        showLoading(true, false);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);
        mTitleBar.setRightVisible(false);
        mRefreshLayout.setEnableRefresh(false).setEnableLoadMore(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts empty; loadCatalog fills it.
        catalogAdapter = new CatalogAdapter(mContext, new ArrayList<>());
        catalogAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The reader opens at the start of the tapped chapter.
                book.lastOrder = position;
                book.lastPos = 0;
                // The tapped position is used as the chapter order, and the same book object is
                // changed, so a later load here marks that chapter.
                startActivity(ReadActivity.createIntent(mContext, book));
            }
        });
        mRecyclerView.setAdapter(catalogAdapter);
    }

    @Override
    public void initData() {
        book = getIntent().getParcelableExtra("book");
        // Without the extra the screen closes; the return keeps loadCatalog from using a null
        // book.
        if (book == null) {
            finish();
            return;
        }
        mTitleBar.setMiddleText(book.title);
        catalogAdapter.setBook(book);
        loadCatalog();
    }

    @Override
    public void onRetry() {
        showLoading(true, false);
        // The error view is cleared before the new request so only its outcome decides what shows.
        setErrorState(false, false);
        loadCatalog();
    }

    private void loadCatalog() {
        // The request goes by the book id as a string, and its handle is passed to addDisposable.
        addDisposable(DirectoryApi.loadDirectory(String.valueOf(book.id), 0, -1, new Consumer<DirectoryResult>() {
            @Override
            public void accept(DirectoryResult result) throws Exception {
                // Loading is hidden on success and failure alike.
                showLoading(false, true);
                // A null result and an unsuccessful one both lead to the error view.
                if (result != null && result.isSuccess()) {
                    catalogAdapter.setData(result.getDirectory().getData());
                    // The chapter being read is marked and scrolled into view.
                    catalogAdapter.setCurrentPosition(book.lastOrder);
                    // Math.max keeps the scroll target valid: a lastOrder of -1 scrolls to 0,
                    // while setCurrentPosition gets the raw value.
                    mRecyclerView.scrollToPosition(Math.max(0, book.lastOrder));
                } else {
                    setErrorState(true, true);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showLoading(false, true);
                // A thrown error ends the same way as an unsuccessful result.
                setErrorState(true, true);
            }
        }));
    }
}
