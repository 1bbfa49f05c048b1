/*
 * One picture cell of a two-column grid. The public constructor inflates the cell layout and binds
 * its cover image. loadCover fills the image through ImageLoader with a default cover as
 * placeholder. bindClick makes the whole cell pass taps to Recommend.onClick for the given
 * recommend. A recycled cell keeps its previous image and listener until these are called again.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.ImageLoader;

public class PictureGridColumn2ChildVH extends RecyclerView.ViewHolder {
    private Context context;

    @BindView(R.id.cover)
    public ImageView cover;

    public PictureGridColumn2ChildVH(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.item_store_rec_view_pic_grid_2col, parent, false));
        // Set after the private constructor returns; that constructor does not need it, and
        // loadCover and bindClick read it later.
        this.context = context;
    }

    private PictureGridColumn2ChildVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void loadCover(String coverUrl) {
        if (cover != null)
            ImageLoader.load(context, coverUrl, R.drawable.default_cover, cover);
    }

    public void bindClick(final Recommend recommend) {
        if (itemView != null) {
            // A new listener replaces the previous one, so a recycled cell opens the entry from
            // its latest bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.onClick(context, recommend);
                }
            });
        }
    }
}
