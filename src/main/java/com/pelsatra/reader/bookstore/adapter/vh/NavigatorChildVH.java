/*
 * One tile of the navigator grid, made of an icon, a label and a clickable row. The package-level
 * constructor inflates the tile layout and binds its views through the private constructor. It
 * then forwards taps on the row to an OnItemClickListener, passing the holder's adapter position.
 * The owning adapter sets the icon and text per position and supplies the listener, so the tile
 * holds no data beyond its views.
 */
package com.pelsatra.reader.bookstore.adapter.vh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Recommend;

public class NavigatorChildVH extends RecyclerView.ViewHolder {
    @BindView(R.id.icon)
    public ImageView mIcon;
    @BindView(R.id.text)
    public TextView mText;

    @BindView(R.id.ll_item)
    public LinearLayout item;

    /**
     * Stays null until setOnItemClickListener is called. It is read at tap time, so replacing it
     * changes what later taps do.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Takes a drawable resource id.
     */
    public void setIcon(int icon) {
        mIcon.setImageResource(icon);
    }

    public void setText(String text) {
        if (mText != null)
            mText.setText(text);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * The click listener is attached here because the private constructor has bound item by then.
     * setOnItemClickListener must be called before the first tap.
     */
    NavigatorChildVH(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.item_store_rec_navigator, parent, false));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects the adapter's current state.
                // RecyclerView returns NO_POSITION (-1) while the holder's position is not
                // settled.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        });
    }

    private NavigatorChildVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Takes the tile's Recommend and leaves the views as they are; the icon and label come from
     * setIcon and setText instead.
     */
    public void bindRecommend(Recommend recommend) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
