// Stand-in for momo's backend: the app's REST API (the ApiService paths that ApiClient calls).
// Every answer is the envelope {"code":200,"msg":...,"data":...}; the "token" header names the
// caller. Replies are computed from the in-memory State.
package com.zalvidex.momo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class RestApi {

    static final int OK = 200;
    static final int NOT_ENOUGH = 1006;

    private final MomoServer server;
    private final State state;

    RestApi(MomoServer server) {
        this.server = server;
        this.state = server.state;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("msg", "success");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    JsonObject handle(MomoServer.Req req) {
        synchronized (state) {
            String path = req.path;
            if (path.equals("api2/user/login")) {
                return login(req);
            }
            State.User me = req.token == null ? null : state.byToken.get(req.token);
            if (me == null) {
                return fail(401, "token invalid, please log in");
            }
            switch (path) {
                // account and profile
                case "api/user/info": return userInfo(me, req);
                case "api/user/profile": return ok(state.userJson(me, true));
                case "api2/user/setProfile": return setProfile(me, req);
                case "api/user/upload": return upload(req);
                case "api/uploadMedia": return uploadMedia(me, req);
                case "api/user/status": return status(me, req);
                case "api/tracking": return track(me, req);
                case "api/save/record": return saveRecord(me, req);
                // users
                case "api/user/list": return userList(me, req, false);
                case "api2/user/list3": return userList(me, req, true);
                case "api/user/search": return search(me, req);
                case "api/tag/list": return tags();
                case "api/chat/status": return chatStatus(me);
                case "user/block": return block(me, req);
                case "api2/user/like": return like(me, req);
                // messages
                case "api/message/unReadNum": return unread(me);
                case "message/list": return notifications(me, req);
                case "message/user/list": return chatUsers(me, req);
                case "api2/message/user/detail": return chatMessages(me, req);
                case "api/message/send": return sendMessage(me, req);
                case "api/answer/msg": return answerMessage(me, req);
                // moments
                case "api/user/dynamic": return moments(me, req, false);
                case "api/page/img": return moments(me, req, true);
                case "api/dynamic/interaction": return likeMoment(me, req);
                case "api/user/delete/dynamic": return deleteMoment(me, req);
                case "dynamic/uploadMedia": return postMoment(me, req);
                // products and payment
                case "api/payment/type": return ok(new JsonPrimitive(state.data.get("payWay").getAsInt()));
                case "api/product/list": return ok(state.data.getAsJsonArray("products").deepCopy());
                case "api/product/vip/list": return ok(state.data.getAsJsonArray("vipPackages").deepCopy());
                case "api/product/first/discount": return firstDiscount(me);
                case "api/stripe/payment/init": return createOrder(me, req);
                case "api/pay/report": return reportPayment(me, req);
                // diamonds, rewards, logs
                case "api/user/ad/reward": return adReward(me, req);
                case "api/user/reward": return reward(me, req);
                case "api/call/weekly/list": return callLogs(me, req);
                case "api/call/weekly/total": return callTotal(me);
                case "api/reward/weekly/list": return giftLog(me);
                case "api/invite/info": return inviteInfo(me);
                // random search, preview calls, calls
                case "api/radar/startNew": return server.hub.startSearch(me, req);
                case "api/radar/end": return server.hub.endSearch(me);
                case "api/radar/skip": return server.hub.skip(me, req.str("roomId"));
                case "api/radar/chat": return server.hub.radarChat(me, req.str("roomId"));
                case "api/pvsc/redHeart": return server.hub.redHeart(me, req.str("roomId"), req.lng("remoteUid", 0));
                case "api/pvsc/leave": return server.hub.leaveRoom(me, req.str("roomId"), "PB");
                case "api/pvsc/down": return server.hub.leaveRoom(me, req.str("roomId"), "CC");
                case "api/chat/over": return server.hub.chatOver(me, req.str("roomId"), req.str("flag"));
                case "api/websocket/commit": return server.hub.commit(me, req);
                default: return fail(404, "no such path: " + path);
            }
        }
    }

    // ---- account and profile

    private JsonObject login(MomoServer.Req req) {
        String account = req.any("account", "token");
        if (account == null || account.isEmpty()) {
            return fail(400, "account missing");
        }
        int loginType = req.integer("loginType", 0);
        State.User u = state.byAccount.get(loginType + ":" + account);
        if (u == null) {
            u = state.createUser(account, loginType, req.str("nickname"), req.str("avatar"));
        } else {
            // a new login gives a new token; the old one stops working
            state.byToken.remove(u.token);
            u.token = state.newToken();
            state.byToken.put(u.token, u);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", u.token);
        data.add("user", state.userJson(u, true));
        return ok(data);
    }

    private JsonObject userInfo(State.User me, MomoServer.Req req) {
        long uid = req.lng("uid", me.uid);
        State.User u = state.users.get(uid == 0 ? me.uid : uid);
        if (u == null) {
            return fail(404, "user not found");
        }
        return ok(state.userJson(u, u == me));
    }

    private JsonObject setProfile(State.User me, MomoServer.Req req) {
        String v;
        if ((v = req.str("mobile")) != null) me.mobile = v;
        if ((v = req.str("nickname")) != null && !v.isEmpty()) me.nickname = v;
        if ((v = req.str("avatar")) != null && !v.isEmpty()) me.avatar = v;
        if ((v = req.str("gender")) != null) me.gender = gender(v, me.gender);
        if (req.str("age") != null) me.age = req.integer("age", me.age);
        if ((v = req.str("address")) != null) me.address = v;
        if (req.str("latitude") != null) me.latitude = req.dbl("latitude", me.latitude);
        if (req.str("longitude") != null) me.longitude = req.dbl("longitude", me.longitude);
        if ((v = req.str("email")) != null) me.email = v;
        if ((v = req.str("remark")) != null) me.remark = v;
        if ((v = req.str("hobby")) != null) me.hobby = v;
        if ((v = req.str("genderInterest")) != null) me.genderInterest = v;
        if ((v = req.str("likeType")) != null) me.likeType = v;
        if ((v = req.str("lookFor")) != null) me.lookFor = v;
        if (req.str("preMinuteDiamond") != null) {
            int price = req.integer("preMinuteDiamond", -1);
            if (price < 0) {
                return fail(400, "invalid price");
            }
            me.preMinuteDiamond = price;
            me.minConsumeDiamond = price;
        }
        return ok(state.userJson(me, true));
    }

    private static int gender(String v, int fallback) {
        String s = v.trim().toLowerCase(Locale.ROOT);
        if (s.equals("male") || s.equals("m") || s.equals("man")) return 1;
        if (s.equals("female") || s.equals("f") || s.equals("woman")) return 2;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JsonObject upload(MomoServer.Req req) {
        MomoServer.Req.Part file = req.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return fail(400, "file missing");
        }
        return ok(new JsonPrimitive(server.store(file)));
    }

    private JsonObject uploadMedia(State.User me, MomoServer.Req req) {
        MomoServer.Req.Part file = req.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return fail(400, "file missing");
        }
        me.avatar = server.store(file);
        return ok(state.userJson(me, true));
    }

    private JsonObject status(State.User me, MomoServer.Req req) {
        String s = req.str("status");
        if (!"online".equals(s) && !"busy".equals(s)) {
            return fail(400, "status must be online or busy");
        }
        me.selfStatus = s;
        return ok(new JsonPrimitive(s));
    }

    private JsonObject track(State.User me, MomoServer.Req req) {
        JsonObject e = req.json == null ? new JsonObject() : req.json.deepCopy();
        e.addProperty("uid", me.uid);
        e.addProperty("timestamp", System.currentTimeMillis());
        state.trackedEvents.add(e);
        return ok(null);
    }

    private JsonObject saveRecord(State.User me, MomoServer.Req req) {
        String refby = req.str("refby");
        if (me.refby == null && refby != null && !refby.isEmpty()) {
            State.User inviter = null;
            for (State.User u : state.users.values()) {
                if (refby.equalsIgnoreCase(u.myCode) || refby.equals(String.valueOf(u.uid))) {
                    inviter = u;
                }
            }
            if (inviter != null && inviter != me) {
                me.refby = refby;
                me.source = req.str("source");
                inviter.diamond += state.data.get("inviteRewardDiamond").getAsInt();
                state.notice(inviter.uid, me.uid, "joined with your invitation");
                server.hub.pushBalance(inviter);
            }
        }
        return ok(me.refby == null ? null : new JsonPrimitive(me.refby));
    }

    // ---- users

    private List<State.User> visibleUsers(State.User me) {
        List<State.User> list = new ArrayList<>();
        for (State.User u : state.users.values()) {
            if (u != me && !state.blockedEitherWay(me, u)) {
                list.add(u);
            }
        }
        return list;
    }

    private JsonObject page(List<JsonObject> all, MomoServer.Req req) {
        int page = Math.max(1, req.integer("page", 1));
        int size = Math.max(1, req.integer("size", 20));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            records.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("records", records);
        o.addProperty("total", all.size());
        o.addProperty("current", page);
        o.addProperty("size", size);
        return ok(o);
    }

    /** user/list: online first, then newest; list3 (popular): most liked first. */
    private JsonObject userList(final State.User me, MomoServer.Req req, boolean popular) {
        List<State.User> users = visibleUsers(me);
        if (popular) {
            Collections.sort(users, new Comparator<State.User>() {
                @Override
                public int compare(State.User a, State.User b) {
                    return Integer.compare(state.followers(b.uid), state.followers(a.uid));
                }
            });
        } else {
            Collections.reverse(users);
            Collections.sort(users, new Comparator<State.User>() {
                @Override
                public int compare(State.User a, State.User b) {
                    return Integer.compare(rank(state.chatStatus(a)), rank(state.chatStatus(b)));
                }
            });
        }
        List<JsonObject> all = new ArrayList<>();
        for (State.User u : users) {
            all.add(state.userJson(u, false));
        }
        return page(all, req);
    }

    private static int rank(int chatStatus) {
        return chatStatus == 1 ? 0 : chatStatus == 2 ? 1 : 2;
    }

    private JsonObject search(State.User me, MomoServer.Req req) {
        String key = req.str("key");
        key = key == null ? "" : key.trim();
        if (!key.isEmpty()) {
            String k = key.toLowerCase(Locale.ROOT);
            state.searchKeys.put(k, state.searchKeys.getOrDefault(k, 0) + 1);
        }
        String k = key.toLowerCase(Locale.ROOT);
        List<JsonObject> all = new ArrayList<>();
        for (State.User u : visibleUsers(me)) {
            if (k.isEmpty() || String.valueOf(u.uid).equals(k)
                    || (u.myCode != null && u.myCode.equalsIgnoreCase(k))
                    || (u.nickname != null && u.nickname.toLowerCase(Locale.ROOT).contains(k))
                    || (u.hobby != null && u.hobby.toLowerCase(Locale.ROOT).contains(k))) {
                all.add(state.userJson(u, false));
            }
        }
        return page(all, req);
    }

    /** Hot keywords: the most searched words, then the hobbies users wrote most often. */
    private JsonObject tags() {
        final Map<String, Integer> counts = new LinkedHashMap<>(state.searchKeys);
        Map<String, Integer> hobbies = new HashMap<>();
        for (State.User u : state.users.values()) {
            if (u.hobby != null) {
                for (String h : u.hobby.split("[,;#]")) {
                    h = h.trim().toLowerCase(Locale.ROOT);
                    if (!h.isEmpty()) {
                        hobbies.put(h, hobbies.getOrDefault(h, 0) + 1);
                    }
                }
            }
        }
        List<String> words = new ArrayList<>(counts.keySet());
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.compare(counts.get(b), counts.get(a));
            }
        });
        final Map<String, Integer> h = hobbies;
        List<String> hobbyWords = new ArrayList<>(hobbies.keySet());
        Collections.sort(hobbyWords, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.compare(h.get(b), h.get(a));
            }
        });
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (List<String> source : Arrays.asList(words, hobbyWords)) {
            for (String w : source) {
                if (out.size() < 10 && !seen.contains(w)) {
                    seen.add(w);
                    out.add(w);
                }
            }
        }
        return ok(out);
    }

    private JsonObject chatStatus(State.User me) {
        JsonArray out = new JsonArray();
        for (State.User u : visibleUsers(me)) {
            out.add(state.userJson(u, false));
        }
        return ok(out);
    }

    private JsonObject block(State.User me, MomoServer.Req req) {
        State.User u = state.users.get(req.lng("uid", -1));
        if (u == null) {
            return fail(404, "user not found");
        }
        if (u == me) {
            return fail(400, "cannot block yourself");
        }
        me.blocks.add(u.uid);
        me.likes.remove(u.uid);
        return ok(null);
    }

    private JsonObject like(State.User me, MomoServer.Req req) {
        State.User u = state.users.get(req.lng("uid", -1));
        if (u == null || u == me) {
            return fail(404, "user not found");
        }
        if (state.blockedEitherWay(me, u)) {
            return fail(403, "blocked");
        }
        int status = req.integer("status", 1);
        if (status == 1) {
            boolean isNew = me.likes.add(u.uid);
            if (isNew) {
                state.notice(u.uid, me.uid, "likes you");
            }
            server.hub.liked(me, u, isNew);
        } else {
            me.likes.remove(u.uid);
        }
        return ok(new JsonPrimitive(me.likes.contains(u.uid) ? 1 : 0));
    }

    // ---- messages and notifications

    private JsonObject unread(State.User me) {
        int n = 0;
        for (State.ChatMessage m : state.messages) {
            if (m.toUid == me.uid && !m.read && !me.blocks.contains(m.fromUid)) {
                n++;
            }
        }
        for (State.Notice notice : state.notices) {
            if (notice.toUid == me.uid && !notice.seen) {
                n++;
            }
        }
        return ok(new JsonPrimitive(n));
    }

    private JsonObject notifications(State.User me, MomoServer.Req req) {
        List<JsonObject> all = new ArrayList<>();
        for (int i = state.notices.size() - 1; i >= 0; i--) {
            State.Notice n = state.notices.get(i);
            State.User other = state.users.get(n.relateUid);
            if (n.toUid == me.uid && other != null && !me.blocks.contains(other.uid)) {
                n.seen = true;
                JsonObject o = new JsonObject();
                o.addProperty("relateUid", other.uid);
                o.addProperty("nickname", other.nickname);
                o.addProperty("avatar", other.avatar);
                o.addProperty("title", n.title);
                o.addProperty("timestamp", n.timestamp);
                all.add(o);
            }
        }
        return page(all, req);
    }

    private JsonObject chatUsers(State.User me, MomoServer.Req req) {
        Map<Long, JsonObject> byUser = new LinkedHashMap<>();
        for (int i = state.messages.size() - 1; i >= 0; i--) {
            State.ChatMessage m = state.messages.get(i);
            if (m.fromUid != me.uid && m.toUid != me.uid) {
                continue;
            }
            long otherUid = m.fromUid == me.uid ? m.toUid : m.fromUid;
            State.User other = state.users.get(otherUid);
            if (other == null || state.blockedEitherWay(me, other)) {
                continue;
            }
            JsonObject o = byUser.get(otherUid);
            if (o == null) {
                o = new JsonObject();
                o.addProperty("relateUid", otherUid);
                o.addProperty("nickname", other.nickname);
                o.addProperty("avatar", other.avatar);
                o.addProperty("lastMessage", m.message);
                o.addProperty("messageType", m.messageType);
                o.addProperty("timestamp", m.timestamp);
                o.addProperty("diamond", other.preMinuteDiamond);
                o.addProperty("unReadCount", 0);
                byUser.put(otherUid, o);
            }
            if (m.toUid == me.uid && !m.read) {
                o.addProperty("unReadCount", o.get("unReadCount").getAsInt() + 1);
            }
        }
        List<JsonObject> all = new ArrayList<>(byUser.values());
        int page = Math.max(1, req.integer("page", 1));
        int size = Math.max(1, req.integer("size", 100));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            out.add(all.get(i));
        }
        return ok(out);
    }

    /** The other user of a chat: relateUid, uid, toUid or remoteUid. */
    private static long peer(MomoServer.Req req) {
        return req.lng(firstPresent(req, "relateUid", "uid", "toUid", "remoteUid"), -1);
    }

    private static String firstPresent(MomoServer.Req req, String... keys) {
        for (String k : keys) {
            if (req.str(k) != null) {
                return k;
            }
        }
        return keys[0];
    }

    private JsonObject chatMessages(State.User me, MomoServer.Req req) {
        long other = peer(req);
        List<JsonObject> all = new ArrayList<>();
        for (State.ChatMessage m : state.messages) {
            if ((m.fromUid == me.uid && m.toUid == other) || (m.fromUid == other && m.toUid == me.uid)) {
                if (m.toUid == me.uid) {
                    m.read = true;
                }
                all.add(state.messageJson(m));
            }
        }
        // newest page first, each page in time order
        int page = Math.max(1, req.integer("page", 1));
        int size = Math.max(1, req.integer("size", 50));
        int end = all.size() - (page - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, end - size); i < end; i++) {
            out.add(all.get(i));
        }
        return ok(out);
    }

    private JsonObject sendMessage(State.User me, MomoServer.Req req) {
        State.User to = state.users.get(peer(req));
        String text = req.any("message", "content", "value", "text");
        if (to == null || to == me) {
            return fail(404, "user not found");
        }
        if (text == null || text.isEmpty()) {
            return fail(400, "message missing");
        }
        if (state.blockedEitherWay(me, to)) {
            return fail(403, "blocked");
        }
        // the app: 1 video, 2 image, 4 voice; a message without a type is text (0)
        int type = req.integer(req.str("messageType") != null ? "messageType" : "type", 0);
        List<String> answers = answers(req);
        State.ChatMessage m = state.newMessage(me.uid, to.uid, text, type, answers, req.integer("preMessageId", 0));
        server.hub.deliver(m);
        return ok(state.messageJson(m));
    }

    private static List<String> answers(MomoServer.Req req) {
        JsonArray arr = req.jsonArray("answerList");
        List<String> list = new ArrayList<>();
        if (arr != null) {
            for (JsonElement e : arr) {
                list.add(e.getAsString());
            }
        } else if (req.any("answerList", "answers", "sdp") != null) {
            for (String s : req.any("answerList", "answers", "sdp").split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list.isEmpty() ? null : list;
    }

    /** Answers a message that offered choices: the answer goes back to its sender. */
    private JsonObject answerMessage(State.User me, MomoServer.Req req) {
        int id = req.integer(firstPresent(req, "preMessageId", "messageId", "chatNo", "id"), -1);
        State.ChatMessage question = null;
        for (State.ChatMessage m : state.messages) {
            if (m.id == id) {
                question = m;
            }
        }
        if (question == null || question.toUid != me.uid) {
            return fail(404, "message not found");
        }
        String answer = req.any("answer", "message", "content", "value");
        if (answer == null || answer.isEmpty()) {
            return fail(400, "answer missing");
        }
        if (question.answerList != null && !question.answerList.contains(answer)) {
            return fail(400, "not one of the offered answers");
        }
        question.read = true;
        State.ChatMessage m = state.newMessage(me.uid, question.fromUid, answer, question.messageType, null, question.id);
        server.hub.deliver(m);
        return ok(state.messageJson(m));
    }

    // ---- moments

    private JsonObject moments(State.User me, MomoServer.Req req, boolean imagesOnly) {
        // api/user/dynamic lists the moments of the uid; api/page/img (the feed tab, which sends the
        // viewer's own uid) lists everyone's picture moments.
        String uidText = req.str("uid");
        long uid = imagesOnly || uidText == null || uidText.isEmpty() || "0".equals(uidText) ? -1 : req.lng("uid", -1);
        List<State.Moment> list = new ArrayList<>(state.moments.values());
        Collections.reverse(list);
        List<JsonObject> all = new ArrayList<>();
        for (State.Moment m : list) {
            State.User author = state.users.get(m.uid);
            if ((uid < 0 || m.uid == uid) && (!imagesOnly || m.imageUrl != null)
                    && author != null && !state.blockedEitherWay(me, author)) {
                all.add(state.momentJson(m, me.uid));
            }
        }
        return page(all, req);
    }

    private JsonObject likeMoment(State.User me, MomoServer.Req req) {
        State.Moment m = state.moments.get(req.lng("id", -1));
        if (m == null) {
            return fail(404, "moment not found");
        }
        if (m.likedBy.remove(me.uid)) {
            return ok(state.momentJson(m, me.uid));
        }
        m.likedBy.add(me.uid);
        if (m.uid != me.uid) {
            state.notice(m.uid, me.uid, "liked your moment");
        }
        return ok(state.momentJson(m, me.uid));
    }

    private JsonObject deleteMoment(State.User me, MomoServer.Req req) {
        State.Moment m = state.moments.get(req.lng("id", -1));
        if (m == null) {
            return fail(404, "moment not found");
        }
        if (m.uid != me.uid) {
            return fail(403, "not your moment");
        }
        state.moments.remove(m.id);
        return ok(null);
    }

    private JsonObject postMoment(State.User me, MomoServer.Req req) {
        MomoServer.Req.Part file = req.files.get("file");
        String title = req.str("title");
        if ((file == null || file.bytes.length == 0) && (title == null || title.isEmpty())) {
            return fail(400, "empty moment");
        }
        State.Moment m = state.newMoment(me.uid);
        m.title = title;
        m.imageUrl = file == null || file.bytes.length == 0 ? null : server.store(file);
        m.width = req.integer("width", 0);
        m.height = req.integer("height", 0);
        m.address = req.str("address");
        m.latitude = req.dbl("latitude", 0);
        m.longitude = req.dbl("longitude", 0);
        return ok(m.imageUrl == null ? new JsonPrimitive(String.valueOf(m.id)) : new JsonPrimitive(m.imageUrl));
    }

    // ---- products and payment

    private JsonObject firstDiscount(State.User me) {
        if (state.hasPaidOrder(me.uid)) {
            return ok(null);
        }
        return ok(state.data.getAsJsonObject("firstOffer").deepCopy());
    }

    private JsonObject createOrder(State.User me, MomoServer.Req req) {
        String productIosId = req.str("productIosId");
        JsonObject product = state.product(productIosId);
        if (product == null) {
            return fail(404, "unknown product");
        }
        if (state.isFirstOffer(productIosId) && state.hasPaidOrder(me.uid)) {
            return fail(400, "the first offer is only for the first purchase");
        }
        State.Order o = new State.Order();
        o.orderNo = state.newOrderNo("MO");
        o.uid = me.uid;
        o.productIosId = productIosId;
        o.quantity = Math.max(1, req.integer("quantity", 1));
        o.money = product.get("money").getAsDouble() * o.quantity;
        o.currency = "USD";
        o.payType = req.str("payType");
        o.origin = "app";
        o.createdAt = System.currentTimeMillis();
        state.orders.put(o.orderNo, o);
        return ok(new JsonPrimitive(o.orderNo));
    }

    private JsonObject reportPayment(State.User me, MomoServer.Req req) {
        State.Order o = state.orders.get(req.any("orderId", "orderNo"));
        if (o == null || o.uid != me.uid) {
            return fail(404, "order not found");
        }
        if (!o.paid) {
            return fail(402, "order not paid");
        }
        o.reported = true;
        return ok(null);
    }

    // ---- diamonds, rewards, logs

    private JsonObject adReward(State.User me, MomoServer.Req req) {
        int amount = req.integer("amount", 0);
        if (amount <= 0) {
            return fail(400, "invalid amount");
        }
        me.diamond += amount;
        server.hub.pushBalance(me);
        return ok(new JsonPrimitive(String.valueOf(me.diamond)));
    }

    /** Moves diamonds from the caller to a user (a gift or another reward); 1006 when short. */
    private JsonObject reward(State.User me, MomoServer.Req req) {
        State.User to = state.users.get(req.lng("uid", -1));
        if (to == null || to == me) {
            return fail(404, "user not found");
        }
        if (state.blockedEitherWay(me, to)) {
            return fail(403, "blocked");
        }
        int giftId = req.integer("giftId", 0);
        int price = giftId > 0 ? state.giftPrice(giftId) : req.integer("value", -1);
        if (price <= 0) {
            return fail(400, "invalid gift");
        }
        if (me.diamond < price) {
            return fail(NOT_ENOUGH, "Diamonds not enough");
        }
        me.diamond -= price;
        to.diamond += price;
        State.GiftLog g = new State.GiftLog();
        g.fromUid = me.uid;
        g.toUid = to.uid;
        g.price = price;
        g.giftId = giftId;
        g.createdAt = System.currentTimeMillis();
        state.giftLogs.add(g);
        String type = req.str("type");
        state.notice(to.uid, me.uid, "sent you a " + (type == null ? "gift" : type)
                + " (" + price + " diamonds)");
        server.hub.pushBalance(me);
        server.hub.pushBalance(to);
        return ok(new JsonPrimitive(me.diamond));
    }

    private JsonObject callLogs(State.User me, MomoServer.Req req) {
        List<JsonObject> all = new ArrayList<>();
        for (int i = state.callLogs.size() - 1; i >= 0; i--) {
            State.CallLog c = state.callLogs.get(i);
            State.User other = state.users.get(c.otherUid);
            if (c.ownerUid != me.uid || other == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("callerType", c.callerType);
            o.addProperty("nickname", other.nickname);
            o.addProperty("avatar", other.avatar);
            o.addProperty("createTimestamp", c.createdAt);
            o.addProperty("secondDesc", String.format(Locale.ROOT, "%02d:%02d", c.seconds / 60, c.seconds % 60));
            o.addProperty("diamond", c.diamond);
            all.add(o);
        }
        return page(all, req);
    }

    private JsonObject callTotal(State.User me) {
        long thisWeek = State.weekStart(0);
        long lastWeek = State.weekStart(1);
        int total = 0, totalTime = 0, thisNums = 0, lastNums = 0, lastTime = 0, lastDiamond = 0;
        for (State.CallLog c : state.callLogs) {
            if (c.ownerUid != me.uid) {
                continue;
            }
            // diamonds earned are those of answered calls (callerType 2)
            int earned = c.callerType == 2 ? c.diamond : 0;
            total += earned;
            totalTime += c.seconds;
            if (c.createdAt >= thisWeek) {
                thisNums++;
            } else if (c.createdAt >= lastWeek) {
                lastNums++;
                lastTime += c.seconds;
                lastDiamond += earned;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalDiamond", total);
        o.addProperty("thisWeeklyCallNums", String.valueOf(thisNums));
        o.addProperty("lastWeeklyTime", lastTime);
        o.addProperty("lastWeeklyDiamond", lastDiamond);
        o.addProperty("lastWeeklyCallNums", String.valueOf(lastNums));
        o.addProperty("totalTime", totalTime);
        return ok(o);
    }

    /** Gifts received this week grouped by price, this week's and last week's totals. */
    private JsonObject giftLog(State.User me) {
        long thisWeek = State.weekStart(0);
        long lastWeek = State.weekStart(1);
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        int total = 0, last = 0;
        for (State.GiftLog g : state.giftLogs) {
            if (g.toUid != me.uid) {
                continue;
            }
            if (g.createdAt >= thisWeek) {
                total += g.price;
                counts.put(g.price, counts.getOrDefault(g.price, 0) + 1);
            } else if (g.createdAt >= lastWeek) {
                last += g.price;
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("price", String.valueOf(e.getKey()));
            o.addProperty("num", e.getValue());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("recordList", list);
        o.addProperty("totalDiamond", total);
        o.addProperty("lastWeeklyDiamond", last);
        return ok(o);
    }

    private JsonObject inviteInfo(State.User me) {
        int n = 0;
        for (State.User u : state.users.values()) {
            if (u.refby != null && (u.refby.equalsIgnoreCase(me.myCode) || u.refby.equals(String.valueOf(me.uid)))) {
                n++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalUserNum", n);
        o.addProperty("totalInviteDiamond", n * state.data.get("inviteRewardDiamond").getAsInt());
        return ok(o);
    }
}
