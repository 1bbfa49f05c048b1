/*
 * Feeds a RecyclerView of the bookshelf from a list of BookshelfTag entries, with three row kinds
 * chosen by getItemViewType and built in onCreateViewHolder. An empty list gets one placeholder
 * row, each Book gets a cover row, and any other entry gets an ad row that hosts an AdView held
 * only weakly. onBindViewHolder fills the book rows and wires their clicks: a tap opens the
 * reader, and a long press reports the live adapter position to an OnItemLongClickListener. The
 * list is used by reference, so the caller must notify the adapter after changing it.
 */
package com.pelsatra.reader.bookshelf.adapter;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbetec.ad.AdView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookshelf.BookshelfTag;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.NoneResultVH;
import com.pelsatra.reader.common.ShelfADViewVH;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.view.listener.OnItemLongClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set through setOnItemLongClickListener and cleared by release; when null, long presses are
     * consumed but reported nowhere.
     */
    private OnItemLongClickListener longClickListener;
    private List<BookshelfTag> books;
    /**
     * Held weakly so the adapter does not keep the ad view alive; once it is collected, or if it
     * was never set, ad rows show the bare ad layout.
     */
    private WeakReference<AdView> adView;

    public BookShelfAdapter(Context context, List<BookshelfTag> books, AdView adView) {
        this.context = context;
        this.books = books;
        if (adView != null) {
            this.adView = new WeakReference<>(adView);
        }
    }

    /**
     * A null argument is ignored, so the ad view set earlier, if any, stays in use.
     */
    public void setAdView(AdView adView) {
        if (adView != null) {
            this.adView = new WeakReference<>(adView);
        }
    }

    private Context context;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is returned only for an empty list and type 2 only for non-Book entries; anything
        // else gets a book row.
        if (viewType == 1) {
            return new NoneResultVH(context, parent);
        } else if (viewType == 2) {
            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.item_book_shelf_ad,parent,false);
            AdView adView= null;
            if (this.adView != null) {
                adView = this.adView.get();
            }
            if (adView != null) {
                // An Android view can have only one parent, so the ad view is detached from the
                // row that last hosted it before it is added here; the single AdView moves between
                // ad rows rather than being shared.
                ViewGroup oldParent = (ViewGroup) adView.getParent();
                if (oldParent  != null) {
                    oldParent.removeView(adView);
                }
                // Layout params kept from the previous host are reused; a view never attached has
                // none, so it gets full width and content height.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (GlobalApp.isDebug) LogUtil.log("广告曝光","onADContentPrepared adView != null");
                adView.setVisibility(View.VISIBLE);
                view.addView(adView,layoutParams);
            } else {
                if (GlobalApp.isDebug) LogUtil.log("广告曝光","onADContentPrepared adView== null");
            }

            return new ShelfADViewVH(context, view, parent);
        }
        return new BookShelfViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_shelf_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The placeholder's button posts a Message with a fixed what code on the default EventBus;
        // the adapter itself does not act on the click.
        if (holder instanceof NoneResultVH) {
            NoneResultVH noneResultVH = (NoneResultVH) holder;
            noneResultVH.setMessage("欧码噶，空空如也");
            noneResultVH.setHint("找好书，去书城看看");
            noneResultVH.showButton(true);
            noneResultVH.setButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = Message.obtain();
                    message.what = 2147483642;
                    EventBus.getDefault().post(message);
                }
            });
        } else if (!(holder instanceof ShelfADViewVH)) {
            BookShelfViewHolder shelfViewHolder = (BookShelfViewHolder) holder;
            // The bind position is used for binding; the long-click listener reads the current
            // position at click time.
            int pos = position;
            // Holders are recycled, so the checkbox and update flag are hidden first; otherwise a
            // flag from a previously bound book would stay on a book whose update is neither 1 nor
            // 2.
            shelfViewHolder.mCheckBox.setVisibility(View.GONE);
            shelfViewHolder.mUpdate.setVisibility(View.GONE);
            BookshelfTag tag = books.get(pos);
            if (tag instanceof Book) {
                Book book = (Book) books.get(pos);
                ImageLoader.load(context, book.cover, R.drawable.default_cover, shelfViewHolder.mCover);
                shelfViewHolder.mTitle.setText(book.title);
                // An update of 1 shows the update flag, 2 shows the recommendation flag, and any
                // other value leaves the flag hidden.
                if (book.update == 1) {
                    ImageLoader.loadResource(context, R.drawable.book_shelf_update_flag, shelfViewHolder.mUpdate);
                    shelfViewHolder.mUpdate.setVisibility(View.VISIBLE);
                } else if (book.update == 2) {
                    ImageLoader.loadResource(context, R.drawable.book_shelf_rec_flag, shelfViewHolder.mUpdate);
                    shelfViewHolder.mUpdate.setVisibility(View.VISIBLE);
                }
                shelfViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the in-memory Book changes: the flag is cleared and the read time
                        // is set before the reader opens, and this adapter does not save either
                        // change.
                        book.update = 0;
                        book.lastDate = TimeUtil.now();
                        context.startActivity(ReadActivity.createIntent(context, book));
                    }
                });
                shelfViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int currentPos = shelfViewHolder.getAdapterPosition();
                        if (longClickListener != null && currentPos != RecyclerView.NO_POSITION) {
                            longClickListener.onItemLongClick(currentPos);
                        }
                        // Returning true consumes the long press, so the plain click listener does
                        // not fire as well.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Drops the context and the listener; after this, long presses report nothing.
     */
    public void release() {
        context = null;
        longClickListener = null;
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, the placeholder: 0 books give 1 row of type 1, while
        // 3 books give 3 rows.
        if (books.isEmpty()) {
            return 1;
        }
        return books.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (books.isEmpty()) {
            return 1;
        }
        // Entries that are not a Book, such as the ad cell, get type 2.
        if (books.get(position) instanceof  Book) {
            return 0;
        }
        return 2;
    }

    public BookShelfAdapter setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
        return this;
    }

}
