package com.pelsatra.reader.common.view;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps for a horizontal row of items: spacing before the first item, between the items and
 * after the last of itemCount items.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int itemCount;

    public SpacingItemDecoration(int spacing, int itemCount) {
        this.spacing = spacing;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = position == 0 ? spacing : spacing / 2;
        outRect.right = position == itemCount - 1 ? spacing : spacing / 2;
    }
}
