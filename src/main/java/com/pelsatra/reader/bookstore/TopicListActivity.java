package com.pelsatra.reader.bookstore;

import android.content.Context;
import android.content.Intent;

import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.bookstore.adapter.LinearAdapter;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 专题列表: the topics of one topic list of the store's navigation (its rec_item_id and title), 20
 * a page, with pull to refresh and load more. A tap opens the topic page.
 */
public class TopicListActivity extends PagedListActivity<Recommend> {

    private int recItemId;
    private LinearAdapter adapter;

    public static Intent newIntent(Context context, int recItemId, String title) {
        return listIntent(context, TopicListActivity.class, recItemId, title);
    }

    @Override
    public void initData() {
        recItemId = getIntent().getIntExtra("id", 0);
        mTitleBar.setMiddleText(getIntent().getStringExtra("title"));
        mRecyclerView.setAdapter(adapter = new LinearAdapter(mContext, null, 0));
        requestPage();
    }

    @Override
    protected String path() {
        return "/index/bookstore/topic_list";
    }

    @Override
    protected void putParams(JSONObject params) {
        JsonUtil.put(params, "id", recItemId);
    }

    @Override
    protected Recommend parseItem(JSONObject item) {
        return RecommendParser.parseRecommend(item);
    }

    @Override
    protected void showItems(List<Recommend> items, boolean restart) {
        if (restart) {
            // A first page starts a new list.
            mRecyclerView.setAdapter(adapter = new LinearAdapter(mContext, null, 0));
        }
        adapter.addItems(items);
    }
}
