package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.pelsatra.reader.bookstore.adapter.vh.BookGridColumn2VH;
import com.pelsatra.reader.entity.FullRec;

/**
 * Two rows of two books with their sort tags under the section title (section type 7).
 */
public class Column2xRow2Adapter extends DelegateAdapter.Adapter<BookGridColumn2VH> {

    private Context context;
    private FullRec fullRec;

    public Column2xRow2Adapter(Context context, FullRec fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public BookGridColumn2VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookGridColumn2VH(context, parent, 2);
    }

    @Override
    public void onBindViewHolder(@NonNull BookGridColumn2VH holder, int position) {
        holder.bindData(fullRec);
    }

    /**
     * The whole section is one row; a section without recommends shows nothing.
     */
    @Override
    public int getItemCount() {
        return fullRec == null || fullRec.recommends == null || fullRec.recommends.isEmpty() ? 0 : 1;
    }
}
