// Stand-in for momo's backend (stubs/server): the in-memory state that the REST API, the payment
// SDK's paths and the socket share. Every access holds the lock of the State object.
package com.zalvidex.momo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

class State {

    static class User {
        long uid;
        String account;
        int loginType;
        String token;
        String nickname;
        String avatar;
        int age;
        int gender;
        String mobile;
        String email;
        String address;
        double latitude;
        double longitude;
        String remark;
        String hobby;
        String genderInterest;
        String likeType;
        String lookFor;
        String myCode;
        int diamond;
        int preMinuteDiamond;
        int minConsumeDiamond;
        int userType;
        /** "online" or "busy", as the user set it (api/user/status). */
        String selfStatus = "online";
        String refby;
        String source;
        final Set<Long> likes = new HashSet<>();
        final Set<Long> blocks = new HashSet<>();
        final List<JsonObject> vipInfos = new ArrayList<>();
        long createdAt;
    }

    static class Moment {
        long id;
        long uid;
        String title;
        String imageUrl;
        int width;
        int height;
        String address;
        double latitude;
        double longitude;
        long createdAt;
        final Set<Long> likedBy = new HashSet<>();
    }

    static class ChatMessage {
        int id;
        long fromUid;
        long toUid;
        String message;
        int messageType;
        List<String> answerList;
        int preMessageId;
        long timestamp;
        boolean read;
    }

    static class Notice {
        long toUid;
        long relateUid;
        String title;
        long timestamp;
        boolean seen;
    }

    static class Order {
        String orderNo;
        long uid;
        String productIosId;
        int quantity = 1;
        double money;
        String currency;
        String payType;
        /** "app" for api/stripe/payment/init, "sdk" for appapi/paystart. */
        String origin;
        String usermark;
        String serverId;
        String payload;
        String paydata;
        String androidId;
        String clientId;
        String market;
        long createdAt;
        boolean paid;
        long paidAt;
        boolean reported;
        boolean finished;
        boolean ended;
    }

    static class Call {
        String roomId;
        String chatNo;
        long callerUid;
        long calleeUid;
        int price;
        long createdAt;
        long connectedAt;
        int charged;
        boolean ended;
    }

    static class CallLog {
        long ownerUid;
        long otherUid;
        int callerType;
        long createdAt;
        int seconds;
        int diamond;
    }

    static class GiftLog {
        long fromUid;
        long toUid;
        int price;
        int giftId;
        long createdAt;
    }

    /** A pair made by the random search (radar), and the preview call (pvsc) inside it. */
    static class Room {
        String roomId;
        String chatNo;
        long a;
        long b;
        final Set<Long> hearts = new HashSet<>();
        boolean closed;
        /** The partner took the preview video chat: the pair went into the random call together. */
        boolean inCall;

        long other(long uid) {
            return uid == a ? b : a;
        }
    }

    final JsonObject data;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    final Map<String, User> byAccount = new HashMap<>();
    final Map<Long, Moment> moments = new LinkedHashMap<>();
    final List<ChatMessage> messages = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Call> calls = new ArrayList<>();
    final List<CallLog> callLogs = new ArrayList<>();
    final List<GiftLog> giftLogs = new ArrayList<>();
    final Map<String, Room> rooms = new HashMap<>();
    /** Users waiting in the random search, with the filters they sent. */
    final Map<Long, JsonObject> searching = new LinkedHashMap<>();
    final Map<String, Integer> searchKeys = new HashMap<>();
    final List<JsonObject> trackedEvents = new ArrayList<>();
    final List<JsonObject> commits = new ArrayList<>();
    final List<Map<String, String>> appStarts = new ArrayList<>();
    final List<Map<String, String>> usageReports = new ArrayList<>();
    final Set<Long> online = new HashSet<>();

    private long nextUid = 100001;
    private long nextMomentId = 1;
    private int nextMessageId = 1;
    private int nextOrder = 1;
    private int nextRoom = 1;

    State(JsonObject data) {
        this.data = data;
    }

    // ---- users

    User createUser(String account, int loginType, String nickname, String avatar) {
        User u = new User();
        u.uid = nextUid++;
        u.account = account;
        u.loginType = loginType;
        u.nickname = nickname == null || nickname.isEmpty() ? (loginType == 6 ? "" : "user") + u.uid : nickname;
        u.avatar = avatar;
        u.myCode = Long.toString(u.uid, 36).toUpperCase(Locale.ROOT);
        JsonObject newUser = data.getAsJsonObject("newUser");
        u.diamond = newUser.get("diamond").getAsInt();
        u.preMinuteDiamond = newUser.get("preMinuteDiamond").getAsInt();
        u.minConsumeDiamond = newUser.get("minConsumeDiamond").getAsInt();
        u.createdAt = System.currentTimeMillis();
        u.token = newToken();
        users.put(u.uid, u);
        byToken.put(u.token, u);
        byAccount.put(loginType + ":" + account, u);
        return u;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    boolean blockedEitherWay(User a, User b) {
        return a.blocks.contains(b.uid) || b.blocks.contains(a.uid);
    }

    boolean inCall(long uid) {
        for (Call c : calls) {
            if (!c.ended && (c.callerUid == uid || c.calleeUid == uid)) {
                return true;
            }
        }
        return false;
    }

    /** 1 online, 2 busy, 0 offline (the app's chatStatus codes). */
    int chatStatus(User u) {
        if (!online.contains(u.uid)) {
            return 0;
        }
        return inCall(u.uid) || "busy".equals(u.selfStatus) ? 2 : 1;
    }

    boolean isVip(User u) {
        long now = System.currentTimeMillis();
        for (JsonObject v : u.vipInfos) {
            if (v.get("endTimestamp").getAsLong() > now) {
                return true;
            }
        }
        return false;
    }

    JsonObject userJson(User u, boolean self) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("anonymous", u.loginType == 6);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("smallAvatar", u.avatar);
        o.addProperty("age", u.age);
        o.addProperty("gender", u.gender);
        o.addProperty("address", u.address);
        o.addProperty("latitude", u.latitude);
        o.addProperty("longitude", u.longitude);
        o.addProperty("remark", u.remark);
        o.addProperty("tag", u.hobby);
        o.addProperty("hobby", u.hobby);
        o.addProperty("genderInterest", u.genderInterest);
        o.addProperty("likeType", u.likeType);
        o.addProperty("lookFor", u.lookFor);
        o.addProperty("preMinuteDiamond", u.preMinuteDiamond);
        o.addProperty("minConsumeDiamond", u.minConsumeDiamond);
        o.addProperty("chatStatus", chatStatus(u));
        o.addProperty("chatRealStatus", online.contains(u.uid) ? 1 : 0);
        o.addProperty("userType", isVip(u) ? 3 : u.userType);
        o.addProperty("userStatus", followers(u.uid) >= 10 ? 2 : 1);
        o.addProperty("followerNum", followers(u.uid));
        JsonArray images = new JsonArray();
        StringBuilder extra = new StringBuilder();
        for (Moment m : moments.values()) {
            if (m.uid == u.uid && m.imageUrl != null) {
                JsonObject media = new JsonObject();
                // moments hold pictures; the app takes type 1 for a video and any other for a picture
                media.addProperty("type", 0);
                media.addProperty("url", m.imageUrl);
                images.add(media);
                extra.append(extra.length() == 0 ? "" : ",").append(m.imageUrl);
            }
        }
        o.add("extraInfoList", images);
        o.addProperty("extraImg", extra.toString());
        if (self) {
            o.addProperty("mobile", u.mobile);
            o.addProperty("email", u.email);
            o.addProperty("myCode", u.myCode);
            o.addProperty("diamond", u.diamond);
            JsonArray vips = new JsonArray();
            long now = System.currentTimeMillis();
            for (JsonObject v : u.vipInfos) {
                JsonObject copy = v.deepCopy();
                long end = v.get("endTimestamp").getAsLong();
                copy.addProperty("surplusDays", Math.max(0, (int) Math.ceil((end - now) / 86400000.0)));
                copy.addProperty("isCurrentVip", end > now);
                vips.add(copy);
            }
            o.add("vipInfos", vips);
        }
        return o;
    }

    int followers(long uid) {
        int n = 0;
        for (User u : users.values()) {
            if (u.likes.contains(uid)) {
                n++;
            }
        }
        return n;
    }

    // ---- moments, messages, notices

    Moment newMoment(long uid) {
        Moment m = new Moment();
        m.id = nextMomentId++;
        m.uid = uid;
        m.createdAt = System.currentTimeMillis();
        moments.put(m.id, m);
        return m;
    }

    JsonObject momentJson(Moment m, long viewer) {
        User author = users.get(m.uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("uid", m.uid);
        o.addProperty("objectId", String.valueOf(m.id));
        o.addProperty("nickname", author.nickname);
        o.addProperty("avatar", author.avatar);
        o.addProperty("age", author.age);
        o.addProperty("chatStatus", chatStatus(author));
        o.addProperty("title", m.title);
        o.addProperty("createdTime", format(m.createdAt));
        JsonArray images = new JsonArray();
        if (m.imageUrl != null) {
            JsonObject img = new JsonObject();
            img.addProperty("path", m.imageUrl);
            images.add(img);
        }
        o.add("images", images);
        o.addProperty("likeStatus", m.likedBy.contains(viewer) ? 1 : 0);
        o.addProperty("myClaps", m.likedBy.size());
        o.addProperty("myComments", 0);
        return o;
    }

    ChatMessage newMessage(long from, long to, String text, int type, List<String> answers, int preMessageId) {
        ChatMessage m = new ChatMessage();
        m.id = nextMessageId++;
        m.fromUid = from;
        m.toUid = to;
        m.message = text;
        m.messageType = type;
        m.answerList = answers;
        m.preMessageId = preMessageId;
        m.timestamp = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    JsonObject messageJson(ChatMessage m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("fromUid", m.fromUid);
        o.addProperty("toUid", m.toUid);
        o.addProperty("message", m.message);
        o.addProperty("messageType", m.messageType);
        JsonArray answers = new JsonArray();
        if (m.answerList != null) {
            for (String a : m.answerList) {
                answers.add(a);
            }
        }
        o.add("answerList", answers);
        // The app keeps a message's number in preMessageId (the socket's chatNo) and answers with it.
        o.addProperty("preMessageId", m.id);
        o.addProperty("timestamp", m.timestamp);
        return o;
    }

    void notice(long toUid, long relateUid, String title) {
        Notice n = new Notice();
        n.toUid = toUid;
        n.relateUid = relateUid;
        n.title = title;
        n.timestamp = System.currentTimeMillis();
        notices.add(n);
    }

    // ---- orders, rooms

    String newOrderNo(String prefix) {
        return prefix + System.currentTimeMillis() + String.format(Locale.ROOT, "%04d", nextOrder++);
    }

    String newRoomId() {
        return "room" + System.currentTimeMillis() + "_" + nextRoom++;
    }

    boolean hasPaidOrder(long uid) {
        for (Order o : orders.values()) {
            if (o.uid == uid && o.paid) {
                return true;
            }
        }
        return false;
    }

    // ---- catalogue (from the data file)

    /** A diamond product, VIP package or first-offer product by its productIosId, or null. */
    JsonObject product(String productIosId) {
        if (productIosId == null) {
            return null;
        }
        for (String list : new String[]{"products", "vipPackages", "offers"}) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                if (productIosId.equals(e.getAsJsonObject().get("productIosId").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        for (JsonElement e : data.getAsJsonObject("firstOffer").getAsJsonArray("productList")) {
            if (productIosId.equals(e.getAsJsonObject().get("productIosId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    boolean isFirstOffer(String productIosId) {
        for (JsonElement e : data.getAsJsonObject("firstOffer").getAsJsonArray("productList")) {
            if (e.getAsJsonObject().get("productIosId").getAsString().equals(productIosId)) {
                return true;
            }
        }
        return false;
    }

    /** The price of a gift by its id, or -1. */
    int giftPrice(int giftId) {
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            if (e.getAsJsonObject().get("id").getAsInt() == giftId) {
                return e.getAsJsonObject().get("price").getAsInt();
            }
        }
        return -1;
    }

    // ---- time

    static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Start (ms, UTC) of the week (Monday) that is weeksAgo weeks before the current one. */
    static long weekStart(int weeksAgo) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ROOT);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (c.getTimeInMillis() > System.currentTimeMillis()) {
            c.add(Calendar.WEEK_OF_YEAR, -1);
        }
        c.add(Calendar.WEEK_OF_YEAR, -weeksAgo);
        return c.getTimeInMillis();
    }
}
