/*
 * Shows search-link suggestions in a RecyclerView, highlighting the current keyword inside each
 * title and choosing an icon and tag by link type. Tapping a TAG or AUTHOR row posts a SearchWord
 * on the default EventBus, a SORT row opens SortListActivity, and any other type opens
 * BookDetailActivity. The close button appears only on the first row and posts a message on the
 * EventBus. Only setKeyword calls notifyDataSetChanged, so changes to the links list need their
 * own notification.
 */
package com.pelsatra.reader.search.adapter;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.library.radiusview.RadiusTextView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.SearchWord;
import com.pelsatra.reader.entity.SortInfo;
import com.pelsatra.reader.rank.SortListActivity;
import com.pelsatra.reader.search.SearchLink;
import com.pelsatra.reader.util.TimeUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchLinkAdapter extends RecyclerView.Adapter {

  private Context context;
  /**
   * Held by reference. getItemCount and bindLinkView read it on every call.
   */
  private List<SearchLink> links;
  /**
   * A null or empty keyword turns highlighting off.
   */
  private String keyword;

  public SearchLinkAdapter(Context context, List<SearchLink> links) {
    this.context = context;
    this.links = links;
  }

  /**
   * Rebinds every row so the highlighting follows the new keyword.
   */
  public void setKeyword(String keyword) {
    this.keyword = keyword;
    notifyDataSetChanged();
  }

  @NonNull
  public LinkVH createLinkView(@NonNull ViewGroup parent, int type) {
    // The view type is ignored, so every row uses the same layout.
    return new LinkVH(parent);
  }

  public void bindLinkView(@NonNull final LinkVH holder, int position) {
    final SearchLink link = links.get(position);
    // Only the first occurrence is coloured. For example, keyword "ab" in title "xabab" gives
    // index 1 and a span from 1 to 3.
    int index = TextUtils.isEmpty(keyword) ? -1 : link.title.indexOf(keyword);
    if (index != -1) {
      ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xfffb8e00);
      SpannableString spannableString = new SpannableString(link.title);
      try {
        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span, and
        // text inserted at its end does not.
        spannableString.setSpan(colorSpan, index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      } catch (Exception e) {
        e.printStackTrace();
      }
      holder.title.setText(spannableString);
    } else {
      holder.title.setText(link.title);
    }
    // Every branch sets all three values because holders are recycled, so a reused row must not
    // keep the previous row's icon or tag.
    int icon;
    String tag;
    int tagVisibility;
    if (link.type == SearchLink.SORT) {
      icon = R.drawable.search_link_s;
      tag = "分类";
      tagVisibility = View.VISIBLE;
    } else if (link.type == SearchLink.AUTHOR) {
      icon = R.drawable.search_link_a;
      tag = "作者";
      tagVisibility = View.VISIBLE;
    } else if (link.type == SearchLink.TAG) {
      icon = R.drawable.search_link_t;
      tag = "";
      tagVisibility = View.GONE;
    } else {
      icon = R.drawable.search_link_b;
      tag = "";
      tagVisibility = View.GONE;
    }
    holder.title.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    holder.tag.setText(tag);
    holder.tag.setVisibility(tagVisibility);
    // INVISIBLE keeps the button's layout space on later rows, unlike GONE.
    holder.closeLink.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
    // The listener is replaced on each bind, so it always belongs to the row currently shown.
    holder.closeLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Message message = Message.obtain();
        // Only the what code is set; obj stays empty.
        message.what = 2147483627;
        EventBus.getDefault().post(message);
      }
    });
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (link.type == SearchLink.TAG || link.type == SearchLink.AUTHOR) {
          // Tag and author links are searched as keywords
          SearchWord searchWord = new SearchWord();
          searchWord.keyword = link.title;
          searchWord.time = TimeUtil.now();
          searchWord.type = link.type;

          Message message = Message.obtain();
          // The SearchWord travels in obj under this what code.
          message.what = 2147483638;
          message.obj = searchWord;
          EventBus.getDefault().post(message);
        } else if (link.type == SearchLink.SORT) {
          SortInfo sortInfo = new SortInfo();
          sortInfo.title = link.title;
          sortInfo.pid = link.id1;
          sortInfo.sid = link.id2;
          // For SORT links, id1 and id2 become the sort's pid and sid, and the level is fixed at
          // 3.
          sortInfo.sortLevel = 3;
          context.startActivity(SortListActivity.newIntent(context, sortInfo));
        } else {
          Book book = new Book();
          book.id = link.id1;
          // For book links, id1 is used as the book id, and the source marker is fixed at 2.
          book.from = 2;
          context.startActivity(BookDetailActivity.createIntent(context, book));
        }
      }
    });
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createLinkView(parent, viewType);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever creates LinkVH.
    bindLinkView((LinkVH) holder, position);
  }

  @Override
  public int getItemCount() {
    return links.size();
  }

  class LinkVH extends RecyclerView.ViewHolder {

    @BindView(R.id.title) TextView title;
    @BindView(R.id.tag) RadiusTextView tag;
    @BindView(R.id.closeLink) ImageView closeLink;

    LinkVH(ViewGroup parent) {
      // Inflates with attachToRoot false, because RecyclerView attaches item views itself.
      this(LayoutInflater.from(context).inflate(R.layout.item_search_link, parent, false));
    }

    LinkVH(@NonNull View itemView) {
      super(itemView);
      // Fills the @BindView fields through SearchLinkAdapter$LinkVH_ViewBinding.
      ButterKnife.bind(this, itemView);
    }
  }
}
