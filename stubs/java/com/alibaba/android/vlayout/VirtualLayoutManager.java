// Stand-in for vlayout (com.alibaba.android.vlayout.VirtualLayoutManager): vertical layout manager for a DelegateAdapter's sections.
package com.alibaba.android.vlayout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A vertical grid whose span count and span sizes are set by the {@link DelegateAdapter} built
 * on it, so single and linear sections take full rows and grid sections share a row.
 */
public class VirtualLayoutManager extends GridLayoutManager {

    public VirtualLayoutManager(Context context) {
        super(context, 1);
    }
}
