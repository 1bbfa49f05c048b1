/*
 * Shows the screen reached after the end of a book. It reads the book from the launching intent,
 * shows its title and whether it is finished or still ongoing, and asks the server for similar
 * books to list in a RecyclerView. initView sets up the list's layout manager and the two
 * title-bar buttons, and initData reads the book and starts the request. onNewIntent swaps in the
 * new intent and reruns initData, so a reused instance shows the new book.
 */
package com.pelsatra.reader.read;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookstore.adapter.Column4xRow2Adapter;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.ToastUtil;

import org.json.JSONObject;

/**
 * 说明：阅读完本书页面
 */

public class ReadEndActivity extends BaseActivity {

    /**
     * Book taken from the intent extra in initData; loadRecommendBooks uses its id.
     */
    private Book book;

    @BindView(R.id.recommendContainer)
    RecyclerView mRecommendContainer;

    @BindView(R.id.AdContainer)
    FrameLayout mAdContainer;

    @BindView(R.id.textView)
    TextView mFinish;

    /**
     * The book is stored as a Parcelable under the key "book". NEW_TASK lets callers without an
     * activity context start this screen, and CLEAR_TOP removes activities above an existing
     * instance.
     */
    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, ReadEndActivity.class);
        intent.putExtra("book", (Parcelable) book);
        intent.setExtrasClassLoader(Book.class.getClassLoader());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_end;
    }

    @Override
    public void initView() {
        setStatusBarMode(false, false);
        mRecommendContainer.setLayoutManager(new LinearLayoutManager(mContext));

        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The right title button opens the main screen, then queues a statistics event.
        mTitleBar.setRightImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MainActivity.createIntent(mContext));
                LogService.enqueue(new LogItem("1004", "2-169"));
            }
        });
    }

    @Override
    public void initData() {
        // Requires the "book" extra: without it, book is null and the next line throws.
        book = getIntent().getParcelableExtra("book");
        mTitleBar.setMiddleText(book.title);
        // isfinish 0 shows the ongoing label; any other value shows the finished label.
        mFinish.setText(book.isfinish == 0 ? "连载中" : "完结撒花");
        loadRecommendBooks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs before initData so that getIntent there returns the new book, not the
        // original one.
        setIntent(intent);
        initData();
    }

    /**
     * Sends {wid: book.id} to the end-of-book recommendation endpoint; the same path is passed to
     * both request and buildParams.
     */
    private void loadRecommendBooks() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "wid", book.id);
        ApiClient.request("/index/recommend_v0200/end",
                ApiClient.buildParams("/index/recommend_v0200/end",
                        ApiClient.encode(params)))
                .subscribe(new ApiCallback() {
                    @Override
                    public void onNext(Object result) {
                        // The result is cast to String; a result of any other type throws here.
                        handleRecommendResponse((String) result);
                    }

                    public void handleRecommendResponse(String response) {
                        JSONObject jo = JsonUtil.parse(response);
                        String serverNo = ServerHelper.handleServerNo(jo);
                        // Only SN000 is treated as success; any other server code goes to
                        // ApiClient.handleErrorCode and the list is left as it was.
                        if ("SN000".equals(serverNo)) {
                            JSONObject joRS = JsonUtil.getObject(jo, "ResultData");
                            int status = JsonUtil.getInt(joRS, "status");
                            // Status 1 means sort_rec holds the recommendations. Any other status
                            // shows the server's msg as an info toast.
                            if (status == 1) {
                                JSONObject isRec = JsonUtil.getObject(joRS, "sort_rec");
                                FullRec data = RecommendParser.parseFullRec(isRec);
                                data.title = "为您推荐相似好书";
                                //自定义事件统计
                                LogItem logItem = new LogItem("1004", "2-70");
                                // A new adapter replaces any previous one, so a reload from
                                // onNewIntent shows only the latest list.
                                mRecommendContainer.setAdapter(new Column4xRow2Adapter(mContext, data, logItem));
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(joRS, "msg"));
                            }
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                        }
                    }
                });
    }

}
