package com.pelsatra.reader.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.pelsatra.reader.bookstore.BookListActivity;
import com.pelsatra.reader.entity.SortInfo;
import com.pelsatra.reader.util.JsonUtil;

import org.json.JSONObject;

/**
 * 分类-书籍列表: the books of one category (pid, sid of the SortInfo), 20 a page, with pull to
 * refresh and load more. A tap opens the book's detail page.
 */
public class SortListActivity extends BookListActivity {

    private SortInfo sortInfo;

    /**
     * NEW_TASK lets a non-activity context start the list; CLEAR_TOP reuses an open one.
     */
    public static Intent newIntent(Context context, SortInfo sortInfo) {
        Intent intent = new Intent(context, SortListActivity.class);
        intent.putExtra("sort", (Parcelable) sortInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initData() {
        sortInfo = getIntent().getParcelableExtra("sort");
        if (sortInfo == null) {
            finish();
            return;
        }
        showList(sortInfo.title);
    }

    @Override
    protected String path() {
        return "/index/rank_v0130/sort_list";
    }

    @Override
    protected void putParams(JSONObject params) {
        JsonUtil.put(params, "pid", sortInfo.pid);
        JsonUtil.put(params, "sid", sortInfo.sid);
    }
}
