/*
 * Shows a list of FinderInfo.Info entries in a RecyclerView, choosing one of four row layouts per
 * entry. getItemViewType parses each entry's img_type into a view type, onCreateViewHolder
 * inflates the matching layout into a holder, and onBindViewHolder fills that holder's title, type
 * badge, author, rank and one or three covers, or none, from the same entry. Every holder sends
 * row clicks to the single listener kept in the adapter, passing the row view and its adapter
 * position.
 */
package com.pelsatra.reader.finder.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.AdTrackerContract;
import com.pelsatra.reader.gsonbean.FinderInfo;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.view.RadiusImageView;

import java.util.List;

/**
 * 发现的内容列表
 */
public class FinderInfoAdapter extends RecyclerView.Adapter implements AdTrackerContract{

    /**
     * View type codes; getItemViewType returns img_type parsed as an int, so values 1 to 4 select
     * the text only, one big image, three image and left image rows.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_BIG_IMG = 2;
    private static final int TYPE_THREE_IMG = 3;
    private static final int TYPE_LEFT_IMG = 4;

    private Context mContext;

    /**
     * Shared by every holder and read only when a click happens, so a listener set after rows
     * exist still receives their clicks.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * Stored as given, not copied, so the item count and every bind read the caller's list as it
     * is at that moment.
     */
    private List<FinderInfo.Info> mItems;

    public FinderInfoAdapter(@NonNull Context context, List<FinderInfo.Info> items) {
        mContext = context;
        mItems = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case inflates with attachToRoot false because RecyclerView attaches the row itself;
        // parent is still passed so the row root's layout params are resolved against it.
        switch (viewType) {
            case TYPE_TEXT:
                return new TextViewHolder(LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.item_finder_text, parent, false));
            case TYPE_BIG_IMG:
                return new BigImgViewHolder(LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.item_finder_one_big, parent, false));
            case TYPE_THREE_IMG:
                return new ThreeImgViewHolder(LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.item_finder_three_img, parent, false));
            case TYPE_LEFT_IMG:
                return new LeftImgViewHolder(LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.item_finder_left_img, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int adapterPosition) {
        // Holders are told apart by class, not by view type; each branch fills the same four text
        // fields and then its own covers. Example: an entry with img_type 3 got a
        // ThreeImgViewHolder in onCreateViewHolder, so the third branch binds images 0, 1 and 2.
        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.mTitle.setText(mItems.get(adapterPosition).content);
            // Badge rule repeated in all four branches: type 0 shows ic_top, type 1 shows ic_new,
            // and any other value hides the badge.
            if (mItems.get(adapterPosition).type == 0) {
                textViewHolder.mType.setVisibility(View.VISIBLE);
                textViewHolder.mType.setImageResource(R.drawable.ic_top);
            } else if (mItems.get(adapterPosition).type == 1) {
                textViewHolder.mType.setVisibility(View.VISIBLE);
                textViewHolder.mType.setImageResource(R.drawable.ic_new);
            } else {
                // Hiding explicitly matters because holders are recycled; a row that earlier
                // showed a badge would otherwise keep it.
                textViewHolder.mType.setVisibility(View.GONE);
            }
            textViewHolder.mAuthor.setText(mItems.get(adapterPosition).author);
            // rank_p goes through String.valueOf so setText gets text; setText with an int
            // argument treats it as a string resource id.
            textViewHolder.mRankP.setText(String.valueOf(mItems.get(adapterPosition).rank_p));

        } else if (holder instanceof BigImgViewHolder) {
            BigImgViewHolder bigImgViewHolder = (BigImgViewHolder) holder;
            bigImgViewHolder.mTitle.setText(mItems.get(adapterPosition).content);
            if (mItems.get(adapterPosition).type == 0) {
                bigImgViewHolder.mType.setVisibility(View.VISIBLE);
                bigImgViewHolder.mType.setImageResource(R.drawable.ic_top);
            } else if (mItems.get(adapterPosition).type == 1) {
                bigImgViewHolder.mType.setVisibility(View.VISIBLE);
                bigImgViewHolder.mType.setImageResource(R.drawable.ic_new);
            } else {
                bigImgViewHolder.mType.setVisibility(View.GONE);
            }
            bigImgViewHolder.mAuthor.setText(mItems.get(adapterPosition).author);
            bigImgViewHolder.mRankP.setText(String.valueOf(mItems.get(adapterPosition).rank_p));
            // Only the first image is used, so the entry's images list must hold at least one
            // element; R.drawable.default_cover is passed to ImageLoader along with it.
            ImageLoader.load(mContext, mItems.get(adapterPosition).images.get(0), R.drawable.default_cover, bigImgViewHolder.mCover);

        } else if (holder instanceof ThreeImgViewHolder) {
            ThreeImgViewHolder threeImgViewHolder = (ThreeImgViewHolder) holder;
            threeImgViewHolder.mTitle.setText(mItems.get(adapterPosition).content);
            if (mItems.get(adapterPosition).type == 0) {
                threeImgViewHolder.mType.setVisibility(View.VISIBLE);
                threeImgViewHolder.mType.setImageResource(R.drawable.ic_top);
            } else if (mItems.get(adapterPosition).type == 1) {
                threeImgViewHolder.mType.setVisibility(View.VISIBLE);
                threeImgViewHolder.mType.setImageResource(R.drawable.ic_new);
            } else {
                threeImgViewHolder.mType.setVisibility(View.GONE);
            }
            threeImgViewHolder.mAuthor.setText(mItems.get(adapterPosition).author);
            threeImgViewHolder.mRankP.setText(String.valueOf(mItems.get(adapterPosition).rank_p));
            // Needs at least three image entries: indexes 0, 1 and 2 go to the three covers in
            // order, and a shorter list makes List.get throw IndexOutOfBoundsException.
            ImageLoader.load(mContext, mItems.get(adapterPosition).images.get(0), R.drawable.default_cover, threeImgViewHolder.mCover1);
            ImageLoader.load(mContext, mItems.get(adapterPosition).images.get(1), R.drawable.default_cover, threeImgViewHolder.mCover2);
            ImageLoader.load(mContext, mItems.get(adapterPosition).images.get(2), R.drawable.default_cover, threeImgViewHolder.mCover3);

        } else if (holder instanceof LeftImgViewHolder) {
            LeftImgViewHolder leftImgViewHolder = (LeftImgViewHolder) holder;
            leftImgViewHolder.mTitle.setText(mItems.get(adapterPosition).content);
            if (mItems.get(adapterPosition).type == 0) {
                leftImgViewHolder.mType.setVisibility(View.VISIBLE);
                leftImgViewHolder.mType.setImageResource(R.drawable.ic_top);
            } else if (mItems.get(adapterPosition).type == 1) {
                leftImgViewHolder.mType.setVisibility(View.VISIBLE);
                leftImgViewHolder.mType.setImageResource(R.drawable.ic_new);
            } else {
                leftImgViewHolder.mType.setVisibility(View.GONE);
            }
            leftImgViewHolder.mAuthor.setText(mItems.get(adapterPosition).author);
            leftImgViewHolder.mRankP.setText(String.valueOf(mItems.get(adapterPosition).rank_p));
            ImageLoader.load(mContext, mItems.get(adapterPosition).images.get(0), R.drawable.default_cover, leftImgViewHolder.mCover);

        }

    }

    @Override
    public int getItemCount() {
        // Counts the held list directly; an empty list gives zero rows and no binds.
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.parseInt turns img_type into the view type; text that is not a number throws
        // NumberFormatException, and a number outside 1 to 4 reaches the default branch of
        // onCreateViewHolder.
        return Integer.parseInt(mItems.get(position).img_type);
    }

    /**
     * Replaces any earlier listener; holders already created use the new one at their next click.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Row holder with no cover image; fields are package-visible so the matching _ViewBinding
     * class in this package can assign them when ButterKnife.bind runs.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.type)
        ImageView mType;
        @BindView(R.id.author)
        TextView mAuthor;
        @BindView(R.id.rank_p)
        TextView mRankP;

        TextViewHolder(@NonNull View itemView) {
            super(itemView);
            // Must run before any field is used; it fills mTitle, mType, mAuthor and mRankP from
            // itemView.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reports the row's current place in the adapter, or
                    // RecyclerView.NO_POSITION (-1) while that place is not known.
                    mItemClickListener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Holder for rows with one large cover, filled from images.get(0).
     */
    class BigImgViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.type)
        ImageView mType;
        @BindView(R.id.author)
        TextView mAuthor;
        @BindView(R.id.rank_p)
        TextView mRankP;
        @BindView(R.id.cover)
        RadiusImageView mCover;

        BigImgViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Holder for rows with three covers, filled from images 0, 1 and 2.
     */
    class ThreeImgViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.type)
        ImageView mType;
        @BindView(R.id.author)
        TextView mAuthor;
        @BindView(R.id.rank_p)
        TextView mRankP;
        @BindView(R.id.cover1)
        RadiusImageView mCover1;
        @BindView(R.id.cover2)
        RadiusImageView mCover2;
        @BindView(R.id.cover3)
        RadiusImageView mCover3;

        ThreeImgViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Same fields as the big image holder, but created from item_finder_left_img.
     */
    class LeftImgViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.type)
        ImageView mType;
        @BindView(R.id.author)
        TextView mAuthor;
        @BindView(R.id.rank_p)
        TextView mRankP;
        @BindView(R.id.cover)
        RadiusImageView mCover;

        LeftImgViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }
}
