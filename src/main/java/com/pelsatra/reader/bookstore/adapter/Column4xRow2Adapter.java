package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.pelsatra.reader.bookstore.adapter.vh.BookGridColumn4VH;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.stat.LogItem;

/**
 * Two rows of four books under the section title (section type 4). With a LogItem template every
 * shown book is logged as a copy of it; without one nothing is logged.
 */
public class Column4xRow2Adapter extends SectionAdapter<BookGridColumn4VH> {

    private LogItem logItem;

    public Column4xRow2Adapter(Context context, FullRec fullRec) {
        super(context, fullRec);
    }

    public Column4xRow2Adapter(Context context, FullRec fullRec, LogItem logItem) {
        this(context, fullRec);
        this.logItem = logItem;
    }

    @NonNull
    @Override
    public BookGridColumn4VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookGridColumn4VH(context, parent, 2);
    }

    @Override
    public void onBindViewHolder(@NonNull BookGridColumn4VH holder, int position) {
        holder.bind(fullRec, logItem);
    }
}
