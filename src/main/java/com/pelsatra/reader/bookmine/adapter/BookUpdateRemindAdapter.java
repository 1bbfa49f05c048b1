/*
 * Fills each row of a book update reminder list with the book title, its cover loaded by Glide,
 * and a checkbox showing whether push reminders are on.
 */
package com.pelsatra.reader.bookmine.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.BookUpdateRemind;

import java.util.List;

/**
 * 书籍更新提醒适配器
 */

public class BookUpdateRemindAdapter extends BaseQuickAdapter<BookUpdateRemind, BaseViewHolder> {


    public BookUpdateRemindAdapter(int layoutResId, @Nullable List<BookUpdateRemind> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BookUpdateRemind item) {
        helper.setText(R.id.tv_book_name,item.getTitle());

        ImageView imageView = helper.getView(R.id.img_book);
        RadiusCheckBox checkBox = helper.getView(R.id.checkBox);
        // Lets taps on the checkbox reach the adapter's item child click listener, where the row's
        // position can be used.
        helper.addOnClickListener(R.id.checkBox);

        Glide.with(mContext)
                .load(item.getH_cover())
                .into(imageView);

        // Both branches set the state because rows are reused. A row that last showed a book with
        // push_flag "1" must be unchecked for a book with any other value, including null.
        if("1".equals(item.getPush_flag())){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }

    }
}
