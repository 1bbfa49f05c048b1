/*
 * Shows a type-7 section as SectionAdapter's single row, which appears only when the section has
 * recommends. The view holder lays out and binds the whole grid.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.pelsatra.reader.bookstore.adapter.vh.BookGridColumn2VH;
import com.pelsatra.reader.entity.FullRec;

/**
 * Two rows of two books with their sort tags under the section title (section type 7).
 */
public class Column2xRow2Adapter extends SectionAdapter<BookGridColumn2VH> {

    public Column2xRow2Adapter(Context context, FullRec fullRec) {
        super(context, fullRec);
    }

    @NonNull
    @Override
    public BookGridColumn2VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The 2 matches this layout's two rows, just as Column4xRow1Adapter passes 1 and
        // Column4xRow2Adapter passes 2 to their holders.
        return new BookGridColumn2VH(context, parent, 2);
    }

    @Override
    public void onBindViewHolder(@NonNull BookGridColumn2VH holder, int position) {
        holder.bindData(fullRec);
    }
}
