/*
 * Holds one analytics event, stored as a row of the "logs" table through ORMLite and uploaded by
 * EventPoster. The main constructor takes the event's codes and payload and stamps the remaining
 * fields from app state: fixed version strings, the sex preference, creation time, current uid,
 * channel and device id. Static factories build particular events with fixed pft and pfp codes,
 * passing a book id, keyword or ad value as did and JSON extras as ext2. toJson turns a row into
 * the object sent to the server, with null fields replaced.
 */
package com.pelsatra.reader.log;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.entity.SearchWord;
import com.pelsatra.reader.read.bean.Chapter;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.AppStateUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PreferenceUtil;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "logs")
public class ShelfEvents implements Serializable {
    /**
     * ORMLite assigns this on insert; EventPoster orders rows and deletes them by it, and toJson
     * leaves it out.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String pfp;
    @DatabaseField
    private String pft;
    /**
     * Per-event value chosen by the factory, such as a book id, search keyword or ad source; it is
     * separate from devId.
     */
    @DatabaseField
    private String did;
    @DatabaseField
    private String ext1;
    @DatabaseField
    private String ext2;
    @DatabaseField
    private String appver;
    @DatabaseField
    private String vercode;
    @DatabaseField
    private String appcode;
    @DatabaseField
    private String sex;
    /**
     * Set to the creation time, not the upload time, so an event keeps the time it happened even
     * when sent later.
     */
    @DatabaseField
    private String uploaddate;
    /**
     * Current uid at creation; EventPoster rewrites guest and login-failed rows before each
     * upload.
     */
    @DatabaseField
    private String uid;
    @DatabaseField
    private String cnid;
    /**
     * Stamped at creation and replaced with the current device id on each upload.
     */
    @DatabaseField
    private String devId;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads back from the database.
     */
    public ShelfEvents() {
    }

    /**
     * Sets did, ext1 and ext2 to empty strings.
     */
    public ShelfEvents(String pagefromtype, String pagefrompos) {

        this(pagefromtype, pagefrompos, "", "", "");
    }

    public ShelfEvents(String pagefromtype, String pagefrompos, String deviceid) {

        this(pagefromtype, pagefrompos, deviceid, "", "");
    }

    /**
     * The first argument goes into pft and the second into pfp. The fields set after the five
     * arguments do not depend on the arguments.
     */
    public ShelfEvents(String pagefromtype, String pagefrompos, String deviceid, String ext1, String ext2) {
        this.pft = pagefromtype;
        this.pfp = pagefrompos;
        this.did = deviceid;
        this.ext1 = ext1;
        this.ext2 = ext2;

        // The version values are fixed strings rather than read from the build.
        this.appver = "1.4.2";
        this.vercode = String.valueOf(142);
        this.appcode = String.valueOf(10);
        this.sex = String.valueOf(PreferenceUtil.getInstance().get("KEY_PREFER_SEX"));
        this.uploaddate = String.valueOf(TimeUtil.now());
        this.uid = String.valueOf(GlobalApp.getUserAccount().uid);
        this.cnid = ChannelUtil.getChannel();
        this.devId = AppStateUtil.getDeviceId();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPft() {
        return pft;
    }

    public void setPft(String pft) {
        this.pft = pft;
    }

    public String getPfp() {
        return pfp;
    }

    public void setPfp(String pfp) {
        this.pfp = pfp;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public String getVercode() {
        return vercode;
    }

    public void setVercode(String vercode) {
        this.vercode = vercode;
    }

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUploaddate() {
        return uploaddate;
    }

    public void setUploaddate(String uploaddate) {
        this.uploaddate = uploaddate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCnid() {
        return this.cnid;
    }

    public void setCnid(String cnid) {
        this.cnid = cnid;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * Every null field becomes an empty string except uploaddate, which falls back to the current
     * time.
     */
    public JSONObject toJson() {
        JSONObject json = JsonUtil.newObject();
        JsonUtil.put(json, "pft", this.pft == null ? "" : this.pft);
        JsonUtil.put(json, "pfp", this.pfp == null ? "" : this.pfp);
        JsonUtil.put(json, "did", this.did == null ? "" : this.did);
        JsonUtil.put(json, "ext1", this.ext1 == null ? "" : this.ext1);
        JsonUtil.put(json, "ext2", this.ext2 == null ? "" : this.ext2);
        JsonUtil.put(json, "appver", this.appver == null ? "" : this.appver);
        JsonUtil.put(json, "vercode", this.vercode == null ? "" : this.vercode);
        JsonUtil.put(json, "appcode", this.appcode == null ? "" : this.appcode);
        JsonUtil.put(json, "sex", this.sex == null ? "" : this.sex);
        JsonUtil.put(json, "uploaddate", this.uploaddate == null ? String.valueOf(TimeUtil.now()) : this.uploaddate);
        JsonUtil.put(json, "uid", this.uid == null ? "" : this.uid);
        JsonUtil.put(json, "cnid", this.cnid == null ? "" : this.cnid);
        JsonUtil.put(json, "devId", this.devId == null ? "" : this.devId);

        return json;
    }

    @Override
    @NonNull
    public String toString() {
        return "LogItem=" + this.toJson();
    }

    /**
     * Chooses a key name by book.from and writes book.recId under it; source 11 also sends
     * recGroupId as from_book_id. For example, from 2 with recId "abc" gives {"search_id":"abc"}.
     * Any other source gives an empty object, such as from 3 giving {}. Null ids become empty
     * strings, but book itself must not be null.
     */
    private static JSONObject buildBookExtras(Book book) {
        JSONObject json = JsonUtil.newObject();
        switch (book.from) {
            case 1: // 推荐
                JsonUtil.put(json, "rec_id", book.recId == null ? "" : book.recId);
                JsonUtil.put(json, "group_id", book.recGroupId == null ? "" : book.recGroupId);
                JsonUtil.put(json, "item_id", book.recItemId == null ? "" : book.recItemId);
                break;
            case 2: // 搜索
                JsonUtil.put(json, "search_id", book.recId == null ? "" : book.recId);
                break;
            case 6: // 推送
                JsonUtil.put(json, "push_id", book.recId == null ? "" : book.recId);
                break;
            case 7:
                JsonUtil.put(json, "topic_id", book.recId == null ? "" : book.recId);
                break;
            case 8: // 排行榜
                JsonUtil.put(json, "rank_id", book.recId == null ? "" : book.recId);
                break;
            case 9: // 分类
                JsonUtil.put(json, "sort_id", book.recId == null ? "" : book.recId);
                break;
            case 11:
                JsonUtil.put(json, "sort_id", book.recId == null ? "" : book.recId);
                JsonUtil.put(json, "from_book_id", book.recGroupId == null ? "" : book.recGroupId);
                break;
            default:
                break;
        }

        return json;
    }

    /**
     * 1001. 启动APP
     */
    public static ShelfEvents onOpenApp() {
        return new ShelfEvents("1001", "1-1");
    }

    /**
     * did holds the keyword argument, ext1 the SearchWord's own keyword, and ext2 a JSON object
     * with its type.
     */
    public static ShelfEvents onSearch(String keyword, SearchWord searchWord) {
        JSONObject ext2Json = JsonUtil.newObject();
        JsonUtil.put(ext2Json, "type", searchWord.type);
        return new ShelfEvents("1002", "2-2", keyword, searchWord.keyword, ext2Json.toString());
    }

    public static ShelfEvents onOpenBookDetail(Book book) {
        // did holds the book id, ext1 its source value and ext2 the source extras.
        return new ShelfEvents("1003", "1-3", String.valueOf(book.id), String.valueOf(book.from), buildBookExtras(book).toString());
    }

    /**
     * 1004. 阅读页翻页
     */
    public static ShelfEvents onFlipPage(Book book) {
        return new ShelfEvents("1004", "1-4", String.valueOf(book.id), String.valueOf(book.from), buildBookExtras(book).toString());
    }

    /**
     * 1004. 阅读时长上报
     */
    public static ShelfEvents bookReadTime(Book book, int time) {
        // Shares pft "1004" with page flips, so pfp "1-5" tells them apart; the reading time goes
        // into the extras as "period".
        JSONObject json = buildBookExtras(book);
        JsonUtil.put(json, "period", time);
        return new ShelfEvents("1004", "1-5", String.valueOf(book.id), String.valueOf(book.from), json.toString());
    }

    /**
     * 1004. 切换章节
     */
    public static ShelfEvents onFlipChapter(Book book, Chapter chapterInfo) {
        // Adds the chapter's id, sort and vip flag to the book extras.
        JSONObject json = buildBookExtras(book);
        JsonUtil.put(json, "cid", chapterInfo.id);
        JsonUtil.put(json, "sort", chapterInfo.sort);
        JsonUtil.put(json, "vip", chapterInfo.isVip);
        return new ShelfEvents("1004", "1-6", String.valueOf(book.id), String.valueOf(book.from), json.toString());
    }

    /**
     * Builds the same payload as onFlipChapter, but under pfp "2-6", so the two events differ only
     * in that code.
     */
    public static ShelfEvents onLeaveRead(Book book, Chapter chapterInfo) {
        JSONObject json = buildBookExtras(book);
        JsonUtil.put(json, "cid", chapterInfo.id);
        JsonUtil.put(json, "sort", chapterInfo.sort);
        JsonUtil.put(json, "vip", chapterInfo.isVip);
        return new ShelfEvents("1004", "2-6", String.valueOf(book.id), String.valueOf(book.from), json.toString());
    }

    /**
     * 1005. 收藏
     */
    public static ShelfEvents onAddBook2Shelf(Book book) {
        return new ShelfEvents("1005", "2-7", String.valueOf(book.id), String.valueOf(book.from), buildBookExtras(book).toString());
    }

    //---------------------------------------------------------阅读页广告统计---------------------------------------------------------

    /**
     * 阅读页底部广告
     */
    public static ShelfEvents readBottomBannerAd(String pfp, String did) {
        // The ad factories take pfp and did from the caller and leave ext1 and ext2 empty. The
        // reading-page ones all use pft "1004", so only the caller's pfp separates them.
        return new ShelfEvents("1004", pfp, did, "", "");
    }

    /**
     * 阅读页章头广告
     */
    public static ShelfEvents readChapterStartAd(String pfp, String did) {
        return new ShelfEvents("1004", pfp, did, "", "");
    }

    /**
     * 阅读页章尾广告
     */
    public static ShelfEvents readChapterEndAd(String pfp, String did) {
        return new ShelfEvents("1004", pfp, did, "", "");
    }

    /**
     * 阅读页插屏广告
     */
    public static ShelfEvents readChapterInsertAd(String pfp, String did) {
        return new ShelfEvents("1004", pfp, did, "", "");
    }

    /**
     * 书架内广告
     */
    public static ShelfEvents shelfInnerAD(String pfp, String did) {
        return new ShelfEvents("1005", pfp, did, "", "");
    }


    /**
     * 阅读激励广告位
     */
    public static ShelfEvents readRewardAD(String pfp, String did) {
        return new ShelfEvents("1004", pfp, did, "", "");
    }

    /**
     * 阅读激励广告位，第三个参数写入ext1
     */
    public static ShelfEvents readRewardAD(String pfp, String did, String adSourceType) {
        // Same as the two-argument form, except that adSourceType is stored in ext1.
        return new ShelfEvents("1004", pfp, did, adSourceType, "");
    }

    /**
     * 闪屏广告
     */
    public static ShelfEvents splashAd(String eventPoint, String adSource) {
        // eventPoint is stored in pfp and adSource in did.
        return new ShelfEvents("1001", eventPoint, adSource, "", "");
    }

    /**
     * app启动弹窗
     */
    public static ShelfEvents appLaunchDialog(String pfp, Recommend recommend) {
        // did joins the three recommend ids with commas; for example, "r1", "g2" and "i3" give
        // "r1,g2,i3".
        String did = recommend.rec_id + "," + recommend.rec_group_id + "," + recommend.rec_item_id;
        return new ShelfEvents("1001", pfp, did, "", "");
    }

    /**
     * True only for pft "1001" with pfp "1-11". No factory in this class builds that pair, and
     * EventPoster uploads such rows with the guest uid.
     */
    public boolean isLoginFailed() {
        return "1001".equals(pft) && "1-11".equals(pfp);
    }
}
