package com.pelsatra.reader.bookstore;

import android.content.Context;
import android.content.Intent;

/**
 * 更多: every book of one store section (the section id and title come from its "更多" link), 20
 * a page, with pull to refresh and load more. A tap opens the book's detail page.
 */
public class MoreOfRecommendActivity extends BookListActivity {

    public static Intent newIntent(Context context, int recId, String title) {
        return listIntent(context, MoreOfRecommendActivity.class, recId, title);
    }

    @Override
    protected String path() {
        return "/index/recommend/more";
    }
}
