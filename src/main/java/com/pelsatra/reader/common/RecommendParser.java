/*
 * Maps server JSON into app beans with static methods. Each bean-returning method creates a new
 * bean and returns it unfilled when the object is null, reading values through JsonUtil's getters.
 * parseFullRec passes each list entry to parseRecommend, which dispatches on the type: to
 * parseBook or parseSortInfo, or to reading the type's own keys. parseUser instead writes into the
 * shared UserAccount instance and changes only the fields the answer carries with a usable value.
 */
package com.pelsatra.reader.common;

import android.text.TextUtils;

import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.entity.SortInfo;
import com.pelsatra.reader.entity.TopicInfo;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.user.bean.SystemMessage;
import com.pelsatra.reader.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the server's JSON objects into the app's beans: recommendation sections and items, books,
 * the latest chapter, categories, system messages, and the signed-in user's profile (copied into
 * UserAccount). Every method accepts null and missing keys.
 */
public class RecommendParser {

    /** A recommendation section: {id, type, title, list: [recommendation...]}. */
    public static FullRec parseFullRec(JSONObject object) {
        FullRec fullRec = new FullRec();
        if (object == null) {
            return fullRec;
        }
        fullRec.id = JsonUtil.getInt(object, "id");
        fullRec.type = JsonUtil.getInt(object, "type");
        fullRec.title = JsonUtil.getString(object, "title");
        // A missing list leaves recommends as the bean created it. Entries for which getObjectAt
        // gives null are skipped, so recommends can end up shorter than the array.
        JSONArray list = JsonUtil.getArray(object, "list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = JsonUtil.getObjectAt(list, i);
                if (item != null) {
                    fullRec.recommends.add(parseRecommend(item));
                }
            }
        }
        return fullRec;
    }

    /**
     * One recommendation. Only the part that belongs to its type is filled: a book for BOOK, the
     * page for INNER, the url for OUTER, the topic for FINDER, the category for SORT, the list
     * kind for STORE_NAV and the page number for NATIVE_PAGE.
     */
    public static Recommend parseRecommend(JSONObject object) {
        // The type is read before the null check, so on a null object the constructor gets
        // whatever JsonUtil.getInt returns for it.
        Recommend recommend = new Recommend(JsonUtil.getInt(object, "type"));
        if (object == null) {
            return recommend;
        }
        recommend.rec_id = JsonUtil.getInt(object, "rec_id");
        recommend.rec_group_id = JsonUtil.getInt(object, "rec_group_id");
        recommend.rec_item_id = JsonUtil.getInt(object, "rec_item_id");
        recommend.title = JsonUtil.getString(object, "title");
        recommend.cover = JsonUtil.getString(object, "cover");
        recommend.desc = JsonUtil.getString(object, "desc");
        recommend.readflag = JsonUtil.getInt(object, "readflag");
        recommend.rank_h = JsonUtil.getString(object, "rank_h");

        // Fields outside the matched case keep Recommend's defaults; an unknown type fills only
        // the common fields above.
        switch (recommend.type) {
            case Recommend.BOOK:
                recommend.book = parseBook(JsonUtil.getObject(object, "book"));
                // parseBook never returns null, so the book fields can be set directly. These
                // overwrite any rec_id parseBook read from the book object, e.g. rec_id 12 becomes
                // recId "12".
                recommend.book.recId = String.valueOf(recommend.rec_id);
                recommend.book.recGroupId = String.valueOf(recommend.rec_group_id);
                recommend.book.recItemId = String.valueOf(recommend.rec_item_id);
                // The recommendation's own cover and title win; the book's fill in only when those
                // are empty.
                if (TextUtils.isEmpty(recommend.cover)) {
                    recommend.cover = recommend.book.cover;
                }
                if (TextUtils.isEmpty(recommend.title)) {
                    recommend.title = recommend.book.title;
                }
                break;
            case Recommend.INNER:
                recommend.index = JsonUtil.getString(object, "index");
                recommend.path = JsonUtil.getString(object, "path");
                recommend.recharge = JsonUtil.getInt(object, "recharge");
                // pagefresh counts as on when the key is absent (default 1). The other flags here
                // are on only when exactly 1, e.g. share 2 is false.
                recommend.pagefresh = JsonUtil.optInt(object, "pagefresh", 1) == 1;
                recommend.share = JsonUtil.getInt(object, "share") == 1;
                recommend.sharefresh = JsonUtil.getInt(object, "sharefresh") == 1;
                recommend.shareType = JsonUtil.getInt(object, "share_type");
                recommend.shareUrl = JsonUtil.getString(object, "share_url");
                recommend.shareTitle = JsonUtil.getString(object, "share_title");
                recommend.shareDesc = JsonUtil.getString(object, "share_desc");
                recommend.shareImg = JsonUtil.getString(object, "share_img");
                break;
            case Recommend.OUTER:
                recommend.url = JsonUtil.getString(object, "url");
                break;
            case Recommend.FINDER:
                TopicInfo topicInfo = new TopicInfo();
                JSONObject topic = JsonUtil.getObject(object, "topic");
                // With a nested topic object both values come from it. Otherwise the id comes from
                // zid and the rec id from the recommendation's own rec_id, e.g. rec_id 7 gives
                // recId "7".
                if (topic != null) {
                    topicInfo.id = JsonUtil.getInt(topic, "id");
                    topicInfo.recId = JsonUtil.getString(topic, "rec_id");
                } else {
                    topicInfo.id = JsonUtil.getInt(object, "zid");
                    topicInfo.recId = String.valueOf(recommend.rec_id);
                }
                recommend.topicInfo = topicInfo;
                break;
            case Recommend.SORT:
                JSONObject sort = JsonUtil.getObject(object, "sort");
                // Category keys may sit in a nested sort object or directly on the recommendation.
                // parseSortInfo never returns null, and an empty category title takes the
                // recommendation's title.
                recommend.sortInfo = parseSortInfo(sort != null ? sort : object);
                if (TextUtils.isEmpty(recommend.sortInfo.title)) {
                    recommend.sortInfo.title = recommend.title;
                }
                break;
            case Recommend.STORE_NAV:
                recommend.navType = JsonUtil.getInt(object, "nav_type");
                break;
            case Recommend.NATIVE_PAGE:
                recommend.nativePage = JsonUtil.getInt(object, "native_page");
                break;
            default:
                break;
        }
        return recommend;
    }

    /** A book ({wid or id, title, author, cover, desc, sort, parent_sortid, isfinish, counts, word_total}). */
    public static Book parseBook(JSONObject object) {
        Book book = new Book();
        if (object == null) {
            return book;
        }
        // has("wid") picks the key by presence alone; id is read only when wid is absent, e.g.
        // {"id":5} gives 5 while {"wid":3,"id":5} gives 3.
        book.id = object.has("wid") ? JsonUtil.getInt(object, "wid") : JsonUtil.getInt(object, "id");
        book.title = JsonUtil.getString(object, "title");
        book.author = JsonUtil.getString(object, "author");
        // cover falls back to h_url, and desc to description, when the first key gives an empty
        // string.
        book.cover = firstOf(object, "cover", "h_url");
        book.desc = firstOf(object, "desc", "description");
        book.sort = JsonUtil.getString(object, "sort");
        // parent_sortid is -1 when absent, so a 0 sent by the server stays distinct from a missing
        // parent category.
        book.parent_sortid = JsonUtil.optInt(object, "parent_sortid", -1);
        book.isfinish = JsonUtil.getInt(object, "isfinish");
        book.counts = JsonUtil.getInt(object, "counts");
        book.wordCount = JsonUtil.getInt(object, "word_total");
        book.rank_h = JsonUtil.getString(object, "rank_h");
        // Set only when the key is present, so recId otherwise keeps the Book's default. For BOOK
        // items parseRecommend overwrites it anyway.
        if (object.has("rec_id")) {
            book.recId = JsonUtil.getString(object, "rec_id");
        }
        return book;
    }

    /** The latest chapter of a book ({cid or id, title, sort}). */
    public static Book.LastChapter parseLastChapter(JSONObject object) {
        Book.LastChapter chapter = new Book.LastChapter();
        if (object == null) {
            return chapter;
        }
        // Same rule as the book id: cid when the key exists, otherwise id.
        chapter.chapterId = object.has("cid") ? JsonUtil.getInt(object, "cid") : JsonUtil.getInt(object, "id");
        chapter.chapterTitle = JsonUtil.getString(object, "title");
        chapter.chapterOrder = JsonUtil.getInt(object, "sort");
        return chapter;
    }

    /** A category ({pid, sid, title, sortLevel, cover, counts}). */
    public static SortInfo parseSortInfo(JSONObject object) {
        SortInfo sortInfo = new SortInfo();
        if (object == null) {
            return sortInfo;
        }
        sortInfo.pid = JsonUtil.getInt(object, "pid");
        sortInfo.sid = JsonUtil.getInt(object, "sid");
        sortInfo.title = JsonUtil.getString(object, "title");
        sortInfo.sortLevel = JsonUtil.getInt(object, "sortLevel");
        sortInfo.cover = JsonUtil.getString(object, "cover");
        sortInfo.counts = JsonUtil.getInt(object, "counts");
        return sortInfo;
    }

    /** A system message ({content, time, index, path}). */
    public static SystemMessage parseMessage(JSONObject object) {
        SystemMessage message = new SystemMessage();
        if (object == null) {
            return message;
        }
        message.content = JsonUtil.getString(object, "content");
        message.time = JsonUtil.getInt(object, "time");
        message.index = JsonUtil.getString(object, "index");
        message.path = JsonUtil.getString(object, "path");
        return message;
    }

    /**
     * Copies the profile in a user answer (ResultData of users/index) into the signed-in account;
     * the caller saves it. Keys absent from the answer leave the account's value as it is.
     */
    public static void parseUser(JSONObject object) {
        if (object == null) {
            return;
        }
        UserAccount account = UserAccount.getInstance();
        // base is a second source for nickname and avatar only.
        JSONObject base = JsonUtil.getObject(object, "base");
        // The has checks keep absent keys from resetting the account; a key that is present is
        // written as JsonUtil reads it.
        if (object.has("cuid")) {
            account.cuid = JsonUtil.getString(object, "cuid");
        }
        // A null fallback key makes firstOf read only nickname; base.nickname is tried next, and
        // an empty result keeps the stored nickname.
        String nickname = firstOf(object, "nickname", null);
        if (TextUtils.isEmpty(nickname) && base != null) {
            nickname = JsonUtil.getString(base, "nickname");
        }
        if (!TextUtils.isEmpty(nickname)) {
            account.nickname = nickname;
        }
        // The avatar is searched in the order avatar, avatar_url, then base.avatar_url; an empty
        // result keeps the stored avatar.
        String avatar = firstOf(object, "avatar", "avatar_url");
        if (TextUtils.isEmpty(avatar) && base != null) {
            avatar = JsonUtil.getString(base, "avatar_url");
        }
        if (!TextUtils.isEmpty(avatar)) {
            account.avatar = avatar;
        }
        if (object.has("sex")) {
            account.sex = JsonUtil.getInt(object, "sex");
        }
        // prefer_sex is kept only when positive, so a 0 or a missing key leaves the stored
        // preference.
        if (JsonUtil.getInt(object, "prefer_sex") > 0) {
            account.preferSex = JsonUtil.getInt(object, "prefer_sex");
        }
        if (object.has("vip")) {
            account.vip = JsonUtil.getInt(object, "vip");
        }
        if (object.has("svip")) {
            account.svip = JsonUtil.getInt(object, "svip");
        }
        if (object.has("vip_end")) {
            account.vipEnd = JsonUtil.getInt(object, "vip_end");
        }
        if (object.has("read_vip_end")) {
            account.readVipEnd = JsonUtil.getInt(object, "read_vip_end");
        }
        if (object.has("money")) {
            account.money = JsonUtil.getInt(object, "money");
        }
        if (object.has("msg_count")) {
            account.msgCount = JsonUtil.getInt(object, "msg_count");
        }
        if (object.has("sign_days")) {
            account.signDays = JsonUtil.getInt(object, "sign_days");
        }
        if (object.has("sign_date")) {
            account.signDate = JsonUtil.getString(object, "sign_date");
        }
    }

    /**
     * Reads key and, only when that gives null or an empty string, fallbackKey; a null fallbackKey
     * skips the second read. For example, cover "" with h_url "a.jpg" yields "a.jpg".
     */
    private static String firstOf(JSONObject object, String key, String fallbackKey) {
        String value = JsonUtil.getString(object, key);
        if (TextUtils.isEmpty(value) && fallbackKey != null) {
            value = JsonUtil.getString(object, fallbackKey);
        }
        return value;
    }
}
