/*
 * Represents one analytics event, both as a row of the ORMLite "logs" table and as a JSON object.
 * The five-argument constructor stores the event fields and stamps app version, gender preference,
 * user ids, channel, device id and the current time from global state at the moment the event is
 * created. The static factories fix the pft/pfp pair for each kind of event, and book events pack
 * the book's source ids into ext2 as JSON text through buildBookExtras. toJson gives the readable
 * form with nulls turned into empty strings, and clone gives a copy with a fresh upload time.
 */
package com.pelsatra.reader.stat;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.entity.SearchWord;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.read.bean.Chapter;
import com.pelsatra.reader.util.AppStateUtil;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.TimeUtil;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "logs")
public class LogItem implements Serializable, Cloneable {

    //pfp：页面页位，pft：页面类型，did：页面元素ID，ext1、ext2：附带参数

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String pfp; //页面页位

    @DatabaseField
    private String pft; //页面类型

    @DatabaseField
    private String did; //页面元素ID

    @DatabaseField
    private String ext1;

    @DatabaseField
    private String ext2;

    /**
     * appver, vercode and appcode are set to constants in the constructor rather than read from
     * the installed package, so they change only when those literals are edited.
     */
    @DatabaseField
    private String appver;

    @DatabaseField
    private String vercode;

    @DatabaseField
    private String appcode;

    /**
     * Holds the string form of the stored preference value, taken when the event is built.
     */
    @DatabaseField
    private String sex;

    /**
     * Milliseconds from TimeUtil.now() as text, set at construction and reset by clone; toJson
     * substitutes the current time when it is null.
     */
    @DatabaseField
    private String uploaddate;

    @DatabaseField
    private String uid;

    /**
     * The five-argument constructor never leaves this null. It goes into the table row but is not
     * part of toJson.
     */
    @DatabaseField
    private String cuid;

    public String getCuid() {
        return cuid;
    }

    /**
     * Unlike the other setters this returns the item, so it can be chained onto a factory call.
     */
    public LogItem setCuid(String cuid) {
        this.cuid = cuid;
        return this;
    }

    @DatabaseField
    private String cnid;

    @DatabaseField
    private String devId;


    /**
     * ORMLite needs a no-argument constructor to rebuild rows read from the table. Every field
     * stays null here, so nothing is stamped from global state.
     */
    public LogItem() {
    }

    /**
     * The argument order is pft then pfp, the reverse of the field declarations; onOpenApp passes
     * "1001" as pft and "1-1" as pfp.
     */
    public LogItem(String pft, String pfp) {
        this(pft, pfp, "", "", "");
    }

    public LogItem(String pft, String pfp, String did) {
        this(pft, pfp, did, "", "");
    }

    /**
     * All context fields are read here and not at upload, so a row keeps the account, channel and
     * gender that were current when the event happened.
     */
    public LogItem(String pft, String pfp, String did, String ext1, String ext2) {
        this.pfp = pfp;
        this.pft = pft;
        this.did = did;
        this.ext1 = ext1;
        this.ext2 = ext2;

        appver = "1.6.2";
        vercode = String.valueOf(162);
        appcode = String.valueOf(10);
        sex = String.valueOf(PreferenceUtil.getInstance().get("KEY_PREFER_SEX"));
        uploaddate = String.valueOf(TimeUtil.now());
        // The user id comes from GlobalApp's account, while cuid below is read from the
        // UserAccount singleton.
        uid = String.valueOf(GlobalApp.getUserAccount().uid);


        cuid = TextUtils.isEmpty(UserAccount.getInstance().cuid) ? "" : UserAccount.getInstance().cuid;
        cnid = ChannelUtil.getChannel(); //cnid: 渠道号
        devId = AppStateUtil.getDeviceId();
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
        return cnid;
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
     * The generated id and cuid are left out. Every other null becomes "", except uploaddate,
     * which falls back to the current time.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = JsonUtil.newObject();
        JsonUtil.put(jsonObject, "pft", pft == null ? "" : pft); //页面类型
        JsonUtil.put(jsonObject, "pfp", pfp == null ? "" : pfp); // 页面页位
        JsonUtil.put(jsonObject, "did", did == null ? "" : did); // 页面元素 id
        JsonUtil.put(jsonObject, "ext1", ext1 == null ? "" : ext1);
        JsonUtil.put(jsonObject, "ext2", ext2 == null ? "" : ext2);
        JsonUtil.put(jsonObject, "appver", appver == null ? "" : appver);
        JsonUtil.put(jsonObject, "vercode", vercode == null ? "" : vercode);
        JsonUtil.put(jsonObject, "appcode", appcode == null ? "" : appcode);
        JsonUtil.put(jsonObject, "sex", sex == null ? "" : sex);
        JsonUtil.put(jsonObject, "uploaddate", uploaddate == null ? String.valueOf(TimeUtil.now()) : uploaddate); // 上传时间
        JsonUtil.put(jsonObject, "uid", uid == null ? "" : uid);
        JsonUtil.put(jsonObject, "cnid", cnid == null ? "" : cnid);
        JsonUtil.put(jsonObject, "devId", devId == null ? "" : devId);
        return jsonObject;
    }

    @Override
    @NonNull
    public String toString() {
        return "LogItem=" + toJson();
    }

    /**
     * book.from selects the key under which recId is written. For example, from 2 with recId "s9"
     * gives search_id "s9". From 1 also adds group_id and item_id. 9 and 11 both use sort_id, and
     * 11 adds from_book_id taken from recGroupId. Any other value gives an empty object.
     */
    private static JSONObject buildBookExtras(Book book) {
        JSONObject extra = JsonUtil.newObject();
        // extra ids depend on where the book was opened from
        switch (book.from) {
            case 1: {
                JsonUtil.put(extra, "rec_id", book.recId == null ? "" : book.recId);
                JsonUtil.put(extra, "group_id", book.recGroupId == null ? "" : book.recGroupId);
                JsonUtil.put(extra, "item_id", book.recItemId == null ? "" : book.recItemId);
                break;
            }
            case 2: {
                JsonUtil.put(extra, "search_id", book.recId == null ? "" : book.recId);
                break;
            }
            case 6: {
                JsonUtil.put(extra, "push_id", book.recId == null ? "" : book.recId);
                break;
            }
            case 7: {
                JsonUtil.put(extra, "topic_id", book.recId == null ? "" : book.recId);
                break;
            }
            case 8: {
                JsonUtil.put(extra, "rank_id", book.recId == null ? "" : book.recId);
                break;
            }
            case 9: {
                JsonUtil.put(extra, "sort_id", book.recId == null ? "" : book.recId);
                break;
            }
            case 11: {
                JsonUtil.put(extra, "sort_id", book.recId == null ? "" : book.recId);
                JsonUtil.put(extra, "from_book_id", book.recGroupId == null ? "" : book.recGroupId);
                break;
            }
            default:
        }
        return extra;
    }

    public static LogItem onOpenApp() {
        return new LogItem("1001", "1-1");
    }

    /**
     * The keyword goes into ext1, and the search type is wrapped in a JSON object in ext2.
     */
    public static LogItem onSearch(String did, SearchWord searchWord) {
        JSONObject extras = JsonUtil.newObject();
        JsonUtil.put(extras, "type", searchWord.type);
        return new LogItem("1002", "2-2", did, searchWord.keyword, extras.toString());
    }

    /**
     * Book events share one layout: did is the book id, ext1 is the source number as text, and
     * ext2 is the buildBookExtras JSON.
     */
    public static LogItem onOpenBookDetail(Book book) {
        return new LogItem("1003", "1-3", String.valueOf(book.id),
                String.valueOf(book.from), buildBookExtras(book).toString());
    }

    /**
     * Shares pft "1004" with the other reading events; only pfp "1-4" marks it as a page flip.
     */
    public static LogItem onFlipPage(Book book) {
        return new LogItem("1004", "1-4", String.valueOf(book.id),
                String.valueOf(book.from), buildBookExtras(book).toString());
    }

    /**
     * The reading duration is added to the source extras. A book with from 8 and recId "r3" read
     * for 120 gives an ext2 holding rank_id "r3" and period 120.
     */
    public static LogItem bookReadTime(Book book, int duration) {
        JSONObject extra = buildBookExtras(book);
        JsonUtil.put(extra, "period", duration);
        return new LogItem("1004", "1-5", String.valueOf(book.id),
                String.valueOf(book.from), extra.toString());
    }

    /**
     * Adds the chapter's id, sort and vip flag to the book extras.
     */
    public static LogItem onFlipChapter(Book book, Chapter chapter) {
        JSONObject extra = buildBookExtras(book);
        JsonUtil.put(extra, "cid", chapter.id);
        JsonUtil.put(extra, "sort", chapter.sort);
        JsonUtil.put(extra, "vip", chapter.isVip);
        return new LogItem("1004", "1-6", String.valueOf(book.id),
                String.valueOf(book.from), extra.toString());
    }

    /**
     * Carries the same payload as onFlipChapter; only pfp "2-6" tells the two events apart.
     */
    public static LogItem onLeaveRead(Book book, Chapter chapter) {
        JSONObject extra = buildBookExtras(book);
        JsonUtil.put(extra, "cid", chapter.id);
        JsonUtil.put(extra, "sort", chapter.sort);
        JsonUtil.put(extra, "vip", chapter.isVip);
        return new LogItem("1004", "2-6", String.valueOf(book.id),
                String.valueOf(book.from), extra.toString());
    }

    public static LogItem onAddBook2Shelf(Book book) {
        return new LogItem("1005", "2-7", String.valueOf(book.id),
                String.valueOf(book.from), buildBookExtras(book).toString());
    }


    /**
     * ext1 and ext2 stay empty.
     */
    public static LogItem readBottomBannerAd(String pfp, String did) {
        // The ad factories take pfp and did from the caller and only choose pft. The
        // reading-screen variants use "1004", like the book reading events.
        return new LogItem("1004", pfp, did, "", "");
    }

    public static LogItem readChapterStartAd(String pfp, String did) {
        return new LogItem("1004", pfp, did, "", "");
    }

    public static LogItem readChapterEndAd(String pfp, String did) {
        return new LogItem("1004", pfp, did, "", "");
    }


    public static LogItem readChapterInsertAd(String pfp, String did) {
        return new LogItem("1004", pfp, did, "", "");
    }

    public static LogItem readChapterCutAd(String pfp, String did) {
        return new LogItem("1004", pfp, did, "", "");
    }

    public static LogItem shelfInnerAD(String pfp, String did) {
        return new LogItem("1005", pfp, did, "", "");
    }

    public static LogItem readRewardAD(String pfp, String did) {
        return new LogItem("1004", pfp, did, "", "");
    }

    /**
     * Puts the ad source in ext1; the two-argument overload leaves it empty.
     */
    public static LogItem readRewardAD(String pfp, String did, String adSource) {
        return new LogItem("1004", pfp, did, adSource, "");
    }

    public static LogItem splashAd(String pfp, String did) {
        return new LogItem("1001", pfp, did, "", "");
    }


    /**
     * did joins the three recommendation ids with commas, so ids 5, 2 and 9 give "5,2,9".
     */
    public static LogItem appLaunchDialog(String pfp, Recommend recommend) {
        String did = String.valueOf(recommend.rec_id) + "," +
                String.valueOf(recommend.rec_group_id) + "," +
                String.valueOf(recommend.rec_item_id);

        return new LogItem("1001", pfp, did, "", "");
    }

    /**
     * True only for pft "1001" with pfp "1-11". LogService uses this to send such rows with the
     * guest uid "0".
     */
    public boolean isLoginFailed() {
        return "1001".equals(pft) && "1-11".equals(pfp);
    }

    /**
     * Object.clone gives a shallow copy that shares the immutable String fields, and the copy then
     * gets a new upload time.
     */
    @Override
    public LogItem clone() {
        try {
            LogItem logItem = (LogItem) super.clone();
            logItem.uploaddate = String.valueOf(TimeUtil.now()); // 上传时间
            return logItem;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }
}
