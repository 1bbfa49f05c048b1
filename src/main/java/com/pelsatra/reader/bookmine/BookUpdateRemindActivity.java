/*
 * Shows the user's book update reminders and lets each one be switched on or off. initView must
 * run before initData, because it creates the Gson instance, the list and the adapter that
 * initData's response handler uses. initData posts to the push list path and, on success, replaces
 * the list and hands it to the adapter. A child-view click on a row logs the event, flips that
 * row's push_flag between "1" and "0" in memory and sends the new value through updatePushFlag.
 * updatePushFlag shows one of two toasts, chosen by the flag sent, when the server reports
 * success.
 */
package com.pelsatra.reader.bookmine;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookmine.adapter.BookUpdateRemindAdapter;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.entity.BookUpdateRemind;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 作品更新提醒
 */
public class BookUpdateRemindActivity extends BaseActivity {

    @BindView(R.id.RecyclerView)
    RecyclerView recyclerView;

    /**
     * Created in initView with remindItems; handleResponse later gives it a new list through
     * setNewData.
     */
    private BookUpdateRemindAdapter adapter;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private Gson gson;
    /**
     * Starts as the empty list given to the adapter. A successful load replaces it with the parsed
     * list, and child clicks index into whichever list is current.
     */
    private List<BookUpdateRemind> remindItems;

    @Override
    public void initData() {
        // The list request sends an empty param string; ApiClient.buildParams builds the request
        // fields from path and param.
        String path = "/index/user/push_list";
        String param = "";
        Map<String, String> params = ApiClient.buildParams(path, param);
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // handlers can update views; the Disposable is passed to addDisposable.
        ApiClient.getInstance()
                .post(path, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    public void onNext(Object response) {
                        handleResponse((String) response);
                    }

                    // Both failure and completion call hideLoading, but a toast is shown only on
                    // error.
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
                    }

                    public void onComplete() {
                        hideLoading();
                    }

                    // A status other than 1 shows the server msg. Any server number other than
                    // SN000 goes to ApiClient.handleErrorCode.
                    private void handleResponse(String response) {
                        JSONObject jo = JsonUtil.parse(response);
                        String serverNo = ServerHelper.handleServerNo(jo);
                        if ("SN000".equals(serverNo)) {
                            // In the SN000 branch, status and data are read from the ResultData
                            // object, not from the top level.
                            jo = JsonUtil.getObject(jo, "ResultData");
                            int status = JsonUtil.getInt(jo, "status");
                            if (status == 1) {
                                String listStr = JsonUtil.getArray(jo, "data").toString();
                                // The old list is cleared, then the variable is replaced with the
                                // list Gson parses. After setNewData, remindItems and the
                                // adapter's data are the same object.
                                remindItems.clear();
                                remindItems = gson.fromJson(listStr,
                                        new TypeToken<ArrayList<BookUpdateRemind>>(){}.getType());
                                adapter.setNewData(remindItems);
                            } else {
                                String msg = JsonUtil.getString(jo, "msg");
                                ToastUtil.show(ToastUtil.TYPE_INFO, msg);
                            }
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_update_remind;
    }

    @Override
    public void initView() {
        super.initView();
        gson = new GsonBuilder().create();
        mTitleBar.setMiddleText("作品更新提醒");
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        remindItems = new ArrayList<>();
        adapter = new BookUpdateRemindAdapter(R.layout.book_update_remind_item, remindItems);
        recyclerView.setAdapter(adapter);
        setupItemChildClick();
    }

    private void setupItemChildClick() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes remindItems directly, which works because the adapter was given
                // that same list.
                String pushFlag = remindItems.get(position).getPush_flag();
                String wid = remindItems.get(position).getWid();
                // The click is logged with the row's wid as did before the flag changes.
                LogItem logItem = new LogItem("1007", "2-92");
                logItem.setDid(wid);
                LogService.enqueue(logItem);
                // Only "1" counts as on: "1" becomes "0", and any other value, null included,
                // becomes "1".
                if ("1".equals(pushFlag)) {
                    pushFlag = "0";
                    remindItems.get(position).setPush_flag("0");
                } else {
                    pushFlag = "1";
                    remindItems.get(position).setPush_flag("1");
                }
                // The in-memory flag is already changed when the request starts; pushFlag carries
                // that same new value to the server.
                updatePushFlag(wid, pushFlag);
            }
        });
    }

    /**
     * wid and push_flag go into a JSON object that is run through ApiClient.encode before
     * buildParams. pushFlag is final so the response handler can pick the toast for the value that
     * was sent.
     */
    private void updatePushFlag(String wid, final String pushFlag) {
        String path = "/index/user/push_update";
        JSONObject jo = JsonUtil.newObject();
        JsonUtil.put(jo, "wid", wid);
        JsonUtil.put(jo, "push_flag", pushFlag);
        String param = ApiClient.encode(jo);
        Map<String, String> params = ApiClient.buildParams(path, param);
        ApiClient.getInstance()
                .post(path, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    public void onNext(Object response) {
                        handleResponse((String) response);
                    }

                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
                    }

                    public void onComplete() {
                        hideLoading();
                    }

                    private void handleResponse(String response) {
                        JSONObject jo = JsonUtil.parse(response);
                        String serverNo = ServerHelper.handleServerNo(jo);
                        // Only SN000 gives feedback; other server numbers produce no message in
                        // this handler.
                        if ("SN000".equals(serverNo)) {
                            if ("1".equals(pushFlag)) {
                                ToastUtil.show("已启动");
                            } else {
                                ToastUtil.show("已关闭");
                            }
                        }
                    }
                });
    }

    /**
     * NEW_TASK lets a non-activity context start it, and CLEAR_TOP closes activities above an
     * existing instance in the task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BookUpdateRemindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
