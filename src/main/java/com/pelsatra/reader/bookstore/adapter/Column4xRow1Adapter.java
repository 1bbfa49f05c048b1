package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.pelsatra.reader.bookstore.adapter.vh.BookGridColumn4VH;
import com.pelsatra.reader.entity.FullRec;

/**
 * One row of up to four books under the section title (section type 8).
 */
public class Column4xRow1Adapter extends DelegateAdapter.Adapter<BookGridColumn4VH> {

    private Context context;
    private FullRec fullRec;

    public Column4xRow1Adapter(Context context, FullRec fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public BookGridColumn4VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookGridColumn4VH(context, parent, 1);
    }

    @Override
    public void onBindViewHolder(@NonNull BookGridColumn4VH holder, int position) {
        holder.bind(fullRec, null);
    }

    /**
     * The whole section is one row; a section without recommends shows nothing.
     */
    @Override
    public int getItemCount() {
        return fullRec == null || fullRec.recommends == null || fullRec.recommends.isEmpty() ? 0 : 1;
    }
}
