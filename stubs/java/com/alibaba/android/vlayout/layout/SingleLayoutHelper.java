// Stand-in for vlayout (com.alibaba.android.vlayout.layout.SingleLayoutHelper): a section of one full-width item.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class SingleLayoutHelper extends LayoutHelper {

    @Override
    public int getSpanCount() {
        return 1;
    }

    /** Only the first item of the sub-adapter is shown. */
    @Override
    public int getItemCount(int count) {
        return count > 0 ? 1 : 0;
    }
}
