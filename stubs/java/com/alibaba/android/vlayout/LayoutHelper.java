// Stand-in for vlayout (com.alibaba.android.vlayout.LayoutHelper): how one DelegateAdapter section lays out its items.
package com.alibaba.android.vlayout;

/**
 * A section's layout: how many columns its items share and how many of the sub-adapter's items
 * it shows.
 */
public abstract class LayoutHelper {

    /** Columns the section's items are put in; 1 gives every item a full row. */
    public abstract int getSpanCount();

    /** Items shown for a sub-adapter holding {@code count} items. */
    public int getItemCount(int count) {
        return count;
    }
}
