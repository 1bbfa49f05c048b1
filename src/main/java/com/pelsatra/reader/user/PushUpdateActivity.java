/*
 * Shows push-setting rows, each with a check box, in a RecyclerView, and keeps the open-all and
 * close-all buttons enabled according to how many rows are checked. initData sets up the title
 * bar, fills items with ten PushItem objects that have a null book and start unchecked, and
 * attaches PushAdapter, which reads items directly. A row tap flips its item's flag, updates the
 * check box and calls updateToggleState to recompute both buttons. The open-all and close-all
 * clicks pass 1 or 0 to setAllChecked.
 */
package com.pelsatra.reader.user;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.entity.Book;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PushUpdateActivity extends BaseActivity {

    /**
     * Shared by the activity and the adapter; entry i is row i.
     */
    List<PushItem> items = new ArrayList<>();

    @BindView(R.id.openAll)
    TextView mOpenAll;

    @BindView(R.id.closeAll)
    TextView mCloseAll;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private PushAdapter adapter;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PushUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void initData() {
        showTitleBar(true);
        mTitleBar.setMiddleText("推送通知");
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);


        // Ten unchecked entries with a null book. onBindViewHolder sets only the check box, so
        // rows show no cover or title.
        for (int i = 0;i<10;i++){
            PushItem item = new PushItem();
            items.add(item);
        }

        adapter = new PushAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshData() {
        showLoading(false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_push_manage;
    }


    /**
     * An empty list disables both buttons. Otherwise open-all is enabled unless every item is
     * checked, and close-all is enabled if any item is checked.
     */
    private void updateToggleState() {
        if (items.size() == 0) {
            mOpenAll.setEnabled(false);
            mCloseAll.setEnabled(false);
            return;
        }

        // allOpen stays true only while every item is checked. anyChecked becomes true at the first
        // checked item, so close-all is enabled whenever at least one item is checked.
        boolean allOpen = true;
        boolean anyChecked = false;

        for (PushItem item : items) {
            if (allOpen) {
                allOpen = allOpen && item.checked;
            }

            if (!anyChecked) {
                anyChecked = item.checked;
            }

            // Once one unchecked and one checked item have been seen, neither flag can change
            // again, so the loop stops early. Example: flags true, false, true give anyChecked
            // true at the first item and allOpen false at the second, so the loop breaks and both
            // buttons are enabled.
            if (allOpen == false && anyChecked == true) {
                break;
            }
        }

        // All checked disables open-all. If none are checked, only open-all stays enabled.
        if (allOpen) {
            mOpenAll.setEnabled(false);
            mCloseAll.setEnabled(true);
        } else {
            mOpenAll.setEnabled(true);
            if (anyChecked) {
                mCloseAll.setEnabled(true);
            } else {
                mCloseAll.setEnabled(false);
            }
        }
    }

    @OnClick(R.id.openAll)
    void onOpenAllClick() {
        setAllChecked(1, null);
    }

    @OnClick(R.id.closeAll)
    void onCloseAllClick() {
        setAllChecked(0, null);
    }
    private void setAllChecked(int checked, PushItem ex) {
    }

    private class PushItem {
        public Book book;
        public boolean checked;
    }

    private class PushAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches rows itself; the parent is
            // passed only to resolve layout params.
            return new PushViewHolder(LayoutInflater.from(getBaseContext())
                    .inflate(R.layout.item_push_manage, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PushItem item = items.get(position);

            ((PushViewHolder) holder).checkBox.setChecked(item.checked);

            // The listener is replaced on every bind, so a recycled holder toggles the item it was
            // last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is flipped first, so both the check box and updateToggleState read
                    // the new value.
                    item.checked = !item.checked;
                    ((PushViewHolder) holder).checkBox.setChecked(item.checked);
                    updateToggleState();
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row has the same view type, so any holder can be reused for any position.
            return 1;
        }
    }

    private class PushViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView title;
        public CheckBox checkBox;

        /**
         * Looks up the child views once per inflated row rather than on every bind.
         */
        PushViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkBox);

        }
    }
}
