// Stand-in for vlayout (com.alibaba.android.vlayout.layout.LinearLayoutHelper): a section of full-width rows, one per item.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class LinearLayoutHelper extends LayoutHelper {

    @Override
    public int getSpanCount() {
        return 1;
    }
}
