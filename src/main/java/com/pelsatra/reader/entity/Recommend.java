/*
 * Describes one recommended slot from the store; its type picks which payload is in use: a Book, a
 * TopicInfo, a SortInfo, a URL, a title used as a search keyword, a nav list id or a native page
 * code. onClick maps type, and for some types readflag, navType or nativePage, to an Activity
 * launch or an EventBus message. Fields marked @Expose are the ones Gson binds when set to require
 * that annotation. The same object also passes between screens as a Parcelable, with the nested
 * Book written through Java serialization.
 */
package com.pelsatra.reader.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.WebActivity;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.bookstore.BookListActivity;
import com.pelsatra.reader.bookstore.TopicListActivity;
import com.pelsatra.reader.finder.FinderDetailActivity;
import com.pelsatra.reader.rank.SortListActivity;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.user.NoAdReadActivity;
import com.pelsatra.reader.util.TimeUtil;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*推荐实体类*/
public class Recommend implements Parcelable, Serializable {

    /*图书*/
    public static final int BOOK = 1;
    /*内部跳转*/
    public static final int INNER = 2;
    /*外部跳转*/
    public static final int OUTER = 3;
    /*发现专区*/
    public static final int FINDER = 6;
    /*分类*/
    public static final int SORT = 7;
    /*搜索关键词*/
    public static final int SEARCH = 8;
    /*Nav*/
    public static final int STORE_NAV = 9;
    /* 客户端页面 */
    public static final int NATIVE_PAGE = 11;

    public int getType() {
        return type;
    }

    /**
     * Setters return this so calls chain, for example new
     * Recommend(SEARCH).setTitle(word).setDesc(text).
     */
    public Recommend setType(int type) {
        this.type = type;
        return this;
    }

    public int getRec_item_id() {
        return rec_item_id;
    }

    public Recommend setRec_item_id(int rec_item_id) {
        this.rec_item_id = rec_item_id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Recommend setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public Recommend setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public int getNativePage() {
        return nativePage;
    }

    public Recommend setNativePage(int nativePage) {
        this.nativePage = nativePage;
        return this;
    }

    @Expose
    public int type;

    @Expose
    public int rec_id;
    @Expose
    public int rec_group_id;
    @Expose
    public int rec_item_id;

    @Expose
    public String title;
    @Expose
    public String cover;
    @Expose
    public String desc;

    @Expose
    public int readflag;

    /*NavType-书单标签*/
    @Expose
    public int navType;

    /*图书*/
    @Expose
    public Book book;
    public String index;
    @Expose
    public int recharge;
    @Expose
    public String path;
    @Expose
    public boolean pagefresh;
    @Expose
    public boolean share;
    @Expose
    public String shareUrl;
    @Expose
    public int shareType;
    @Expose
    public boolean sharefresh;
    public String shareTitle;
    @Expose
    public String shareDesc;
    @Expose
    public String shareImg;

    /** Popularity shown in the store lists, in units of 10,000 ("万"). */
    public String rank_h;

    /*URL*/
    @Expose
    public String url;

    /*发现专区*/
    @Expose
    public TopicInfo topicInfo;
    @Expose
    public SortInfo sortInfo;

    /* 客户端页面 */
    @Expose
    public int nativePage;

    /**
     * Only BOOK, SORT and FINDER get a fresh nested object; every other type leaves book, sortInfo
     * and topicInfo null, and toString and onClick read each of those objects only for its own
     * type.
     */
    public Recommend(int type) {
        this.type = type;
        if (type == BOOK) {
            book = new Book();
        } else if (type == SORT) {
            sortInfo = new SortInfo();
        } else if (type == FINDER) {
            topicInfo = new TopicInfo();
        }
    }

    @Override
    public String toString() {
        StringBuilder recommend = new StringBuilder();
        recommend.append("Recommend=[");
        recommend.append("type" + "=" + type + ", ");
        recommend.append("title" + "=" + title + ", ");

        // Adds the nested key that identifies the payload: book id and from for BOOK, topic id for
        // FINDER, sort sid for SORT; other types print only the common fields.
        if (type == BOOK) {
            recommend.append("book.id" + "=" + book.id + ", ");
            recommend.append("book.from" + "=" + book.from + ", ");
        } else if (type == FINDER) {
            recommend.append("topicInfo.id" + "=" + topicInfo.id + ", ");
        } else if (type == SORT) {
            recommend.append("sortInfo.sid" + "=" + sortInfo.sid + ", ");
        }
        recommend.append("rec_id" + "=" + rec_id + ", ");
        recommend.append("rec_group_id" + "=" + rec_group_id + ", ");
        recommend.append("rec_item_id" + "=" + rec_item_id + "]");
        return recommend.toString();
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface RecommendMarker {
    }

    /**
     * Dispatches on type; a null recommend or a type with no branch does nothing. INNER, OUTER and
     * the no-ad page add FLAG_ACTIVITY_NEW_TASK, which Android requires to start an Activity from
     * a non-Activity context; the other launches use the given context as it is.
     */
    public static void onClick(Context context, Recommend recommend) {
        if (recommend == null) {
            return;
        }
        if (recommend.type == BOOK) {
            // readflag 1 opens the reader straight away; any other value, the default 0 included,
            // opens the detail page.
            if (recommend.readflag == 1) {
                context.startActivity(ReadActivity.createIntent(context, recommend.book));
            } else {
                context.startActivity(BookDetailActivity.createIntent(context, recommend.book));
            }
        } else if (recommend.type == INNER) {
            context.startActivity(WebActivity.createIntent(context, recommend).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (recommend.type == OUTER) {
            // Hands url to whatever app handles ACTION_VIEW for it, with SINGLE_TOP added
            // alongside NEW_TASK.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(recommend.url));
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (recommend.type == FINDER) {
            context.startActivity(FinderDetailActivity.createIntent(context, recommend.topicInfo.id, recommend.topicInfo.recId));
        } else if (recommend.type == SORT) {
            context.startActivity(SortListActivity.newIntent(context, recommend.sortInfo));
        } else if (recommend.type == SEARCH) {
            // No screen is opened here: the keyword and the current time go out as a Message on
            // the default EventBus, and any subscriber handling that what code acts on it.
            SearchWord searchWord = new SearchWord();
            searchWord.time = TimeUtil.now();
            searchWord.keyword = recommend.title;

            // Message.obtain takes a Message from Android's global pool instead of allocating a
            // new one.
            Message message = Message.obtain();
            message.what = 2147483638;
            message.obj = searchWord;
            org.greenrobot.eventbus.EventBus.getDefault().post(message);
        } else if (recommend.type == STORE_NAV) {
            // navType 1 opens a book list and 2 a topic list, both passed rec_item_id and title;
            // any other value does nothing.
            if (recommend.navType == 1) {
                context.startActivity(BookListActivity.newIntent(context, recommend.rec_item_id, recommend.title));
            } else if (recommend.navType == 2) {
                context.startActivity(TopicListActivity.newIntent(context, recommend.rec_item_id, recommend.title));
            }
        } else if (recommend.type == NATIVE_PAGE) {
            // Code 1 opens the no-ad page; codes 2 to 5 each post a Message with its own what
            // value and then start MainActivity; any other code does nothing.
            if (recommend.nativePage == 1) {
                context.startActivity(NoAdReadActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (recommend.nativePage == 2) {
                Message message = Message.obtain();
                message.what = 2147483637;
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
                context.startActivity(MainActivity.createIntent(context));
            } else if (recommend.nativePage == 3) {
                Message message = Message.obtain();
                message.what = 2147483642;
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
                context.startActivity(MainActivity.createIntent(context));
            } else if (recommend.nativePage == 4) {
                Message message = Message.obtain();
                message.what = 2147483621;
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
                context.startActivity(MainActivity.createIntent(context));
            } else if (recommend.nativePage == 5) {
                Message message = Message.obtain();
                message.what = 2147483620;
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
                context.startActivity(MainActivity.createIntent(context));
            }
        }
    }

    /**
     * Reads in the same order writeToParcel writes; booleans arrive as single bytes, nonzero
     * meaning true, and book comes back through readSerializable as a separately deserialized
     * object, chapter included because LastChapter is Serializable.
     */
    protected Recommend(Parcel in) {
        type = in.readInt();
        rec_id = in.readInt();
        rec_group_id = in.readInt();
        rec_item_id = in.readInt();
        title = in.readString();
        cover = in.readString();
        desc = in.readString();
        readflag = in.readInt();
        book = (Book) in.readSerializable();
        recharge = in.readInt();
        index = in.readString();
        path = in.readString();
        pagefresh = in.readByte() != 0;
        share = in.readByte() != 0;
        shareUrl = in.readString();
        shareType = in.readInt();
        sharefresh = in.readByte() != 0;
        shareTitle = in.readString();
        shareDesc = in.readString();
        shareImg = in.readString();
        url = in.readString();
        topicInfo = in.readParcelable(TopicInfo.class.getClassLoader());
        sortInfo = in.readParcelable(SortInfo.class.getClassLoader());
        navType = in.readInt();
        nativePage = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(rec_id);
        dest.writeInt(rec_group_id);
        dest.writeInt(rec_item_id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(desc);
        dest.writeInt(readflag);
        // Book is Parcelable too, but it is written here with Java serialization, so the matching
        // read in the constructor must stay readSerializable.
        dest.writeSerializable(book);
        dest.writeInt(recharge);
        dest.writeString(index);
        dest.writeString(path);
        dest.writeByte((byte) (pagefresh ? 1 : 0));
        dest.writeByte((byte) (share ? 1 : 0));
        dest.writeString(shareUrl);
        dest.writeInt(shareType);
        dest.writeByte((byte) (sharefresh ? 1 : 0));
        dest.writeString(shareTitle);
        dest.writeString(shareDesc);
        dest.writeString(shareImg);
        dest.writeString(url);
        // A null topicInfo or sortInfo, as for types other than FINDER and SORT, is written as a
        // null parcelable and read back as null.
        dest.writeParcelable(topicInfo, flags);
        dest.writeParcelable(sortInfo, flags);
        dest.writeInt(navType);
        dest.writeInt(nativePage);
    }

    /**
     * Android's Parcelable mechanism finds this static field by name to rebuild Recommend objects
     * and arrays.
     */
    public static final Creator<Recommend> CREATOR = new Creator<Recommend>() {
        @Override
        public Recommend createFromParcel(Parcel in) {
            return new Recommend(in);
        }

        @Override
        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };
}
