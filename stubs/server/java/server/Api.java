/*
 * Maps request paths to handlers that read and change the shared in-memory Store, and wraps each
 * handler's result in the JSON envelope the app expects. handle() checks a request in a fixed
 * order: generated placeholder images first, then image uploads, then log posts to "/" or "/log",
 * then the route table, and finally the HTML pages in web(). Each routed request gets a new Call,
 * which finds the session from the token parameter and works out the account to act for. A handler
 * either returns the ResultData value or throws a Refusal, which becomes a non-SN000 ServerNo.
 * Handlers that read or change shelves, history, push flags or feedback hold the store's lock
 * while they do it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import static server.Server.obj;

/**
 * The table of routes and their handlers. Every JSON answer is
 * {@code {"ServerNo": code, "ResultData": ...}}; "SN000" is success, "SN403" a missing or stale
 * sign-in (the app then asks for a new login), "SN412" an account already bound elsewhere.
 * Inside ResultData, {@code status} 1 means done, anything else comes with a {@code msg}.
 */
class Api {
    /** An answer other than SN000. */
    static class Refusal extends Exception {
        /**
         * The ServerNo sent in place of SN000; handle pairs it with ResultData {status 0, msg}, so
         * the app sees both the code and the text to show.
         */
        final String code;
        final String msg;

        Refusal(String code, String msg) {
            super(code + " " + msg);
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * What a route runs: the value it returns becomes ResultData under SN000. That is usually a
     * JsonObject, but download returns a bare JsonArray. Throwing a Refusal chooses another
     * ServerNo.
     */
    interface Handler {
        Object run(Call c) throws Refusal;
    }

    /**
     * What the HTTP side sends back: the status code, the Content-Type value and the raw body
     * bytes. json, web, notFound and the image branches of handle build these.
     */
    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One call being answered: the request, its session (if any) and the account it acts for. */
    class Call {
        final Server.Req req;
        final Store.Session session;

        /**
         * The session is looked up once, from the token parameter, and may be null. When it is
         * null, user() falls back to the uid and deviceid parameters, and cloud() refuses with
         * SN403.
         */
        Call(Server.Req req) {
            this.req = req;
            this.session = store.session(req.str("token"));
        }

        String str(String name) {
            return req.str(name);
        }

        int num(String name, int def) {
            return req.num(name, def);
        }

        /** The account of the signed-in session, else the device account named by uid / deviceid. */
        Store.User user() {
            // A signed-in session always acts for its owner, whatever uid the request also sends.
            if (session != null) {
                return session.owner();
            }
            // Without a session, the uid parameter is tried first, then the deviceid. If neither
            // names an account, the shared "anonymous" device account is used, so routes built on
            // user() always get some account. Example: no token, a uid the store does not know and
            // an empty deviceid give the anonymous account.
            Store.User u = store.user(num("uid", 0));
            if (u == null && !str("deviceid").isEmpty()) {
                u = store.deviceUser(str("deviceid"), 0);
            }
            return u != null ? u : store.deviceUser("anonymous", 0);
        }

        /** The cloud account (mobile / WeChat login) of the session, for the calls only a signed-in account makes. */
        Store.User cloud() throws Refusal {
            // deviceLogin opens sessions with no cloud account, so a device token alone is not
            // enough for the routes that call this.
            if (session == null || session.cloud == null) {
                throw new Refusal("SN403", "登录已失效，请重新登录");
            }
            return session.cloud;
        }
    }

    /**
     * Paths are matched exactly, with no prefix matching; the insertion order only affects
     * iteration.
     */
    private final Store store;
    /**
     * Put in front of every absolute URL built here: covers, avatars, backgrounds, feed images,
     * message and recommendation index values, and the Alipay notify URL.
     */
    private final String host;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Log items received on the log host. */
    final List<JsonElement> logs = new ArrayList<>();

    /**
     * Registers every route. A path registered twice keeps only its last handler, because Map.put
     * replaces the earlier one.
     */
    Api(Store store, String host) {
        this.store = store;
        this.host = host;

        // account
        routes.put("/index/login_v0140/device_login", this::deviceLogin);
        // This route builds on user(), so it answers even without sign-in, falling back to the
        // device or anonymous account.
        routes.put("/index/user_v0200/index", c -> profile(c.user()));
        // the mine tab asks this on every resume: a device not signed in (no cuid) is told so and keeps its signed-out look
        routes.put("/cloud/users/index", c -> c.str("cuid").isEmpty() ? no("未登录") : profile(c.cloud()));
        // money is sent here as it is stored, while finance() turns it into a string.
        routes.put("/index/user_v0200/finance", c -> ok("money", c.user().money));
        routes.put("/cloud/common/send_sms", this::sendSms);
        routes.put("/cloud/login/mobile_login", this::mobileLogin);
        routes.put("/cloud/login/wx_login", this::wxLogin);
        routes.put("/cloud/users/bind_wx", this::bindWx);
        routes.put("/cloud/users/bind_mobile", this::bindMobile);
        routes.put("/cloud/users/logout", this::logout);
        routes.put("/cloud/users/modify_user", this::modifyUser);
        routes.put("/cloud/common/check_login", this::checkLogin);
        // The /index and /cloud variants share one handler. The /index one acts on user(); the
        // /cloud one needs a signed-in cloud account and otherwise ends in SN403.
        routes.put("/index/user/prefer_sex", c -> preferSex(c, c.user()));
        routes.put("/cloud/users/prefer_sex", c -> preferSex(c, c.cloud()));
        // shelf and history
        routes.put("/index/shelf/synchronize", c -> synchronize(c, c.user()));
        routes.put("/cloud/shelf/synchronize", c -> synchronize(c, c.cloud()));
        routes.put("/index/shelf/shelfupdate", c -> shelfUpdate(c, c.user()));
        routes.put("/cloud/shelf/shelfupdate", c -> shelfUpdate(c, c.cloud()));
        routes.put("/index/shelf/book_update", this::bookUpdate);
        routes.put("/index/user/user_history", this::history);
        routes.put("/index/user/add_history", this::addHistory);
        routes.put("/index/user/delete_read_history", this::deleteHistory);
        routes.put("/index/recommend_v0200/shelf_first", this::shelfFirst);
        // The banner is expanded by section() like any store section, so its items go through
        // recommend().
        routes.put("/index/recommend_v0200/shelf_banner", c -> ok("recommend_data", section(store.storeData.getAsJsonObject("shelf_banner"))));
        // books and chapters
        routes.put("/index/work/info", this::workInfo);
        // book(c) refuses an unknown wid with SN404 before update_time is read.
        routes.put("/index/work/app_update_work", c -> ok("update_time", book(c).get("update_time").getAsInt()));
        // The address is served by the /img/ branch of handle. For example, parent_sort_id 3 gives
        // host + "/img/bg/3.png", a 120×80 placeholder. A missing parent_sort_id gives
        // ".../bg/0.png".
        routes.put("/index/work/work_info_bg", c -> ok("bg", host + "/img/bg/" + c.num("parent_sort_id", 0) + ".png"));
        routes.put("/index/work/chapter_list", this::directory);
        routes.put("/index/consume/pay_single_cont", this::chapterContent);
        routes.put("/index/consume/pay_download", this::download);
        // Both recommendation routes use similar(); they differ only in the section title.
        routes.put("/index/recommend_v0200/end", c -> ok("sort_rec", similar(c, "为您推荐相似好书")));
        routes.put("/index/recommend_v0200/detail", c -> ok("sort_rec", similar(c, "看过这本书的人还在看")));
        routes.put("/index/recommend/book_popup", this::bookPopup);
        // The launch pop-up item is expanded with 601 as its section id; config is passed through
        // from the data untouched.
        routes.put("/index/recommend_v0200/launch_pop", c -> ok("rec", recommend(store.storeData.getAsJsonObject("launch_pop").getAsJsonObject("rec"), 601),
                "config", store.storeData.getAsJsonObject("launch_pop").get("config")));
        routes.put("/index/system/feed_back", this::chapterFeedback);
        // store, finder, ranks, categories, search
        routes.put("/index/bookstore_v0130/index", this::storePage);
        routes.put("/index/bookstore/project_index", this::topic);
        routes.put("/index/bookstore/book_list", this::bookList);
        routes.put("/index/bookstore/topic_list", this::topicList);
        routes.put("/index/infomation/list", this::feed);
        routes.put("/index/rank/rank_list", this::rankList);
        routes.put("/index/rank_v0130/library", this::categories);
        routes.put("/index/rank_v0130/sort_list", this::categoryBooks);
        routes.put("/index/search/hot", this::hotWords);
        routes.put("/index/search/link", this::searchLinks);
        routes.put("/index/search/index", this::search);
        routes.put("/index/recommend/more", this::moreOfSection);
        // messages, reminders, ads, version
        routes.put("/index/user/system_msg", this::messages);
        routes.put("/index/user/push_list", this::pushList);
        routes.put("/index/user/push_update", this::pushUpdate);
        // The ad interval and list are copied from the data as they are.
        routes.put("/index/ad_v0140/adlist", c -> ok("request_interval", store.ads.get("request_interval"), "adlist", store.ads.get("adlist")));
        routes.put("/index/system_v1100/version_param", this::version);
        // members, ad-free, coins: plans and orders (orders stay unpaid)
        routes.put("/cloud/order/get_month_end", this::monthEnd);
        routes.put("/cloud/order/pay_monthly", this::vipPlans);
        routes.put("/index/order_v0200/pay_monthly", c -> ok("rule_data", store.plans.get("noad")));
        // The coin balance is sent as a string here, while /index/user_v0200/finance sends the
        // stored value unchanged.
        routes.put("/cloud/order/recharge", c -> ok("rule_data", store.plans.get("coin"), "finance", obj("money", String.valueOf(c.user().money))));
        // Every payment route acts on user(), so even the /cloud ones work without sign-in. The
        // cloud wxpay/alipay routes buy coins, the cloud monthpay routes buy vip, and the /index
        // monthpay routes buy ad-free days.
        routes.put("/cloud/recharge/wxpay", c -> wxOrder(c, c.user(), "coin"));
        routes.put("/cloud/recharge/alipay_android", c -> aliOrder(c, c.user(), "coin"));
        routes.put("/cloud/recharge/wx_monthpay", c -> wxOrder(c, c.user(), "vip"));
        routes.put("/cloud/recharge/ali_monthpay", c -> aliOrder(c, c.user(), "vip"));
        routes.put("/index/recharge/wx_monthpay", c -> wxOrder(c, c.user(), "noad"));
        routes.put("/index/recharge/ali_monthpay", c -> aliOrder(c, c.user(), "noad"));
        // Unlike the payment routes, the order history needs a signed-in cloud account.
        routes.put("/cloud/recharge/charge_month_record", this::orderRecords);
    }

    Reply handle(Server.Req req) {
        String path = req.path;
        // Images are generated, not stored. A path under /img/cover/ gives a 60×80 PNG and any
        // other /img/ path a 120×80 one. Because the colour comes from the path, the same address
        // always looks the same.
        if (path.startsWith("/img/")) {
            return new Reply(200, "image/png", Server.png(path.startsWith("/img/cover/") ? 60 : 120, 80, colour(path)));
        }
        if (path.startsWith("/upload/")) {
            // the app's image upload: PUT of the bytes, then served back at the same address
            if ("PUT".equals(req.method)) {
                store.uploads.put(path, req.body);
                return json(envelope("SN000", obj("status", 1)));
            }
            byte[] image = store.uploads.get(path);
            return image == null ? notFound() : new Reply(200, "image/jpeg", image);
        }
        if ("/".equals(path) || "/log".equals(path)) {
            // Items are added while holding the list's own lock, because several requests may post
            // logs at once.
            synchronized (logs) {
                for (JsonElement e : req.array("logs")) {
                    logs.add(e);
                }
            }
            return json(envelope("SN000", obj("status", 1)));
        }
        // A path that is not in the table is not refused here; it falls through to the HTML pages,
        // which answer 404 for anything they do not know either.
        Handler handler = routes.get(path);
        if (handler == null) {
            return web(req);
        }
        try {
            // Only Refusal is turned into an envelope. Any other exception from a handler leaves
            // handle.
            Object result = handler.run(new Call(req));
            return json(envelope("SN000", result));
        } catch (Refusal r) {
            // A refusal keeps HTTP 200. The failure shows only in ServerNo and in ResultData
            // status 0 with msg.
            return json(envelope(r.code, obj("status", 0, "msg", r.msg)));
        }
    }

    private static JsonObject envelope(String code, Object resultData) {
        return obj("ServerNo", code, "ResultData", resultData);
    }

    /**
     * Every JSON answer goes out with HTTP 200, refusals included; the app reads the outcome from
     * ServerNo.
     */
    private Reply json(JsonObject body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {@code status: 1} plus the given fields. */
    private static JsonObject ok(Object... kv) {
        // status 1 is put first, then each given field is copied over it, so a "status" among the
        // fields wins. For example, ok("status", 2, "timestamp", 5) gives
        // {"status":2,"timestamp":5}.
        JsonObject o = obj(kv);
        JsonObject r = obj("status", 1);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            r.add(e.getKey(), e.getValue());
        }
        return r;
    }

    /** {@code status: 0} with a message for the user (the call reached the server but was refused). */
    private static JsonObject no(String msg) {
        // Unlike a Refusal, this goes out under SN000, so the app treats it as a normal answer
        // with status 0.
        return obj("status", 0, "msg", msg);
    }

    // ---------------------------------------------------------------------------------------------
    // Account

    private Object deviceLogin(Call c) {
        // An empty deviceid falls back to the device_old parameter.
        String deviceId = c.str("deviceid");
        Store.User user = store.deviceLogin(deviceId.isEmpty() ? c.str("device_old") : deviceId, c.num("uid", 0));
        // is_newuser is 1 only when the account's login count is exactly 1.
        boolean fresh = user.logins == 1;
        // The session has no cloud account, so its token passes user() but not cloud().
        Store.Session s = store.newSession(user, null);
        // register is 1 when the account returned differs from the uid sent. For example, uid 0
        // sent and uid 15 returned gives register 1.
        return ok("uid", user.uid, "token", s.token, "token_time", s.tokenTime,
                "is_visitor", user.isVisitor, "is_newuser", fresh ? 1 : 0, "register", c.num("uid", 0) == user.uid ? 0 : 1, "freeday", user.freeDays);
    }

    /** The profile as users/index answers it (device or cloud account). */
    private JsonObject profile(Store.User u) {
        // An account without its own avatar gets a generated placeholder at /img/avatar/<uid>.png.
        String avatar = u.avatar.isEmpty() ? host + "/img/avatar/" + u.uid + ".png" : u.avatar;
        // vip and svip are both 0 unless the membership is current. A current membership at level
        // 1 sets vip, and one at level 2 sets svip; other levels set neither.
        boolean vip = u.isVip();
        // msg_count is the size of the shared message list, so every account gets the same number.
        return ok("uid", u.uid, "cuid", u.cuid, "nickname", u.nickname, "avatar", avatar, "avatar_url", avatar,
                "sex", String.valueOf(u.sex), "prefer_sex", String.valueOf(u.preferSex),
                "vip", vip && u.memberLevel == 1 ? 1 : 0, "svip", vip && u.memberLevel == 2 ? 1 : 0,
                "vip_end", u.vipEnd, "read_vip_end", u.readVipEnd, "money", u.money, "msg_count", store.messages.size(),
                "sign_days", u.signDays, "sign_date", u.signDate,
                "base", obj("nickname", u.nickname, "avatar_url", avatar, "bind_wx", u.bindWx ? 1 : 0,
                        "bind_mobile", u.mobile.isEmpty() ? 0 : 1, "wx_name", u.wxName, "mobile", u.mobile,
                        "sex", String.valueOf(u.sex), "prefer_sex", String.valueOf(u.preferSex)),
                "finance", finance(u));
    }

    /**
     * Without a current membership, member_level, day_end and month_end are "0", but vip_end still
     * carries the stored value.
     */
    private JsonObject finance(Store.User u) {
        boolean vip = u.isVip();
        String end = vip ? String.valueOf(u.vipEnd) : "0";
        return obj("money", String.valueOf(u.money), "member_level", vip ? String.valueOf(u.memberLevel) : "0",
                "avatar_url", u.avatar.isEmpty() ? host + "/img/avatar/" + u.uid + ".png" : u.avatar, "nickname", u.nickname,
                "day_end", end, "month_end", end, "vip_end", u.vipEnd);
    }

    /** A wrong mobile number (here) or SMS code (login, binding) is refused with SN401, whose msg the screens show. */
    private Object sendSms(Call c) throws Refusal {
        // The number must be 1 followed by ten more digits after trimming. "13812345678" passes,
        // while "+8613812345678" is refused.
        String mobile = c.str("mobile").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal("SN401", "请输入正确的手机号");
        }
        // The code is only printed to the server console; nothing is sent to the phone.
        String code = store.newSmsCode(mobile);
        System.out.println("[stub server] SMS to " + mobile + ": 验证码 " + code);
        return ok();
    }

    /**
     * Both sides are trimmed. A number with no code issued never matches, and a failed try leaves
     * the code in place.
     */
    private boolean codeMatches(Call c) {
        String expected = store.smsCodes.get(c.str("mobile").trim());
        return expected != null && expected.equals(c.str("verify").trim());
    }

    /**
     * With a session, its device account is used even if uid or deviceid name another one.
     */
    private Store.User deviceOf(Call c) {
        return c.session != null ? c.session.device : c.user();
    }

    private Object mobileLogin(Call c) throws Refusal {
        if (!codeMatches(c)) {
            throw new Refusal("SN401", "验证码错误");
        }
        // The code is removed only after it matches, so one code gives one login.
        store.smsCodes.remove(c.str("mobile").trim());
        Store.User cloud = store.cloudUser(c.str("mobile").trim(), "");
        return cloudSession(c, cloud);
    }

    /**
     * Only the presence of openid and access_token is checked. A missing one is answered with
     * status 0 under SN000, not with a Refusal.
     */
    private Object wxLogin(Call c) {
        String openid = c.str("openid");
        if (openid.isEmpty() || c.str("access_token").isEmpty()) {
            return no("微信授权失败");
        }
        return cloudSession(c, store.cloudUser("", openid));
    }

    private Object cloudSession(Call c, Store.User cloud) {
        // The device is read from the current session before that session is ended, so the new
        // session stays tied to the same device account.
        Store.User device = deviceOf(c);
        if (c.session != null) {
            store.endSession(c.session);
        }
        Store.Session s = store.newSession(device, cloud);
        return ok("cuid", cloud.cuid, "token", s.token, "token_time", s.tokenTime);
    }

    private Object bindWx(Call c) throws Refusal {
        Store.User me = c.cloud();
        Store.User other = store.findCloud("", c.str("openid"));
        // Binding the openid the account already holds again is accepted; only another account's
        // holding it is refused.
        if (other != null && other != me) {
            throw new Refusal("SN412", "该微信已绑定其他账号");
        }
        me.openid = c.str("openid");
        me.bindWx = true;
        // The WeChat display name is made from the account's cuid, not taken from WeChat.
        me.wxName = "微信用户" + me.cuid;
        return ok();
    }

    private Object bindMobile(Call c) throws Refusal {
        // Sign-in is checked first, then the SMS code, then whether another account holds the
        // number. The code is consumed only once all three pass.
        Store.User me = c.cloud();
        if (!codeMatches(c)) {
            throw new Refusal("SN401", "验证码错误");
        }
        String mobile = c.str("mobile").trim();
        Store.User other = store.findCloud(mobile, "");
        if (other != null && other != me) {
            throw new Refusal("SN412", "该手机号已绑定其他账号");
        }
        store.smsCodes.remove(mobile);
        me.mobile = mobile;
        return ok();
    }

    /** A device that believes it is signed in (sends a cuid) whose session is gone or holds another account: SN403. */
    private Object checkLogin(Call c) throws Refusal {
        String cuid = c.str("cuid");
        // A request without a cuid always passes. One with a cuid passes only if the session's
        // cloud account has that cuid; for example, cuid "12" against a session holding account 13
        // gives SN403.
        if (!cuid.isEmpty() && (c.session == null || c.session.cloud == null || !cuid.equals(c.session.cloud.cuid))) {
            throw new Refusal("SN403", "您的账号已在其他设备登录");
        }
        return ok();
    }

    private Object logout(Call c) throws Refusal {
        // Called only for its SN403 check, so a device-only or missing session is refused before
        // anything is ended.
        c.cloud();
        store.endSession(c.session);
        return ok();
    }

    private Object modifyUser(Call c) throws Refusal {
        Store.User me = c.cloud();
        // A missing or blank nickname leaves the current one.
        if (c.req.has("nickname") && !c.str("nickname").trim().isEmpty()) {
            me.nickname = c.str("nickname").trim();
        }
        if (!c.str("avatar").isEmpty()) {
            String avatar = c.str("avatar");
            // A relative avatar path is joined to host after its leading slashes are stripped, so
            // "/upload/a.jpg" and "upload/a.jpg" both become host + "/upload/a.jpg". Anything
            // starting with "http" is kept as sent.
            me.avatar = avatar.startsWith("http") ? avatar : host + "/" + avatar.replaceAll("^/+", "");
        }
        return ok("base", obj("avatar_url", me.avatar, "nickname", me.nickname));
    }

    private Object preferSex(Call c, Store.User u) {
        // Only 1 and 2 are accepted. A missing parameter reads as 0 and gets status 0.
        int sex = c.num("prefer_sex", 0);
        if (sex != 1 && sex != 2) {
            return no("请选择阅读偏好");
        }
        u.preferSex = sex;
        return ok("prefer_sex", sex);
    }

    // ---------------------------------------------------------------------------------------------
    // Shelf and history

    private JsonObject book(Call c) throws Refusal {
        // A missing wid reads as 0, so it is refused like any unknown id unless the data holds a
        // book with id 0.
        JsonObject b = store.bookById.get(c.num("wid", 0));
        if (b == null) {
            throw new Refusal("SN404", "书籍不存在");
        }
        return b;
    }

    private Object synchronize(Call c, Store.User u) {
        synchronized (store) {
            // Each item either replaces the stored entry for its wid or removes it when deleteflag
            // is 1. Items for books the store does not know, or without a wid, are skipped.
            for (JsonElement e : c.req.array("bookshelf")) {
                JsonObject item = e.getAsJsonObject();
                int wid = item.has("wid") ? item.get("wid").getAsInt() : 0;
                if (!store.bookById.containsKey(wid)) {
                    continue;
                }
                if (item.has("deleteflag") && item.get("deleteflag").getAsInt() == 1) {
                    u.shelf.remove(wid);
                } else {
                    u.shelf.put(wid, item);
                }
            }
            // The stamp always moves forward, even within the same tick of now(). For example, a
            // stored 1000 with now() at 1000 gives 1001, so a later shelfupdate with timestamp
            // 1000 still sees the change.
            u.shelfTime = Math.max(Store.now(), u.shelfTime + 1);
            return ok("timestamp", u.shelfTime);
        }
    }

    private Object shelfUpdate(Call c, Store.User u) {
        synchronized (store) {
            int since = c.num("timestamp", 0);
            if (u.shelfTime == 0) {
                // Never pushed: a device that has a shelf keeps and pushes it, a fresh one starts empty.
                return since > 0 ? ok("status", 2, "timestamp", since) : obj("status", 0, "timestamp", 0, "bookshelf", new JsonArray());
            }
            // status 2 means the device's copy is current. Any timestamp at or past the stored one
            // gets it.
            if (since >= u.shelfTime) {
                return obj("status", 2, "timestamp", u.shelfTime);
            }
            JsonArray list = new JsonArray();
            for (JsonObject item : u.shelf.values()) {
                // The book fields come from the store, while the reading position fields come from
                // the client's last synchronized item.
                JsonObject b = store.bookById.get(item.get("wid").getAsInt());
                list.add(obj("wid", b.get("id"), "h_url", cover(b), "title", b.get("title"), "author", b.get("author"),
                        "chapterCounts", chapterCount(b), "lastchapter", item.get("lastchapter"), "sort", item.get("sort"),
                        "lastchapterpos", item.get("lastchapterpos"), "readtime", item.get("readtime"), "status", b.get("isfinish")));
            }
            return obj("status", 1, "timestamp", u.shelfTime, "bookshelf", list);
        }
    }

    private Object bookUpdate(Call c) {
        JsonArray list = new JsonArray();
        // Ids are separated by one or more '#'. Non-numeric and unknown ids are skipped, so
        // "12##15#x" lists books 12 and 15.
        for (String id : c.str("books").split("#+")) {
            JsonObject b = id.trim().matches("\\d+") ? store.bookById.get(Integer.parseInt(id.trim())) : null;
            if (b != null) {
                list.add(obj("wid", b.get("id"), "h_url", cover(b), "title", b.get("title"), "author", b.get("author"),
                        "update_time", b.get("update_time"), "counts", chapterCount(b)));
            }
        }
        return ok("booklist", list);
    }

    private Object history(Call c) {
        Store.User u = c.user();
        // page and size are at least 1. For example, page 2 with size 20 returns entries 20 to 39
        // of the newest-first list.
        int page = Math.max(1, c.num("page", 1));
        int size = Math.max(1, c.num("size", 20));
        synchronized (store) {
            List<JsonObject> all = new ArrayList<>(u.history.values());
            // Most recently read first.
            all.sort((a, b) -> b.get("readtime").getAsInt() - a.get("readtime").getAsInt());
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
                JsonObject h = all.get(i);
                JsonObject b = store.bookById.get(h.get("wid").getAsInt());
                list.add(obj("wid", b.get("id"), "title", b.get("title"), "h_url", cover(b), "author", b.get("author"),
                        "description", b.get("desc"), "sort", b.get("sort"), "word_total", wordCount(b), "counts", chapterCount(b),
                        "cid", h.get("cid"), "order", h.get("order"), "readtime", h.get("readtime"), "is_finish", b.get("isfinish")));
            }
            return ok("nums", all.size(), "booklist", list);
        }
    }

    /** The reader's position in a book ({wid, cid, order (1-based), pos, readtime}). */
    private Object addHistory(Call c) throws Refusal {
        JsonObject b = book(c);
        JsonObject ch = store.chapterById.get(c.num("cid", 0));
        // When cid names a chapter, its sort gives the 1-based order and the order parameter is
        // ignored. Otherwise the order parameter is used, raised to at least 1, and cid is stored
        // as 0.
        int order = ch != null ? ch.get("sort").getAsInt() : Math.max(1, c.num("order", 1));
        int readtime = c.num("readtime", 0) > 0 ? c.num("readtime", 0) : Store.now();
        synchronized (store) {
            // Keyed by book id, so a book has one history entry and each call replaces it.
            c.user().history.put(b.get("id").getAsInt(), obj("wid", b.get("id"), "cid", ch != null ? ch.get("id") : Server.json(0),
                    "order", order, "pos", c.num("pos", 0), "readtime", readtime));
        }
        return ok();
    }

    private Object deleteHistory(Call c) {
        synchronized (store) {
            // Clears the whole history of the account; there is no per-book delete here.
            c.user().history.clear();
        }
        return ok();
    }

    private Object shelfFirst(Call c) {
        // The list is picked by the account's preferSex as a string key, so 2 reads "2". A missing
        // key falls back to "0". Each id listed must exist in the store.
        JsonArray ids = store.storeData.getAsJsonObject("shelf_first").getAsJsonArray(String.valueOf(c.user().preferSex));
        if (ids == null) {
            ids = store.storeData.getAsJsonObject("shelf_first").getAsJsonArray("0");
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject b = store.bookById.get(id.getAsInt());
            list.add(obj("advertise_type", 1, "wid", b.get("id"), "title", b.get("title"), "h_url", cover(b), "author", b.get("author"),
                    "description", b.get("desc"), "sort", b.get("sort"), "is_finish", b.get("isfinish")));
        }
        return ok("booklist", list);
    }

    // ---------------------------------------------------------------------------------------------
    // Books and chapters

    private Object workInfo(Call c) throws Refusal {
        JsonObject b = book(c);
        JsonArray chapters = b.getAsJsonArray("chapters");
        // Needs at least one chapter; the last one in the array is reported as the latest.
        JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
        return ok("info", bookJson(b),
                "latest", obj("id", last.get("id"), "cid", last.get("id"), "title", last.get("title"), "sort", last.get("sort"),
                        "update_time", b.get("update_time")));
    }

    private Object directory(Call c) throws Refusal {
        JsonObject b = book(c);
        JsonArray chapters = b.getAsJsonArray("chapters");
        // start is at least 0, and a negative count (the default) reads to the end. For example,
        // start 10 and count 20 on 25 chapters give chapters 10 to 24, while a start past the end
        // gives an empty list.
        int start = Math.max(0, c.num("start", 0));
        int count = c.num("count", -1);
        int end = count < 0 ? chapters.size() : Math.min(chapters.size(), start + count);
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject ch = chapters.get(i).getAsJsonObject();
            // words is the length of the chapter text in Java chars.
            list.add(obj("id", ch.get("id"), "title", ch.get("title"), "sort", ch.get("sort"), "is_vip", 0,
                    "words", ch.get("text").getAsString().length()));
        }
        return ok("wid", b.get("id"), "update_time", b.get("update_time"), "counts", chapters.size(), "list", list);
    }

    private JsonObject chapter(Call c, int wid, int cid) throws Refusal {
        JsonObject ch = store.chapterById.get(cid);
        // A chapter id that belongs to another book is refused just like an unknown one.
        if (ch == null || ch.get("wid").getAsInt() != wid) {
            throw new Refusal("SN404", "章节不存在");
        }
        return ch;
    }

    private Object chapterContent(Call c) throws Refusal {
        JsonObject b = book(c);
        JsonObject ch = chapter(c, b.get("id").getAsInt(), c.num("cid", 0));
        return ok("wid", b.get("id"), "cid", ch.get("id"), "title", ch.get("title"), "content", encode(ch.get("text").getAsString()));
    }

    private Object download(Call c) throws Refusal {
        JsonObject b = book(c);
        JsonArray list = new JsonArray();
        // Non-numeric entries between the commas are skipped. One chapter of another book refuses
        // the whole call with SN404. The list goes out bare, with no status field.
        for (String id : c.str("cids").split(",")) {
            if (id.trim().matches("\\d+")) {
                JsonObject ch = chapter(c, b.get("id").getAsInt(), Integer.parseInt(id.trim()));
                list.add(obj("id", ch.get("id"), "title", ch.get("title"), "content", encode(ch.get("text").getAsString())));
            }
        }
        return list;
    }

    /** Chapter text as the app's ContentCodec reads it: UTF-8, gzip, then Base64. */
    static String encode(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bytes);
            gz.write(text.getBytes(StandardCharsets.UTF_8));
            // close() must come before toByteArray(), because closing writes the last compressed
            // block and the gzip trailer; without it the app would get a truncated stream.
            gz.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            // The stream writes to memory, so an IOException is not expected; it is wrapped rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }

    /** Books of the same channel as the given one (or of the reader's preference), as a section. */
    private JsonObject similar(Call c, String title) {
        JsonObject b = store.bookById.get(c.num("wid", 0));
        // The channel comes from the book's sex when wid names a book, otherwise from the reader's
        // preference; for example, a book with sex 2 reads the "2" list.
        int sex = b != null ? b.get("sex").getAsInt() : c.user().preferSex;
        JsonArray ids = store.storeData.getAsJsonObject("end_rec").getAsJsonArray(String.valueOf(sex));
        if (ids == null) {
            ids = store.storeData.getAsJsonObject("end_rec").getAsJsonArray("0");
        }
        JsonArray items = new JsonArray();
        for (JsonElement id : ids) {
            // The book being viewed is left out of its own recommendations.
            if (b == null || id.getAsInt() != b.get("id").getAsInt()) {
                items.add(obj("type", 1, "book", id));
            }
        }
        // The section id is 900 plus the channel, for example 901 for sex 1.
        return section(obj("id", 900 + sex, "type", 4, "title", title, "items", items));
    }

    private Object bookPopup(Call c) {
        JsonObject popup = store.storeData.getAsJsonObject("popup");
        JsonArray list = new JsonArray();
        for (JsonElement id : popup.getAsJsonArray("books")) {
            JsonObject b = store.bookById.get(id.getAsInt());
            // rec_text joins the book's category and author, for example "玄幻 · <author>".
            list.add(obj("wid", b.get("id"), "h_url", cover(b), "title", b.get("title"), "rec_title", b.get("title"),
                    "description", b.get("desc"), "rec_text", b.get("sort").getAsString() + " · " + b.get("author").getAsString()));
        }
        return ok("recommend_data", obj("title", popup.get("title"), "list", list), "config", popup.get("config"));
    }

    private Object chapterFeedback(Call c) {
        // Refused only when both the text and the error type are empty; either one alone is
        // enough.
        if (c.str("content").trim().isEmpty() && c.str("err_type").isEmpty()) {
            return no("请填写反馈内容");
        }
        synchronized (store) {
            store.feedback.add(obj("uid", c.user().uid, "phone", c.str("phone"), "content", c.str("content"),
                    "wid", c.str("wid"), "cid", c.str("cid"), "err_type", c.str("err_type"), "time", Store.now()));
        }
        return ok();
    }

    // ---------------------------------------------------------------------------------------------
    // Store, topics, finder, ranks, categories, search

    private Object storePage(Call c) {
        // page_id is at least 1, and its entry is a list of pages, each a list of sections. An
        // unknown page_id gets status 0.
        JsonArray pages = store.storeData.getAsJsonObject("pages").getAsJsonArray(String.valueOf(Math.max(1, c.num("page_id", 1))));
        if (pages == null) {
            return no("页面不存在");
        }
        int page = Math.max(1, c.num("page", 1));
        JsonArray sections = new JsonArray();
        // A page past the end gives no sections but still the page count. For example, with 3
        // pages, page 4 answers page_counts 3 and an empty recommend_data.
        if (page <= pages.size()) {
            for (JsonElement s : pages.get(page - 1).getAsJsonArray()) {
                sections.add(section(s.getAsJsonObject()));
            }
        }
        return ok("page_counts", pages.size(), "recommend_data", sections);
    }

    private Object topic(Call c) throws Refusal {
        for (JsonElement e : store.storeData.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("zid").getAsInt() == c.num("zid", 0)) {
                // Only the topic's first section is sent.
                JsonObject first = t.getAsJsonArray("sections").get(0).getAsJsonObject();
                return ok("rec_info", recommend(obj("type", 6, "zid", t.get("zid"), "title", t.get("title"), "cover", t.get("cover"), "desc", t.get("desc")), 0),
                        "rec_data", section(first));
            }
        }
        throw new Refusal("SN404", "专题不存在");
    }

    /** A named book list (a store entry with nav_type 1), paged. */
    private Object bookList(Call c) throws Refusal {
        // The id is looked up as a string key, so id 7 reads book_lists["7"].
        JsonObject list = store.storeData.getAsJsonObject("book_lists").getAsJsonObject(String.valueOf(c.num("id", 0)));
        if (list == null) {
            throw new Refusal("SN404", "书单不存在");
        }
        JsonArray ids = list.getAsJsonArray("books");
        return ok("title", list.get("title"), "total", ids.size(), "lists", pageOfBooks(ids, c.num("page", 1), c.num("pagesize", 20)));
    }

    /** A named list of topics (a store entry with nav_type 2), paged; each topic opens its project page. */
    private Object topicList(Call c) throws Refusal {
        JsonObject list = store.storeData.getAsJsonObject("topic_lists").getAsJsonObject(String.valueOf(c.num("id", 0)));
        if (list == null) {
            throw new Refusal("SN404", "专题不存在");
        }
        JsonArray all = new JsonArray();
        for (JsonElement zid : list.getAsJsonArray("topics")) {
            for (JsonElement e : store.storeData.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                // Matching uses JsonElement equality, so the zid must have the same JSON type in
                // both places (the number 5 does not equal the string "5"). Topics come out in the
                // list's order, and a zid with no topic is skipped.
                if (t.get("zid").equals(zid)) {
                    all.add(recommend(obj("type", 6, "zid", t.get("zid"), "title", t.get("title"), "cover", t.get("cover"), "desc", t.get("desc")), c.num("id", 0)));
                }
            }
        }
        int page = Math.max(1, c.num("page", 1));
        int size = Math.max(1, c.num("pagesize", 20));
        JsonArray out = new JsonArray();
        // The same paging as history: page and size are at least 1, and entries (page-1)*size up
        // to page*size-1 are returned.
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return ok("title", list.get("title"), "total", all.size(), "lists", out);
    }

    private Object feed(Call c) {
        int sex = c.num("sex", 0);
        int page = Math.max(1, c.num("page", 1));
        // The page size comes from the data, not from the request.
        int size = store.feed.get("page_size").getAsInt();
        JsonArray all = feedItems("list", sex);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            list.add(all.get(i));
        }
        boolean first = page == 1;
        // The "up" and "new" parts are sent only with page 1; later pages carry just the list.
        return ok("up", first ? feedItems("up", sex) : new JsonArray(), "new", first ? feedItems("new", sex) : new JsonArray(), "list", list);
    }

    private JsonArray feedItems(String part, int sex) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.feed.getAsJsonArray(part)) {
            JsonObject item = e.getAsJsonObject();
            // sex 0 keeps every item; otherwise only items of that channel are kept.
            if (sex != 0 && item.get("sex").getAsInt() != sex) {
                continue;
            }
            JsonObject b = store.bookById.get(item.get("wid").getAsInt());
            // Copied so that adding author, sort and images does not change the stored feed.
            JsonObject o = item.deepCopy();
            o.add("author", b.get("author"));
            o.add("sort", b.get("sort"));
            List<String> images = new ArrayList<>();
            // img_type 3 gets three images and every other type one. For example, item 7 of type 3
            // gets /img/feed/7_0.png, 7_1.png and 7_2.png.
            int n = item.get("img_type").getAsInt() == 3 ? 3 : 1;
            for (int i = 0; i < n; i++) {
                images.add(host + "/img/feed/" + item.get("id").getAsInt() + "_" + i + ".png");
            }
            o.add("images", Server.json(images));
            out.add(o);
        }
        return out;
    }

    private Object rankList(Call c) {
        // Any page_type other than 2 reads as 1. rank_type is wrapped into 1 to 4, so 6 gives
        // (6-1)%4+1 = 2, and 0 or less gives 1.
        int sex = c.num("page_type", 1) == 2 ? 2 : 1;
        int type = ((Math.max(1, c.num("rank_type", 1)) - 1) % 4) + 1;
        JsonObject bySex = store.ranks.getAsJsonObject("ranks").getAsJsonObject(String.valueOf(sex));
        JsonArray ids = bySex.getAsJsonArray(String.valueOf(type));
        return ok("total", ids.size(), "lists", pageOfBooks(ids, c.num("page", 1), c.num("pagesize", 20)));
    }

    private JsonArray pageOfBooks(JsonArray ids, int page, int size) {
        page = Math.max(1, page);
        size = Math.max(1, size);
        JsonArray out = new JsonArray();
        // Every id must exist in the store, since bookJson needs a book. page and size are raised
        // to at least 1 above.
        for (int i = (page - 1) * size; i < ids.size() && i < page * size; i++) {
            out.add(bookJson(store.bookById.get(ids.get(i).getAsInt())));
        }
        return out;
    }

    private Object categories(Call c) {
        // sex defaults to 1, so a request without it gets the first channel's categories.
        int sex = c.num("sex", 1);
        JsonArray list = new JsonArray();
        for (JsonElement e : store.ranks.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject();
            if (cat.get("sex").getAsInt() == sex) {
                list.add(sortInfo(cat));
            }
        }
        return ok("list", list);
    }

    private JsonObject sortInfo(JsonObject cat) {
        int count = 0;
        String cover = "";
        // The count covers every book in the category, and the cover is that of the first such
        // book in store order. A category with no books gets an empty cover.
        for (JsonObject b : store.books) {
            if (b.get("sid").getAsInt() == cat.get("sid").getAsInt()) {
                count++;
                if (cover.isEmpty()) {
                    cover = cover(b);
                }
            }
        }
        return obj("pid", cat.get("pid"), "sid", cat.get("sid"), "id", cat.get("sid"), "title", cat.get("title"), "name", cat.get("title"),
                "desc", cat.get("desc"), "cover", cover, "counts", count, "sortLevel", 2);
    }

    private Object categoryBooks(Call c) {
        int pid = c.num("pid", 0);
        int sid = c.num("sid", 0);
        JsonArray ids = new JsonArray();
        for (JsonObject b : store.books) {
            // pid or sid 0 means any. With both 0, every book in the store is listed.
            if ((sid == 0 || b.get("sid").getAsInt() == sid) && (pid == 0 || b.get("pid").getAsInt() == pid)) {
                ids.add(b.get("id"));
            }
        }
        return ok("total", ids.size(), "lists", pageOfBooks(ids, c.num("page", 1), c.num("pagesize", 20)));
    }

    private Object hotWords(Call c) {
        JsonArray list = new JsonArray();
        int i = 0;
        for (JsonElement w : store.storeData.getAsJsonArray("hot_words")) {
            // Words are numbered from 1 in data order and go out as type 8 items.
            list.add(recommend(obj("type", 8, "title", w, "id", ++i), 0));
        }
        JsonArray top = new JsonArray();
        // The rank shown is list "1" of the reader's channel: the second channel when preferSex is
        // 2, the first otherwise.
        JsonObject bySex = store.ranks.getAsJsonObject("ranks").getAsJsonObject(c.user().preferSex == 2 ? "2" : "1");
        for (JsonElement id : bySex.getAsJsonArray("1")) {
            top.add(bookJson(store.bookById.get(id.getAsInt())));
        }
        // The same word list is sent under both "list" and "hot".
        return ok("list", list, "hot", list, "rank", top);
    }

    /** Type-ahead rows (the app's SearchLink types): books (0, id1 = wid), categories (1, id1 = pid, id2 = sid), authors (3). */
    private Object searchLinks(Call c) {
        // Matching is case-insensitive substring matching. Rows come books first, then authors,
        // then categories, and an empty keyword gives no rows.
        String kw = c.str("keyword").trim().toLowerCase();
        JsonArray list = new JsonArray();
        if (!kw.isEmpty()) {
            for (JsonObject b : store.books) {
                if (b.get("title").getAsString().toLowerCase().contains(kw)) {
                    list.add(obj("title", b.get("title"), "type", 0, "id1", b.get("id"), "id2", 0));
                }
            }
            List<String> seen = new ArrayList<>();
            for (JsonObject b : store.books) {
                String author = b.get("author").getAsString();
                // Each author is listed once, compared by the exact, non-lowercased name.
                if (author.toLowerCase().contains(kw) && !seen.contains(author)) {
                    seen.add(author);
                    list.add(obj("title", author, "type", 3, "id1", 0, "id2", 0));
                }
            }
            for (JsonElement e : store.ranks.getAsJsonArray("categories")) {
                JsonObject cat = e.getAsJsonObject();
                if (cat.get("title").getAsString().toLowerCase().contains(kw)) {
                    list.add(obj("title", cat.get("title"), "type", 1, "id1", cat.get("pid"), "id2", cat.get("sid")));
                }
            }
        }
        return ok("list", list);
    }

    /** Books whose title, author, category or description hold the keyword (type 3 author: author only, 2 tag: category only). */
    private Object search(Call c) {
        String kw = c.str("keyword").trim().toLowerCase();
        int type = c.num("type", 0);
        JsonArray ids = new JsonArray();
        if (!kw.isEmpty()) {
            for (JsonObject b : store.books) {
                String title = b.get("title").getAsString().toLowerCase();
                String author = b.get("author").getAsString().toLowerCase();
                String sort = b.get("sort").getAsString().toLowerCase();
                String desc = b.get("desc").getAsString().toLowerCase();
                // type 3 matches authors only and type 2 categories only. Any other type matches
                // title, author, category or description.
                boolean hit = type == 3 ? author.contains(kw) : type == 2 ? sort.contains(kw)
                        : title.contains(kw) || author.contains(kw) || sort.contains(kw) || desc.contains(kw);
                if (hit) {
                    ids.add(b.get("id"));
                }
            }
        }
        return ok("total", ids.size(), "lists", pageOfBooks(ids, c.num("page", 1), c.num("pagesize", 20)));
    }

    /** All items of one store section ("更多"), paged. */
    private Object moreOfSection(Call c) throws Refusal {
        int id = c.num("id", 0);
        // Every section of every page of every page_id is scanned, and the first whose id matches
        // is used.
        for (Map.Entry<String, JsonElement> page : store.storeData.getAsJsonObject("pages").entrySet()) {
            for (JsonElement p : page.getValue().getAsJsonArray()) {
                for (JsonElement s : p.getAsJsonArray()) {
                    if (s.getAsJsonObject().get("id").getAsInt() == id) {
                        JsonArray ids = new JsonArray();
                        for (JsonElement item : s.getAsJsonObject().getAsJsonArray("items")) {
                            JsonObject it = item.getAsJsonObject();
                            // Items without a book (topics, links) are skipped, and a book listed
                            // twice is counted once at its first place.
                            if (it.has("book") && !ids.contains(it.get("book"))) {
                                ids.add(it.get("book"));
                            }
                        }
                        return ok("title", s.getAsJsonObject().get("title"), "total", ids.size(),
                                "lists", pageOfBooks(ids, c.num("page", 1), c.num("pagesize", 20)));
                    }
                }
            }
        }
        throw new Refusal("SN404", "栏目不存在");
    }

    // ---------------------------------------------------------------------------------------------
    // Messages, reminders, version

    private Object messages(Call c) {
        int page = Math.max(1, c.num("page", 1));
        int size = Math.max(1, c.num("size", 20));
        JsonArray all = store.messages;
        JsonArray list = new JsonArray();
        // The stored list is walked from its end, newest first. For example, with 25 messages and
        // size 20, page 1 gives indices 24 down to 5 and page 2 gives 4 down to 0.
        for (int i = all.size() - 1 - (page - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
            JsonObject m = all.get(i).getAsJsonObject();
            list.add(obj("id", m.get("id"), "content", m.get("content"), "time", m.get("time"), "index", host, "path", m.get("path")));
        }
        return ok("count", all.size(), "lists", list);
    }

    private Object pushList(Call c) {
        Store.User u = c.user();
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (Integer wid : u.shelf.keySet()) {
                JsonObject b = store.bookById.get(wid);
                // A book whose flag was never set reads as "1".
                list.add(obj("wid", String.valueOf(wid), "push_flag", u.pushFlags.getOrDefault(wid, "1"),
                        "title", b.get("title"), "h_cover", cover(b)));
            }
        }
        return ok("data", list);
    }

    private Object pushUpdate(Call c) throws Refusal {
        JsonObject b = book(c);
        // Any value other than "1", including a missing one, is stored as "0".
        String flag = "1".equals(c.str("push_flag")) ? "1" : "0";
        synchronized (store) {
            c.user().pushFlags.put(b.get("id").getAsInt(), flag);
        }
        return ok("push_flag", flag);
    }

    private Object version(Call c) {
        JsonObject v = store.plans.getAsJsonObject("version");
        // Only a strictly higher server version offers an update; equal or older gets status 0
        // without ok().
        if (!newer(v.get("version").getAsString(), c.str("version"))) {
            // nothing newer than the app's version: status 0 (the app tells the user it is up to date)
            return obj("status", 0, "version_check", v.get("version_check"));
        }
        String channel = c.str("channel");
        return ok("version_check", v.get("version_check"),
                "version_info", obj("is_force", v.get("is_force"), "is_upgrade", v.get("is_upgrade"), "version", v.get("version"),
                        "size", v.get("size"), "link", v.get("link"), "introduction", v.get("introduction"), "days", v.get("days"),
                        "channel", channel, "package", v.get("package")));
    }

    /** Whether dotted version a is above b ("1.7.0" over "1.6.2"). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A missing or non-numeric part counts as 0. So "1.7" and "1.7.0" are equal and give
            // false, while "1.10" is above "1.9" because the parts compare as numbers.
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Members, ad-free time, coins

    private Object monthEnd(Call c) {
        Store.User u = c.user();
        int left = u.vipEnd - Store.now();
        // The pop-up shows only while a membership has between 0 and 3 days left; 3 * 86400 counts
        // those days in the same units as Store.now().
        boolean ending = u.memberLevel > 0 && left > 0 && left < 3 * 86400;
        return ok("data", obj("pop_status", ending ? "1" : "0", "month_end", String.valueOf(u.vipEnd)));
    }

    private Object vipPlans(Call c) {
        Store.User u = c.user();
        JsonObject finance = finance(u);
        // This depends only on the cuid parameter: without it, name and avatar are blanked even if
        // user() found an account.
        if (c.str("cuid").isEmpty()) {
            // a device not signed in sees the plans without an account (the app shows "未登录")
            finance.addProperty("nickname", "");
            finance.addProperty("avatar_url", "");
        }
        return ok("finance", finance, "rule_data", store.plans.get("vip"));
    }

    /** The plan a purchase names: {name, rmb, months, days}. */
    private JsonObject plan(String kind, int ruleId) {
        // kind must name an array in the plans data. An unknown rule id gives null, which the
        // order routes answer with "套餐不存在".
        for (JsonElement e : store.plans.getAsJsonArray(kind)) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsInt() == ruleId) {
                return p;
            }
        }
        return null;
    }

    private Store.Order order(Call c, Store.User u, String kind, String payName) {
        JsonObject p = plan(kind, c.num("rule_id", 0));
        if (p == null) {
            return null;
        }
        String rmb = p.get("rmb").getAsString();
        switch (kind) {
            case "vip":
                // A vip plan gives its days field.
                return store.newOrder(u, kind, p.get("name").getAsString(), rmb, p.get("id").getAsInt(), 0, p.get("days").getAsInt(), payName);
            case "noad":
                // the plan's "month" is the days the app's screen shows (免广告N天)
                int days = p.get("month").getAsInt();
                return store.newOrder(u, kind, "免广告" + days + "天", rmb, p.get("id").getAsInt(), 0, days, payName);
            default:
                // A coin plan is named after its coin amount and gives no days.
                return store.newOrder(u, kind, p.get("money").getAsInt() + "书币", rmb, p.get("id").getAsInt(), 0, 0, payName);
        }
    }

    private Object wxOrder(Call c, Store.User u, String kind) {
        Store.Order o = order(c, u, kind, "微信支付");
        if (o == null) {
            return no("套餐不存在");
        }
        JsonObject wx = store.plans.getAsJsonObject("wechat");
        return ok("order_id", o.orderId, "wx_order", obj("result_code", "SUCCESS", "appid", wx.get("appid"), "mch_id", wx.get("mch_id"),
                "nonce_str", Long.toHexString(Double.doubleToLongBits(Math.random())), "prepay_id", "wx" + o.orderId));
    }

    private Object aliOrder(Call c, Store.User u, String kind) {
        Store.Order o = order(c, u, kind, "支付宝");
        if (o == null) {
            return no("套餐不存在");
        }
        JsonObject ali = store.plans.getAsJsonObject("alipay");
        // o.rmb must read as a decimal number here; otherwise the NumberFormatException leaves
        // handle uncaught.
        return ok("pay_info", obj("appid", ali.get("appid"), "app_privateKey_pkcs8", orderKey(), "order_id", o.orderId,
                "notify_url", host + "/pay/notify", "desc", o.name, "rmb", Double.parseDouble(o.rmb)));
    }

    /**
     * Made on the first Alipay order and kept for the life of this Api.
     */
    private String orderKey;

    /** A throwaway RSA key (made at start, known to nobody) for the client-side order signing; no payment can complete with it. */
    private synchronized String orderKey() {
        if (orderKey == null) {
            try {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(2048);
                orderKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
            } catch (Exception e) {
                // Once set to the empty string it is not null, so generation is not tried again.
                orderKey = "";
            }
        }
        return orderKey;
    }

    private Object orderRecords(Call c) throws Refusal {
        Store.User u = c.cloud();
        int page = Math.max(1, c.num("page", 1));
        // The page size comes from pagenum, default 10.
        int size = Math.max(1, c.num("pagenum", 10));
        List<Store.Order> all = store.ordersOf(u);
        // Only member and ad-free orders are listed; coin orders are left out.
        all.removeIf(o -> !"vip".equals(o.kind) && !"noad".equals(o.kind));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            Store.Order o = all.get(i);
            list.add(obj("member_rule_name", o.name, "rmb", o.rmb, "addtime", String.valueOf(o.addtime), "op_time", "0",
                    "pay_name", o.payName, "order_id", o.orderId, "status", o.status));
        }
        return ok("list", list);
    }

    // ---------------------------------------------------------------------------------------------
    // Books, recommendations and sections as the app's parsers read them

    private String cover(JsonObject b) {
        // Served by the /img/cover/ branch of handle as a 60×80 placeholder.
        return host + "/img/cover/" + b.get("id").getAsInt() + ".png";
    }

    private static int chapterCount(JsonObject b) {
        return b.getAsJsonArray("chapters").size();
    }

    private static int wordCount(JsonObject b) {
        int n = 0;
        for (JsonElement c : b.getAsJsonArray("chapters")) {
            // Word counts are the total length of the chapter texts in Java chars.
            n += c.getAsJsonObject().get("text").getAsString().length();
        }
        return n;
    }

    JsonObject bookJson(JsonObject b) {
        // The same value is sent under several keys (id and wid, cover and h_url, desc and
        // description, and so on), because different parsers in the app read different names.
        // rank_s adds "万人气" to rank_h, so 12 gives "12万人气".
        return obj("id", b.get("id"), "wid", b.get("id"), "title", b.get("title"), "author", b.get("author"),
                "cover", cover(b), "h_url", cover(b), "desc", b.get("desc"), "description", b.get("desc"),
                "sort", b.get("sort"), "parent_sortid", b.get("pid"), "sortid", b.get("sid"),
                "isfinish", b.get("isfinish"), "is_finish", b.get("isfinish"),
                "counts", chapterCount(b), "word_total", wordCount(b), "wordCount", wordCount(b),
                "update_time", b.get("update_time"), "rank_h", b.get("rank_h"), "rank_s", b.get("rank_h").getAsString() + "万人气");
    }

    /** One recommendation item from the data ({type, book | title, cover, path, zid, pid/sid, nav}). */
    JsonObject recommend(JsonObject item, int sectionId) {
        int type = item.get("type").getAsInt();
        JsonObject b = item.has("book") ? store.bookById.get(item.get("book").getAsInt()) : null;
        // Fields the item sets override those of its book. Without either, title and desc are
        // empty.
        String title = item.has("title") ? item.get("title").getAsString() : b != null ? b.get("title").getAsString() : "";
        // An item's own cover names an image under /img/, so "topic/3" becomes host +
        // "/img/topic/3.png".
        String cover = item.has("cover") ? host + "/img/" + item.get("cover").getAsString() + ".png" : b != null ? cover(b) : "";
        String desc = item.has("desc") ? item.get("desc").getAsString() : b != null ? b.get("desc").getAsString() : "";
        // rec_item_id is the item's id, otherwise its book's id, otherwise 0.
        JsonObject r = obj("type", type, "rec_id", sectionId, "rec_group_id", sectionId,
                "rec_item_id", item.has("id") ? item.get("id") : b != null ? b.get("id") : Server.json(0),
                "title", title, "cover", cover, "desc", desc, "readflag", 0,
                "rank_h", b != null ? b.get("rank_h") : Server.json(""));
        if (b != null) {
            r.add("book", bookJson(b));
        }
        if (item.has("path")) {
            r.addProperty("index", host);
            r.add("path", item.get("path"));
        }
        if (item.has("zid")) {
            r.add("topic", obj("id", item.get("zid"), "rec_id", String.valueOf(sectionId)));
            r.add("zid", item.get("zid"));
        }
        // A category item needs both pid and sid in the data; only sid is checked here.
        if (item.has("sid")) {
            r.add("sort", obj("pid", item.get("pid"), "sid", item.get("sid"), "title", title, "sortLevel", 2));
            r.add("pid", item.get("pid"));
            r.add("sid", item.get("sid"));
        }
        if (item.has("nav")) {
            r.add("nav_type", item.get("nav"));
        }
        return r;
    }

    /** One section ({id, type, title, items}) with its items expanded. */
    JsonObject section(JsonObject s) {
        // Every item gets this section's id as its rec_id and rec_group_id.
        int id = s.get("id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonElement item : s.getAsJsonArray("items")) {
            list.add(recommend(item.getAsJsonObject(), id));
        }
        return obj("id", id, "type", s.get("type"), "title", s.get("title"), "list", list);
    }

    // ---------------------------------------------------------------------------------------------
    // Web pages

    private Reply web(Server.Req req) {
        String path = req.path;
        String title;
        StringBuilder body = new StringBuilder();
        // A POST with non-blank text stores the feedback and shows a thank-you page. Anything
        // else, including a blank POST, shows the empty form again.
        if (path.equals("/index/feedback/input")) {
            if ("POST".equals(req.method) && !req.str("content").trim().isEmpty()) {
                synchronized (store) {
                    store.feedback.add(obj("uid", req.str("uid"), "content", req.str("content").trim(), "time", Store.now()));
                }
                title = "反馈已提交";
                body.append("<p>谢谢你的反馈，我们会尽快处理。</p><p><a href=\"/index/feedback/mylist?uid=")
                        .append(html(req.str("uid"))).append("\">我的反馈</a></p>");
            } else {
                title = "意见反馈";
                body.append("<form method=\"post\" action=\"/index/feedback/input\"><input type=\"hidden\" name=\"uid\" value=\"")
                        .append(html(req.str("uid"))).append("\"><textarea name=\"content\" rows=\"6\" style=\"width:100%\"></textarea>")
                        .append("<p><button type=\"submit\">提交</button></p></form>");
            }
        } else if (path.equals("/index/feedback/mylist")) {
            title = "我的反馈";
            synchronized (store) {
                for (JsonObject f : store.feedback) {
                    // chapterFeedback stores the uid as a number, which getAsString turns into
                    // digits, so entries from both sources match the uid parameter. Entries
                    // without content are left out.
                    if (f.get("uid").getAsString().equals(req.str("uid")) && f.has("content")) {
                        body.append("<p>").append(html(f.get("content").getAsString())).append("</p>");
                    }
                }
            }
            if (body.length() == 0) {
                body.append("<p>暂无反馈</p>");
            }
        } else if (path.startsWith("/sc/share/content/wid/")) {
            // "/sc/share/content/wid/12" splits into "", "sc", "share", "content", "wid", "12", so
            // index 5 holds the book id.
            String[] parts = path.split("/");
            JsonObject b = parts.length > 5 && parts[5].matches("\\d+") ? store.bookById.get(Integer.parseInt(parts[5])) : null;
            if (b == null) {
                return notFound();
            }
            title = b.get("title").getAsString();
            body.append("<p>").append(html(b.get("author").getAsString())).append("</p><p>").append(html(b.get("desc").getAsString())).append("</p>");
        } else if (store.pages.has(path)) {
            JsonObject page = store.pages.getAsJsonObject(path);
            title = page.get("title").getAsString();
            for (JsonElement p : page.getAsJsonArray("body")) {
                body.append("<p>").append(html(p.getAsString())).append("</p>");
            }
        } else {
            return notFound();
        }
        // Every piece of text from the data or the request goes through html() before it enters
        // the page.
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + html(title) + "</title></head><body><h3>" + html(title) + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    private Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        // & is replaced first, so the entities added by the later replacements are not escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final int[] PALETTE = {0x6f9fd8, 0xe08a6d, 0x7fbf8e, 0xc79bd6, 0xe3c26b, 0x6cc3c1, 0xd97b9c, 0x9aa7b5};

    /** A stable placeholder colour per image path. */
    private static int colour(String path) {
        // The mask clears the sign bit so the remainder is never negative and always picks one of
        // the eight colours.
        return PALETTE[(path.hashCode() & 0x7fffffff) % PALETTE.length];
    }
}
