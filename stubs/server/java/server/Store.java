package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's data (read once from the JSON files of the data folder) and its state, kept in
 * memory only: accounts and sessions, SMS codes, shelves, reading history, preferences, orders,
 * feedback. All state methods are synchronized on the store.
 */
public class Store {
    // ---- data files
    final List<JsonObject> books = new ArrayList<>();
    final Map<Integer, JsonObject> bookById = new LinkedHashMap<>();
    /** chapter id -> chapter object (with "wid" and "sort", its 1-based order, added). */
    final Map<Integer, JsonObject> chapterById = new LinkedHashMap<>();
    final JsonObject storeData;
    final JsonObject ranks;
    final JsonObject feed;
    final JsonArray messages;
    public final JsonObject ads;
    public final JsonObject plans;
    final JsonObject pages;

    // ---- state
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<Integer, User> usersByUid = new LinkedHashMap<>();
    private final Map<String, User> usersByDevice = new LinkedHashMap<>();
    private final Map<String, User> usersByCuid = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    /** Uploaded images by their path ("/upload/logo/..."). */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;
    private int nextCuid = 50001;
    private int nextOrder = 1;

    Store(File dir) {
        for (JsonElement e : read(dir, "books.json").getAsJsonArray()) {
            JsonObject book = e.getAsJsonObject();
            int wid = book.get("id").getAsInt();
            books.add(book);
            bookById.put(wid, book);
            int sort = 1;
            for (JsonElement c : book.getAsJsonArray("chapters")) {
                JsonObject chapter = c.getAsJsonObject();
                chapter.addProperty("wid", wid);
                chapter.addProperty("sort", sort++);
                chapterById.put(chapter.get("id").getAsInt(), chapter);
            }
        }
        storeData = read(dir, "store.json").getAsJsonObject();
        ranks = read(dir, "ranks.json").getAsJsonObject();
        feed = read(dir, "feed.json").getAsJsonObject();
        messages = read(dir, "messages.json").getAsJsonArray();
        ads = read(dir, "ads.json").getAsJsonObject();
        plans = read(dir, "plans.json").getAsJsonObject();
        pages = read(dir, "pages.json").getAsJsonObject();
    }

    private static JsonElement read(File dir, String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("server data file missing: " + new File(dir, name).getAbsolutePath(), e);
        }
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts

    /** A device account (uid, from device login) or a cloud account (cuid, from mobile / WeChat login). */
    public static class User {
        public final int uid;
        public String cuid = "";
        String deviceId = "";
        public String mobile = "";
        String openid = "";
        String wxName = "";
        public String nickname;
        String avatar = "";
        int sex;
        public int preferSex;
        /** 0 none, 1 member, 2 senior member. */
        public int memberLevel;
        /** Member / ad-free end, epoch seconds (0 = never had one). */
        public int vipEnd;
        public int money;
        public boolean bindWx;
        int isVisitor;
        /** Ad-free days the account was given (the device login tells a new account). */
        public int freeDays;
        /** Ad-free reading end, epoch seconds (0 = none). */
        public int readVipEnd;
        int signDays;
        String signDate = "";
        /** Device logins so far; the first one is a new user's. */
        int logins;
        /** wid -> shelf entry, most recent first as pushed. */
        public final Map<Integer, JsonObject> shelf = new LinkedHashMap<>();
        /** Shelf version, epoch seconds of the last push; 0 = never pushed. */
        int shelfTime;
        /** wid -> history entry. */
        final Map<Integer, JsonObject> history = new LinkedHashMap<>();
        /** wid -> "1"/"0": update reminders. */
        final Map<Integer, String> pushFlags = new LinkedHashMap<>();

        User(int uid) {
            this.uid = uid;
            this.nickname = "读者" + uid;
        }

        public boolean isVip() {
            return memberLevel > 0 && vipEnd > now();
        }
    }

    /** One login: its token, the device account and, after mobile / WeChat login, the cloud account. */
    static class Session {
        final String token;
        final int tokenTime;
        final User device;
        User cloud;

        Session(String token, int tokenTime, User device, User cloud) {
            this.token = token;
            this.tokenTime = tokenTime;
            this.device = device;
            this.cloud = cloud;
        }

        /** Whose shelf, history and profile the requests of this session use. */
        User owner() {
            return cloud != null ? cloud : device;
        }
    }

    /** A device login: the device's account (made on its first login), with its login count raised. */
    synchronized User deviceLogin(String deviceId, int uid) {
        User user = deviceUser(deviceId, uid);
        user.logins++;
        return user;
    }

    /** The account of this device (or of this uid), made if there is none yet. */
    public synchronized User deviceUser(String deviceId, int uid) {
        User user = usersByDevice.get(deviceId);
        if (user == null && uid > 0) {
            user = usersByUid.get(uid);
        }
        if (user == null) {
            user = new User(nextUid++);
            user.deviceId = deviceId;
            usersByUid.put(user.uid, user);
            if (!deviceId.isEmpty()) {
                usersByDevice.put(deviceId, user);
            }
        }
        return user;
    }

    /** The cloud account of this mobile number or WeChat openid, made on its first login. */
    synchronized User cloudUser(String mobile, String openid) {
        User u = findCloud(mobile, openid);
        if (u != null) {
            return u;
        }
        u = new User(nextUid++);
        u.cuid = String.valueOf(nextCuid++);
        u.mobile = mobile;
        u.openid = openid;
        u.bindWx = !openid.isEmpty();
        if (!openid.isEmpty()) {
            u.wxName = "微信用户" + u.cuid;
            u.nickname = u.wxName;
        } else if (mobile.length() == 11) {
            u.nickname = mobile.substring(0, 3) + "****" + mobile.substring(7);
        }
        usersByUid.put(u.uid, u);
        usersByCuid.put(u.cuid, u);
        return u;
    }

    synchronized User findCloud(String mobile, String openid) {
        for (User u : usersByCuid.values()) {
            if ((!mobile.isEmpty() && mobile.equals(u.mobile)) || (!openid.isEmpty() && openid.equals(u.openid))) {
                return u;
            }
        }
        return null;
    }

    /** The account with this uid or cuid, for tests that set it up (e.g. {@code user.memberLevel}). */
    public synchronized User user(int uid) {
        return usersByUid.get(uid);
    }

    public synchronized User cloudByCuid(String cuid) {
        return usersByCuid.get(cuid);
    }

    synchronized Session newSession(User device, User cloud) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        Session s = new Session(token.toString(), now() + 30 * 86400, device, cloud);
        if (cloud != null) {
            // One device per account: a sign-in on another device ends the sessions of the old one.
            sessions.values().removeIf(old -> old.cloud == cloud && old.device != device);
        }
        sessions.put(s.token, s);
        return s;
    }

    synchronized Session session(String token) {
        return token.isEmpty() ? null : sessions.get(token);
    }

    synchronized void endSession(Session s) {
        sessions.remove(s.token);
    }

    synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    // ---------------------------------------------------------------------------------------------
    // Orders (never paid here: the payment stand-ins answer unpaid)

    public static class Order {
        String orderId;
        User user;
        String kind;
        String name;
        String rmb;
        int ruleId;
        int months;
        int days;
        String payName;
        int addtime;
        /** "1" unpaid / failed, "2" paid. */
        String status = "1";
    }

    public synchronized Order newOrder(User user, String kind, String name, String rmb, int ruleId, int months, int days, String payName) {
        Order o = new Order();
        o.orderId = String.format("%s%06d", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()), nextOrder++);
        o.user = user;
        o.kind = kind;
        o.name = name;
        o.rmb = rmb;
        o.ruleId = ruleId;
        o.months = months;
        o.days = days;
        o.payName = payName;
        o.addtime = now();
        orders.add(o);
        return o;
    }

    synchronized List<Order> ordersOf(User user) {
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).user == user) {
                list.add(orders.get(i));
            }
        }
        return list;
    }
}
