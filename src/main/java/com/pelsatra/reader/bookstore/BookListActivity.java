package com.pelsatra.reader.bookstore;

import android.content.Context;
import android.content.Intent;

import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.rank.adapter.RankListAdapter;
import com.pelsatra.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 书单: the books of one book list of the store's navigation (its rec_item_id and title), 20 a
 * page, with pull to refresh and load more. A tap opens the book's detail page.
 * MoreOfRecommendActivity and SortListActivity show their books the same way.
 */
public class BookListActivity extends PagedListActivity<Book> {

    private int recItemId;
    private List<Book> books = new ArrayList<>();
    private RankListAdapter adapter;

    public static Intent newIntent(Context context, int recItemId, String title) {
        return listIntent(context, BookListActivity.class, recItemId, title);
    }

    @Override
    public void initData() {
        recItemId = getIntent().getIntExtra("id", 0);
        showList(getIntent().getStringExtra("title"));
    }

    /**
     * Titles the screen and asks for the first page.
     */
    protected void showList(String title) {
        mTitleBar.setMiddleText(title);
        mRecyclerView.setAdapter(adapter = new RankListAdapter(mContext, books));
        requestPage();
    }

    @Override
    protected String path() {
        return "/index/bookstore/book_list";
    }

    @Override
    protected void putParams(JSONObject params) {
        JsonUtil.put(params, "id", recItemId);
    }

    @Override
    protected Book parseItem(JSONObject item) {
        Book book = RecommendParser.parseBook(item);
        book.from = Book.BookFlag.FROM_BOOKSTORE;
        return book;
    }

    @Override
    protected void showItems(List<Book> items, boolean restart) {
        if (restart) {
            books.clear();
        }
        books.addAll(items);
        if (!mRecyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        }
    }
}
