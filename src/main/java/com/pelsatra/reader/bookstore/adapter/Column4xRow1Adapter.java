/*
 * Shows a type-8 section as SectionAdapter's single row, which is absent without recommends. A
 * BookGridColumn4VH draws every book of the row.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.pelsatra.reader.bookstore.adapter.vh.BookGridColumn4VH;
import com.pelsatra.reader.entity.FullRec;

/**
 * One row of up to four books under the section title (section type 8).
 */
public class Column4xRow1Adapter extends SectionAdapter<BookGridColumn4VH> {

    public Column4xRow1Adapter(Context context, FullRec fullRec) {
        super(context, fullRec);
    }

    @NonNull
    @Override
    public BookGridColumn4VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder gets 1 for one row, where Column4xRow2Adapter gives the same holder 2.
        return new BookGridColumn4VH(context, parent, 1);
    }

    @Override
    public void onBindViewHolder(@NonNull BookGridColumn4VH holder, int position) {
        // A null LogItem means these books are not logged, unlike Column4xRow2Adapter when it has
        // a template.
        holder.bind(fullRec, null);
    }
}
