package com.pelsatra.reader.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The shelf grid's ad cell: the view is the ad container the adapter filled; it spans the whole
 * row.
 */
public class ShelfADViewVH extends RecyclerView.ViewHolder {

    public ShelfADViewVH(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(params);
    }
}
