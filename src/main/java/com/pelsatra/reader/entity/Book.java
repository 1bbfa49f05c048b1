/*
 * Holds one book's store metadata, reading position and recommendation tracking, and moves it
 * between screens through an Android Parcel or Java serialization. Equality and hashing rest on id
 * alone, so two instances with the same id match in sets and maps whatever their other fields
 * hold. The static helpers insert2Shelf and existOnShelf wrap BookShelfRepository calls in an
 * observable built by ApiClient.create. They report the boolean outcome to an optional
 * ResultCallback, and insert2Shelf stores a copy made by copy rather than the caller's instance.
 */
package com.pelsatra.reader.entity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.bookshelf.BookshelfTag;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.rx.BaseObserver;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.log.EventPoster;
import com.pelsatra.reader.log.ShelfEvents;
import com.pelsatra.reader.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 书本实体类
 */
public class Book implements Parcelable, BookshelfTag, Serializable {
    public int id;
    public String cover; //封面地址
    public String title; //标题
    public String author; //作者
    public int counts;
    public String desc; //书本描述
    public int update;
    public int delete;

    public int lastId;
    public int lastOrder;
    public int lastPos;
    public int lastDate;
    /**
     * Starts at -1 rather than Java's default 0; copy and the parcel constructor carry the stored
     * value over, so an unset -1 survives both.
     */
    public int parent_sortid = -1;
    public String sort;  //分类

    public int isfinish; //是否完本
    public int wordCount; //字数
    /** Popularity shown in the store lists, in units of 10,000 ("万"). */
    public String rank_h;
    public LastChapter chapter;

    public int online;

    /**
     * Source-only retention means the annotation leaves no trace at run time; its members are
     * plain int constants, 0 to 11, used as values of from.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BookFlag {
        int FROM_REMOTE = 0;
        int FROM_REMOTE_LIST_READ_FIRST = 1;
        int FROM_REMOTE_CONTENT_READ = 2;
        int FROM_REMOTE_LIST_READ_LAST = 3;
        int FROM_FREE_SERIES = 4;
        int FROM_MONTH_SERIES = 5;
        int FROM_MEMORY_CENTER = 6;
        int FROM_READ_RELATED_BOOKS = 7;
        int FROM_BOOKSTORE = 8;
        int FROM_SHELF = 9;
        int FROM_FINDER = 10;
        int FROM_PAGEC = 11;
    }

    /* 来源, 取值见 BookFlag */
    public int from;

    /**
     * Recommendation tracking ids kept as strings; copy and the parcel carry them, but they play
     * no part in equals or hashCode.
     */
    public String recId;
    public String recGroupId;
    public String recItemId;

    /**
     * Leaves every field at its Java default except parent_sortid (-1), so from starts at 0, which
     * equals BookFlag.FROM_REMOTE.
     */
    public Book() {

    }

    /**
     * True when any one of cover, title or author is null or of length zero; for example a book
     * with title and author set but cover "" counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(cover)
                || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(author);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Compares only id, and only against Book instances, subclasses included through
        // instanceof; null gives false.
        return obj instanceof Book && this.id == ((Book) obj).id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals, since equal ids give equal hashes.
        return id;
    }

    @Override
    public String toString() {
        // Lists id, title, author, counts, update, delete, lastId, lastOrder, sort, from and the
        // three rec ids; cover, desc, the position fields and chapter are left out.
        StringBuilder temp = new StringBuilder();
        temp.append("id" + "=" + id + ", ");
        temp.append("title" + "=" + title + ", ");
        temp.append("author" + "=" + author + ", ");
        temp.append("counts" + "=" + counts + ", ");
        temp.append("update" + "=" + update + ", ");
        temp.append("delete" + "=" + delete + ", ");
        temp.append("lastId" + "=" + lastId + ", ");
        temp.append("lastOrder" + "=" + lastOrder + ", ");
        temp.append("sort" + "=" + sort + ", ");
        temp.append("from" + "=" + from + ", ");
        temp.append("recId" + "=" + recId + ", ");
        temp.append("recGroupId" + "=" + recGroupId + ", ");
        temp.append("recItemId" + "=" + recItemId + "]");

        // The prefix goes into a second builder so the result reads Book=[id=..., ...,
        // recItemId=...].
        StringBuilder recommend = new StringBuilder();
        recommend.append("Book=[");
        recommend.append(temp);
        return recommend.toString();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; online sits between delete and
     * lastId there rather than where it is declared, so a new field must be added at the same spot
     * in both methods.
     */
    protected Book(Parcel in) {
        id = in.readInt();
        cover = in.readString();
        title = in.readString();
        author = in.readString();
        counts = in.readInt();
        desc = in.readString();
        update = in.readInt();
        delete = in.readInt();
        online = in.readInt();
        lastId = in.readInt();
        lastOrder = in.readInt();
        lastPos = in.readInt();
        lastDate = in.readInt();
        parent_sortid = in.readInt();
        sort = in.readString();
        isfinish = in.readInt();
        wordCount = in.readInt();
        // The nested chapter is read with LastChapter's class loader so its CREATOR can be found;
        // a null written by writeParcelable comes back as null.
        chapter = in.readParcelable(LastChapter.class.getClassLoader());
        from = in.readInt();
        recId = in.readString();
        recGroupId = in.readString();
        recItemId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeInt(counts);
        dest.writeString(desc);
        dest.writeInt(update);
        dest.writeInt(delete);
        dest.writeInt(online);
        dest.writeInt(lastId);
        dest.writeInt(lastOrder);
        dest.writeInt(lastPos);
        dest.writeInt(lastDate);
        dest.writeInt(parent_sortid);
        dest.writeString(sort);
        dest.writeInt(isfinish);
        dest.writeInt(wordCount);
        dest.writeParcelable(chapter, flags);
        dest.writeInt(from);
        dest.writeString(recId);
        dest.writeString(recGroupId);
        dest.writeString(recItemId);
    }

    /**
     * Android looks up this static field by name to rebuild Book objects and arrays from a Parcel.
     */
    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    /**
     * Last-read chapter data nested in a Book, parceled by its own writeToParcel and read back by
     * the protected constructor in the same four-field order.
     */
    public static class LastChapter implements Parcelable, Serializable {
        public int chapterId;
        public String chapterTitle;
        public int chapterOrder;
        public int chapterPos;

        public LastChapter() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(chapterId);
            dest.writeString(chapterTitle);
            dest.writeInt(chapterOrder);
            dest.writeInt(chapterPos);
        }

        protected LastChapter(Parcel in) {
            chapterId = in.readInt();
            chapterTitle = in.readString();
            chapterOrder = in.readInt();
            chapterPos = in.readInt();
        }

        public static final Creator<LastChapter> CREATOR = new Creator<LastChapter>() {
            @Override
            public LastChapter createFromParcel(Parcel in) {
                return new LastChapter(in);
            }

            @Override
            public LastChapter[] newArray(int size) {
                return new LastChapter[size];
            }
        };
    }

    /**
     * 复制书籍
     */
    public static Book copy(Book book) {
        // A null source yields null, which insert2Shelf relies on to report false instead of
        // storing anything.
        if (book == null) {
            return null;
        }

        Book b = new Book();
        b.id = book.id;
        b.cover = book.cover;
        b.title = book.title;
        b.author = book.author;
        b.counts = book.counts;
        b.desc = book.desc;
        b.update = book.update;
        b.delete = book.delete;

        b.online = book.online;

        b.lastId = book.lastId;
        b.lastOrder = book.lastOrder;
        b.lastPos = book.lastPos;
        b.lastDate = book.lastDate;
        b.parent_sortid = book.parent_sortid;
        b.sort = book.sort;
        b.isfinish = book.isfinish;
        b.wordCount = book.wordCount;
        // The LastChapter reference is shared, not duplicated, so changing chapter fields through
        // the copy also changes them on the source.
        b.chapter = book.chapter;

        b.from = book.from;

        b.recId = book.recId;
        b.recGroupId = book.recGroupId;
        b.recItemId = book.recItemId;

        return b;
    }

    /**
     * A field-by-field copy (see copy).
     */
    @Override
    public Book clone() {
        return copy(this);
    }

    /**
     * Receives the boolean outcome of insert2Shelf or existOnShelf when the observer's onNext
     * runs.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * 把书放入书架
     */
    public static void insert2Shelf(Book book, ResultCallback callback) {
        ApiClient.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Copying inside subscribe means the stored object is a separate Book from the
                // caller's at the top level, though both still share chapter.
                Book b = copy(book);
                if (b == null) {
                    emitter.onNext(false);
                } else {
                    BookShelfRepository.addBook(b);
                    emitter.onNext(true);
                }
            }
        }).subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // On true the user sees a success toast, then an analytics event is sent with the
                // book id as a string, then a shelf event is saved through EventPoster; book is
                // non-null here because copy returned a value.
                if (aBoolean) {
                    ToastUtil.show(ToastUtil.TYPE_SUCCESS, "加入书架成功！");
                    MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_add_shelf", book.id + "");
                    EventPoster.save(ShelfEvents.onAddBook2Shelf(book));
                } else {
                    ToastUtil.show(ToastUtil.TYPE_SUCCESS, "加入书架失败！");
                }

                // The callback runs after the toast and logging, with the same value, and only
                // when one was supplied.
                if (callback != null) {
                    // 结果回调
                    callback.onResult(aBoolean);
                }
            }
        });
    }

    /**
     * 书是否存在于书架上
     */
    public static void existOnShelf(int id, ResultCallback callback) {
        // The result from BookShelfRepository.isOnShelf is passed on unchanged. With no callback, the result is
        // dropped.
        ApiClient.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(BookShelfRepository.isOnShelf(id));
            }
        }).subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (callback != null) {
                    // 结果回调
                    callback.onResult(aBoolean);
                }
            }
        });
    }

}
