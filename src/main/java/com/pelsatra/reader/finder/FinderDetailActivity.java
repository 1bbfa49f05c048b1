/*
 * Shows the detail page of one recommendation project, identified by the "zid" and "rec_id" extras
 * that createIntent packs and initData reads back. initData stores both ids and calls loadProject,
 * which posts them, signed, to the project endpoint off the main thread and handles the reply on
 * the main thread. A good reply is parsed into a Recommend header and a FullRec body, which
 * showProject hands to a new FinderDetailAdapter. Any other reply, or a network failure, ends in
 * the error state, and onRetry runs the same load again.
 */
package com.pelsatra.reader.finder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseRecyclerActivity;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.finder.adapter.FinderDetailAdapter;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class FinderDetailActivity extends BaseRecyclerActivity {

    private int projectId;
    private String recId;

    /**
     * The two extra keys must match the ones initData reads; a missing "zid" comes back as 0
     * there.
     */
    public static Intent createIntent(Context context, int zid, String recId) {
        Intent intent = new Intent(context, FinderDetailActivity.class);
        intent.putExtra("zid", zid);
        intent.putExtra("rec_id", recId);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context, and
        // CLEAR_TOP reuses an instance already on the stack instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initView() {
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Pull-to-refresh and load-more are both turned off, since the page is filled by a single
        // request with no paging.
        mRefreshLayout.setEnableRefresh(false).setEnableLoadMore(false);
    }

    @Override
    public void initData() {
        projectId = getIntent().getIntExtra("zid", 0);
        recId = getIntent().getStringExtra("rec_id");
        // A fixed title shows while loading; showProject replaces it with the project's own title.
        mTitleBar.setMiddleText("专题");

        loadProject();
    }

    @Override
    public void onRetry() {
        // Switches the screen back from the error view to the loading view before the same request
        // is sent again.
        showLoading(true, false);
        setErrorState(false, false);
        loadProject();
    }

    private void loadProject() {
        JSONObject request = JsonUtil.newObject();
        JsonUtil.put(request, "zid", projectId);
        JsonUtil.put(request, "rec_id", recId);
        Map<String, String> params = ApiClient.toParams(request);
        Map<String, String> header = ApiClient.sign("/index/bookstore/project_index", params);

        ApiClient.getInstance().post("/index/bookstore/project_index", header)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Handing the subscription to the base class lets it be disposed with the
                        // screen, so a late reply does not touch views that are gone.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(String value) {
                        JSONObject response = JsonUtil.parse(value);
                        String serverNo = ServerHelper.handleServerNo(response);

                        // Only the "SN000" server number goes on to read ResultData; any other
                        // number is passed to ApiClient.handleErrorCode.
                        if ("SN000".equals(serverNo)) {
                            JSONObject result = JsonUtil.getObject(response, "ResultData");
                            boolean status = JsonUtil.getInt(result, "status") == 1;
                            if (status) {
                                Recommend info = RecommendParser.parseRecommend(JsonUtil.getObject(result, "rec_info"));
                                FullRec detail = RecommendParser.parseFullRec(JsonUtil.getObject(result, "rec_data"));
                                // Entries of type 1 carry a book, and each of those books gets its
                                // from field set to 7 before the list reaches the adapter.
                                for (Recommend recommend : detail.recommends) {
                                    if (recommend.type == 1) {
                                        recommend.book.from = 7;
                                    }
                                }
                                showProject(info, detail);
                                // Returning here is the only way to skip the onError call below,
                                // so every other outcome falls through to the error state.
                                return;
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(result, "msg"));
                            }
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                        }

                        // Calls onError directly so a rejected reply shows the same error view as
                        // a network failure.
                        onError(new Throwable());
                    }

                    @Override
                    public void onError(Throwable e) {
                        setErrorState(true, true);
                        showLoading(false, true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showProject(Recommend info, FullRec detail) {
        mTitleBar.setMiddleText(detail.title);
        // A new adapter is made on each successful load, so a retry rebuilds the list instead of
        // adding to it.
        mRecyclerView.setAdapter(new FinderDetailAdapter(mContext, info, detail));
        showLoading(false, true);
    }
}
