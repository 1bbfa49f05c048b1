/*
 * Unlike the SectionAdapter subclasses, this adapter gives each recommend its own item in a
 * two-column GridLayoutHelper. It caps the count at four so that at most two rows appear, and each
 * bind loads one cover and sets that tile's tap.
 */
package com.pelsatra.reader.bookstore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.pelsatra.reader.bookstore.adapter.vh.PictureGridColumn2ChildVH;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;

/**
 * Picture tiles in two columns, at most two rows (section type 10). Each item of this section is
 * one tile; a tap opens the tile's recommend.
 */
public class PictureGridColumn2xRow2Adapter extends DelegateAdapter.Adapter<PictureGridColumn2ChildVH> {

    /**
     * Two columns times two rows. For example, six recommends show four tiles, and three show one
     * full row plus a lone tile.
     */
    private static final int MAX_ITEMS = 4;

    private Context context;
    private FullRec fullRec;

    public PictureGridColumn2xRow2Adapter(Context context, FullRec fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new GridLayoutHelper(2);
    }

    @NonNull
    @Override
    public PictureGridColumn2ChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PictureGridColumn2ChildVH(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull PictureGridColumn2ChildVH holder, int position) {
        // position stays below getItemCount, so it never goes past the fourth recommend or the end
        // of the list.
        Recommend recommend = fullRec.recommends.get(position);
        holder.loadCover(recommend.cover);
        holder.bindClick(recommend);
    }

    @Override
    public int getItemCount() {
        // A missing section or recommend list yields no tiles instead of failing in the bind.
        if (fullRec == null || fullRec.recommends == null) {
            return 0;
        }
        return Math.min(fullRec.recommends.size(), MAX_ITEMS);
    }
}
