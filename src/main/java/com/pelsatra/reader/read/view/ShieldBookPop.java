/*
 * Shows a bottom popup with a three-column grid of recommended books, all pre-checked, where the
 * user can add the checked books to the bookshelf or close the popup. The constructor copies the
 * list, configures the popup, binds its views and clicks through ButterKnife and gives the copy to
 * ShieldAdapter. collect walks the adapter's checked map, sends one request per checked book,
 * records the source in ShieldBookPrefs and dismisses. Each response is handled on the main thread
 * and adds the parsed book through BookShelfRepository when the server reports status 1. show dims
 * the host window and dismiss restores it, so the context must be an Activity.
 */
package com.pelsatra.reader.read.view;

import io.reactivex.Observer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.gsonbean.ShieldBookBean;
import com.pelsatra.reader.read.ShieldBookPrefs;
import com.pelsatra.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShieldBookPop extends PopupWindow {

    private Context mContext;

    @BindView(R.id.rt_jump_shield)
    RadiusTextView mJump;

    @BindView(R.id.rv_shield)
    RecyclerView mRecyclerView;

    private final View mContentView;

    private OnPopClickListener mPopClickListener;
    ShieldAdapter mAdapter;
    String mSource;

    List<ShieldBookBean.ResultDataBean.RecommendDataBean.ListBean> mBookList = new ArrayList<>();


    /**
     * source is stored only so it can be passed to ShieldBookPrefs when books are collected.
     */
    public ShieldBookPop(Context context, List<ShieldBookBean.ResultDataBean.RecommendDataBean.ListBean> bookList, String source) {
        super(context);
        mContext = context;
        mSource = source;

        // Copying into the popup's own list keeps later changes to the caller's list out of the
        // grid; null or empty input leaves the grid empty.
        mBookList.clear();
        if(bookList != null && bookList.size() > 0){
            mBookList.addAll(bookList);
        }

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable and not closed by outside touches, so the popup stays until collect, close
        // or an explicit dismiss.
        setOutsideTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(0));

        mContentView = LayoutInflater.from(context).inflate(R.layout.pop_shield_book, null, false);
        // Binding must come before mRecyclerView is used, because the field is null until then.
        ButterKnife.bind(this, mContentView);

        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        // The adapter gets mBookList, the popup's own copy, so adapter positions and collect()
        // line up.
        mAdapter = new ShieldAdapter(context, mBookList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Row taps are passed on by position to mPopClickListener, which must be set before any
        // row is tapped.
        mAdapter.setOnItemClickListener(new ShieldAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mPopClickListener.onPopClick(position);
            }
        });

        setContentView(mContentView);

    }

    @OnClick(R.id.rv_collect_shield)
    void collect(){
        SparseBooleanArray array = mAdapter.getCheckedItems();
        // The key of entry i is the list position of that row; only rows bound at least once have
        // an entry.
        for(int i = 0; i < array.size(); i++){
            // Only true entries count; unchecked rows stay in the map with false. Example: rows 0
            // and 2 true and row 1 false sends the books at 0 and 2 and calls setShieldSpaceHours
            // twice.
            if(array.valueAt(i) && mBookList != null && mBookList.size() > 0) {
                addBookToShelf(mBookList.get(array.keyAt(i)));
                ShieldBookPrefs.setShieldSpaceHours(mSource);
            }
        }
        // Dismisses at once; the requests finish after the popup is gone.
        dismiss();
    }

    /**
     * Posts the book's wid with an empty rec_id to /index/work/info, signing the parameters
     * through ApiClient.buildParams. synchronized only covers building and subscribing, because
     * subscribe returns before any response arrives.
     */
    private synchronized void addBookToShelf(ShieldBookBean.ResultDataBean.RecommendDataBean.ListBean recommend) {
        JSONObject postData = JsonUtil.newObject();
        JsonUtil.put(postData, "wid", recommend.wid);
        JsonUtil.put(postData, "rec_id", "");

        Map<String, String> sign = ApiClient.buildParams("/index/work/info", ApiClient.encode(postData));

        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // the shelf update happens there.
        ApiClient.getInstance()
                .post("/index/work/info", sign)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable v) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // Inside ResultData, status 1 means the info object is parsed into a book and
                    // added to the shelf; any other status does nothing. A server code other than
                    // the one checked goes to ApiClient.handleErrorCode and then to this
                    // observer's empty onError.
                    public void handleResponse(String response) {
                        JSONObject jsonObject = JsonUtil.parse(response);
                        String serverNo = ServerHelper.handleServerNo(jsonObject);

                        if ("SN000".equals(serverNo)) {
                            JSONObject data = JsonUtil.getObject(jsonObject, "ResultData");
                            int status = JsonUtil.getInt(data, "status");
                            if (status == 1) {
                                BookShelfRepository.addBookToShelf(RecommendParser.parseBook(JsonUtil.getObject(data, "info")), null);
                            }
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                            onError(new Throwable());
                        }
                    }
                });
    }


    @OnClick(R.id.iv_close_shield)
    void close(){
        dismiss();
    }


    public void show() {
        // The host window is dimmed before the popup is placed full-width at the bottom.
        setWindowAlpha(0.5f);
        showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // Alpha is restored before the base dismiss; collect and close both end here.
        setWindowAlpha(1f);
        super.dismiss();
    }

    private void setWindowAlpha(float alpha) {
        // mContext is cast to Activity, so a non-Activity context throws ClassCastException.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    public interface OnPopClickListener {
        void onPopClick(int position);
    }

    public void setOnPopClickListener(OnPopClickListener listener) {
        mPopClickListener = listener;
    }
}
