/*
 * Lists system messages page by page, with pull-to-refresh and load-more. page names the page
 * being requested, and lastPage holds the previous value so a failed request can restore it.
 * loadMessages posts the page with a size of 20 and parses the returned list, and showMessages
 * uses the refresh layout's state to decide whether to append to messages or replace it. Every
 * failure, whether from the network or from the server, ends in the observer's onError. The
 * adapter shows one empty-result row while messages is empty, and tapping a message opens
 * MessageDetailActivity.
 */
package com.pelsatra.reader.user;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseRecyclerActivity;
import com.pelsatra.reader.common.NoneResultVH;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.user.bean.SystemMessage;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心页面
 */
public class MessageActivity extends BaseRecyclerActivity {
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void initView() {
        mTitleBar.setMiddleText("消息中心");
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // If the current page is 2, this requests page 3 and keeps 2 in lastPage, which
                // onError restores if the request fails.
                lastPage = page;
                page += 1;
                loadMessages();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always requests page 1 but remembers the old page in case the request
                // fails.
                lastPage = page;
                page = 1;
                loadMessages();
            }
        });
    }

    @Override
    public void initData() {
        // The adapter is attached before the first load, so the empty-result row shows until data
        // arrives.
        adapter = new MessageAdapter();
        mRecyclerView.setAdapter(adapter);

        loadMessages();
    }

    @Override
    public void onRetry() {
        // Clears the error state and repeats the request for the current page.
        showLoading(true, false);
        setErrorState(false, false);
        loadMessages();
    }

    private int page = 1;
    /**
     * Set only from page-1 responses and compared with page to decide whether more data exists.
     */
    private int pageCount;
    private int lastPage = page;
    private MessageAdapter adapter;
    /**
     * Backs the adapter. The local list of the same name in onNext holds just one response.
     */
    private List<SystemMessage> messages = new ArrayList<>();

    private void loadMessages() {
        JSONObject param = JsonUtil.newObject();
        JsonUtil.put(param, "page", page);
        // The size of 20 must match the divisor in calcPageCount.
        JsonUtil.put(param, "size", 20);

        Map<String, String> map = ApiClient.buildParams("/index/user/system_msg", ApiClient.encode(param));
        ApiClient.getInstance()
                .post("/index/user/system_msg", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(@NonNull String response) {
                        JSONObject obj = JsonUtil.parse(response);
                        String code = ServerHelper.handleServerNo(obj);
                        if ("SN000".equals(code)) {
                            JSONObject data = JsonUtil.getObject(obj, "ResultData");
                            if (JsonUtil.getInt(data, "status") == 1) {
                                // success
                                int count = JsonUtil.getInt(data, "count");
                                // Later pages keep the total worked out from the first page.
                                if (page == 1) pageCount = calcPageCount(count);
                                JSONArray list = JsonUtil.getArray(data, "lists");
                                List<SystemMessage> messages = new ArrayList<>();
                                // A missing "lists" array yields an empty page instead of an
                                // error.
                                for (int i = 0; list != null && i < list.length(); i++) {
                                    JSONObject item = JsonUtil.getObjectAt(list, i);
                                    messages.add(RecommendParser.parseMessage(item));
                                }

                                showMessages(messages);
                                // Returns early so the onError call below runs only on failure
                                // paths.
                                return;
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
                            }
                        } else {
                            ApiClient.handleErrorCode(code);
                        }

                        // Server-side failures are sent into onError by hand with a blank
                        // Throwable, so they share the network-error handling.
                        onError(new Throwable());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Undoes the page change made by onLoadMore or onRefresh.
                        page = lastPage;
                        com.scwang.smartrefresh.layout.constant.RefreshState refreshState = mRefreshLayout.getState();
                        if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            mRefreshLayout.finishLoadMore();
                        } else if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            // Neither load-more nor refresh is running, so this was the first
                            // load, and it switches to the error view.
                            showLoading(false, true);
                            setErrorState(true, true);
                        }
                    }
                });
    }

    private int calcPageCount(int count) {
        // 45 messages give 45 / 20 + 1 = 3 pages, 40 give 2, and 0 gives 0, which Math.max raises
        // to 1.
        return Math.max(1, count % 20 == 0 ? count / 20 : count / 20 + 1);
    }

    private void showMessages(List<SystemMessage> list) {
        com.scwang.smartrefresh.layout.constant.RefreshState refreshState = mRefreshLayout.getState();
        if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
            // A load-more result is appended without clearing. Reaching the last page turns off
            // further loading.
            if (page >= pageCount) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setNoMoreData(page < pageCount ? false : true);

            // On refresh, the list is replaced with page 1 rather than added to.
            messages.clear();
        } else {
            // This is the first load. It hides the loading view and replaces the list the same way
            // refresh does.
            showLoading(false, true);
            mRefreshLayout.setNoMoreData(page < pageCount ? false : true);

            messages.clear();
        }

        messages.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // View type 1 marks the single placeholder row shown when there are no messages.
            return messages.isEmpty() ? 1 : super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new NoneResultVH(mContext, parent);
            } else {
                return new SystemMessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sms, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The placeholder holder fails this check and binds nothing.
            if (holder instanceof SystemMessageViewHolder) {
                SystemMessageViewHolder svh = (SystemMessageViewHolder) holder;
                final SystemMessage message = messages.get(position);
                svh.content.setText(message.content);
                svh.date.setText(TimeUtil.format(message.time));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the message's index and path, which the detail screen combines
                        // into its URL.
                        startActivity(MessageDetailActivity.createIntent(mContext, message.index, message.path));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 1 for an empty list so the placeholder row has a position.
            return messages.isEmpty() ? 1 : messages.size();
        }
    }

    /**
     * Binds the content and date views of one message row.
     */
    class SystemMessageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content) TextView content;
        @BindView(R.id.date) TextView date;

        SystemMessageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
