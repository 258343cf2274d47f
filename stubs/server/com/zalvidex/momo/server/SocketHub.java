// Stand-in for momo's backend: the socket that WsClient speaks (ws://.../websocket?token=...).
// It answers HB, passes call signalling between connected users (SC, AC/ST, CC, PVAC, RG), pairs
// users of the random search (RC, SC for a heart, PB), delivers chat messages (MC) and pushes PCU,
// PC, PCM, NM, PD, QS, PVSC, EM and OPD when REST calls or other clients cause them. Every message carries
// key, type "COM", levelType (20 = the client must commit it through api/websocket/commit) and a
// fresh requestId.
package com.zalvidex.momo.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

class SocketHub {

    private final MomoServer server;
    private final State state;
    final Map<Long, WebSocket> sessions = new HashMap<>();
    /** Sockets opened and heartbeats received, per user. */
    final Map<Long, Integer> opened = new HashMap<>();
    final Map<Long, Integer> heartbeats = new HashMap<>();
    /** Sockets of each user that are open now (a takeover leaves the older one open). */
    final Map<Long, Set<WebSocket>> open = new HashMap<>();
    /** levelType 20 messages per user, by requestId, until committed. */
    private final Map<Long, LinkedHashMap<String, JsonObject>> pending = new HashMap<>();
    /** The filters of each user's last random search (kept for skip). */
    final Map<Long, JsonObject> lastFilters = new HashMap<>();
    private final Map<State.Call, ScheduledFuture<?>> billing = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "momo-server-billing");
        t.setDaemon(true);
        return t;
    });
    private long nextRequestId = 1;
    volatile long billingIntervalMillis;

    SocketHub(MomoServer server) {
        this.server = server;
        this.state = server.state;
        billingIntervalMillis = state.data.get("billingIntervalSeconds").getAsLong() * 1000L;
    }

    void shutdown() {
        timer.shutdownNow();
        synchronized (state) {
            for (WebSocket ws : new ArrayList<>(sessions.values())) {
                ws.close(1001, "server shutdown");
            }
            sessions.clear();
            state.online.clear();
        }
    }

    // ---- connections

    MockResponse upgrade(MomoServer.Req req) {
        final State.User user;
        synchronized (state) {
            String token = req.query.get("token");
            user = token == null ? null : state.byToken.get(token);
        }
        if (user == null) {
            return new MockResponse().setResponseCode(401).setBody("token invalid");
        }
        final long uid = user.uid;
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (state) {
                    // a newer connection of the same user takes over; the old one is left to its client
                    sessions.put(uid, webSocket);
                    opened.merge(uid, 1, Integer::sum);
                    open.computeIfAbsent(uid, k -> new HashSet<>()).add(webSocket);
                    state.online.add(uid);
                    LinkedHashMap<String, JsonObject> waiting = pending.get(uid);
                    if (waiting != null) {
                        for (JsonObject msg : waiting.values()) {
                            webSocket.send(msg.toString());
                        }
                    }
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (state) {
                    try {
                        receive(uid, text);
                    } catch (RuntimeException e) {
                        // a malformed message is dropped; the connection stays
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                gone(uid, webSocket);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                gone(uid, webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                gone(uid, webSocket);
            }
        });
    }

    private void gone(long uid, WebSocket webSocket) {
        synchronized (state) {
            if (open.containsKey(uid)) {
                open.get(uid).remove(webSocket);
            }
            if (sessions.get(uid) != webSocket) {
                return;
            }
            sessions.remove(uid);
            state.online.remove(uid);
            State.User me = state.users.get(uid);
            endSearch(me);
            State.Call call = activeCall(uid);
            if (call != null) {
                push(call.callerUid == uid ? call.calleeUid : call.callerUid, "CC", new JsonObject(), false);
                finish(call);
            }
        }
    }

    // ---- sending

    /** Sends one message to a user if connected; levelType 20 ones wait for a commit. */
    boolean push(long uid, String key, JsonObject fields, boolean level20) {
        JsonObject msg = new JsonObject();
        msg.addProperty("key", key);
        msg.addProperty("type", "COM");
        msg.addProperty("levelType", level20 ? 20 : 0);
        msg.addProperty("requestId", "R" + (nextRequestId++));
        for (Map.Entry<String, com.google.gson.JsonElement> e : fields.entrySet()) {
            // absent rather than null: the client's optString would read null as "null"
            if (!e.getValue().isJsonNull()) {
                msg.add(e.getKey(), e.getValue());
            }
        }
        if (level20) {
            LinkedHashMap<String, JsonObject> waiting = pending.get(uid);
            if (waiting == null) {
                waiting = new LinkedHashMap<>();
                pending.put(uid, waiting);
            }
            waiting.put(msg.get("requestId").getAsString(), msg);
        }
        WebSocket ws = sessions.get(uid);
        return ws != null && ws.send(msg.toString());
    }

    void pushBalance(State.User u) {
        JsonObject pc = new JsonObject();
        pc.addProperty("value", u.diamond);
        push(u.uid, "PC", pc, false);
    }

    List<String> pending(long uid) {
        synchronized (state) {
            List<String> list = new ArrayList<>();
            LinkedHashMap<String, JsonObject> waiting = pending.get(uid);
            if (waiting != null) {
                for (JsonObject o : waiting.values()) {
                    list.add(o.toString());
                }
            }
            return list;
        }
    }

    JsonObject commit(State.User me, MomoServer.Req req) {
        String key = req.str("key");
        String requestId = req.str("requestId");
        JsonObject record = new JsonObject();
        record.addProperty("uid", me.uid);
        record.addProperty("key", key);
        record.addProperty("requestId", requestId);
        state.commits.add(record);
        LinkedHashMap<String, JsonObject> waiting = pending.get(me.uid);
        boolean matched = false;
        if (waiting != null && requestId != null) {
            JsonObject msg = waiting.get(requestId);
            if (msg != null && (key == null || key.equals(msg.get("key").getAsString()))) {
                waiting.remove(requestId);
                matched = true;
            }
        }
        return RestApi.ok(new com.google.gson.JsonPrimitive(matched));
    }

    private static JsonObject userFields(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("remoteUid", String.valueOf(u.uid));
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar == null ? "" : u.avatar);
        return o;
    }

    // ---- receiving

    /** A field as text, or null when absent or null. */
    private static String text(JsonObject msg, String key) {
        return msg.has(key) && !msg.get(key).isJsonNull() ? msg.get(key).getAsString() : null;
    }

    private void receive(long uid, String text) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        State.User me = state.users.get(uid);
        String key = text(msg, "key") == null ? "" : text(msg, "key");
        long remote = -1;
        try {
            remote = text(msg, "remoteUid") == null ? -1 : Long.parseLong(text(msg, "remoteUid").trim());
        } catch (RuntimeException ignored) {
            // not a number: no remote user
        }
        String value = text(msg, "value");
        switch (key) {
            case "HB": {
                heartbeats.merge(uid, 1, Integer::sum);
                JsonObject hb = new JsonObject();
                hb.addProperty("value", String.valueOf(uid));
                push(uid, "HB", hb, false);
                break;
            }
            case "SC":
                call(me, state.users.get(remote), msg);
                break;
            case "AC":
                answer(me, remote, "1".equals(value));
                break;
            case "CC": {
                State.Call c = activeCall(uid);
                if (c != null) {
                    push(c.callerUid == uid ? c.calleeUid : c.callerUid, "CC", new JsonObject(), false);
                    finish(c);
                }
                break;
            }
            case "PVAC":
                previewAnswer(me, state.users.get(remote), "1".equals(value));
                break;
            case "RG": {
                State.User to = state.users.get(remote);
                if (to != null && !state.blockedEitherWay(me, to)) {
                    JsonObject rg = userFields(me);
                    rg.addProperty("value", value);
                    push(to.uid, "RG", rg, false);
                }
                break;
            }
            case "MC": {
                State.User to = state.users.get(remote);
                if (to != null && to != me && value != null && !state.blockedEitherWay(me, to)) {
                    int type = 0;
                    try {
                        type = Integer.parseInt(text(msg, "temp"));
                    } catch (RuntimeException ignored) {
                        // no type: a text message
                    }
                    List<String> answers = null;
                    if (text(msg, "sdp") != null && !text(msg, "sdp").isEmpty()) {
                        answers = new ArrayList<>(java.util.Arrays.asList(text(msg, "sdp").split(",")));
                    }
                    deliver(state.newMessage(uid, to.uid, value, type, answers, 0));
                }
                break;
            }
            default:
                // SHB and others: nothing to answer
                break;
        }
    }

    // ---- chat

    void deliver(State.ChatMessage m) {
        JsonObject mc = new JsonObject();
        mc.addProperty("remoteUid", String.valueOf(m.fromUid));
        mc.addProperty("value", m.message);
        mc.addProperty("temp", String.valueOf(m.messageType));
        mc.addProperty("sdp", m.answerList == null ? "" : String.join(",", m.answerList));
        mc.addProperty("chatNo", String.valueOf(m.id));
        State.User from = state.users.get(m.fromUid);
        mc.addProperty("nickname", from.nickname);
        mc.addProperty("avatar", from.avatar);
        push(m.toUid, "MC", mc, true);
    }

    // ---- calls

    private State.Call activeCall(long uid) {
        for (State.Call c : state.calls) {
            if (!c.ended && (c.callerUid == uid || c.calleeUid == uid)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject vipPackageWithCalls(State.User u) {
        long now = System.currentTimeMillis();
        for (JsonObject v : u.vipInfos) {
            if (v.get("endTimestamp").getAsLong() > now && v.get("surplusNums").getAsInt() > 0) {
                return v;
            }
        }
        return null;
    }

    private void notEnough(State.User u) {
        JsonObject em = new JsonObject();
        em.addProperty("errorCode", "EM_NOT_ENOUGH");
        em.addProperty("value", "EM_NOT_ENOUGH");
        push(u.uid, "EM", em, false);
        offerAfterShortage(u);
    }

    /** A call short of diamonds: the first-offer discount (PD) to a user who never bought, else OPD. */
    void offerAfterShortage(State.User u) {
        if (state.hasPaidOrder(u.uid)) {
            push(u.uid, "OPD", new JsonObject(), false);
        } else {
            JsonObject pd = new JsonObject();
            pd.addProperty("value", state.data.getAsJsonObject("firstOffer").toString());
            push(u.uid, "PD", pd, false);
        }
    }

    private void call(State.User caller, State.User callee, JsonObject msg) {
        if (callee == null || callee == caller || state.blockedEitherWay(caller, callee)) {
            JsonObject em = new JsonObject();
            em.addProperty("errorCode", "EM_CANNOT_CHAT");
            em.addProperty("value", "EM_CANNOT_CHAT");
            push(caller.uid, "EM", em, false);
            return;
        }
        if (!sessions.containsKey(callee.uid) || state.chatStatus(callee) != 1 || activeCall(caller.uid) != null) {
            // offline or busy: the call ends at once
            push(caller.uid, "CC", new JsonObject(), false);
            return;
        }
        if (vipPackageWithCalls(caller) == null && caller.diamond < callee.preMinuteDiamond) {
            notEnough(caller);
            return;
        }
        State.Call c = new State.Call();
        c.roomId = state.newRoomId();
        c.chatNo = text(msg, "chatNo") != null && !text(msg, "chatNo").isEmpty() ? text(msg, "chatNo") : c.roomId;
        c.callerUid = caller.uid;
        c.calleeUid = callee.uid;
        c.price = callee.preMinuteDiamond;
        c.createdAt = System.currentTimeMillis();
        state.calls.add(c);
        JsonObject sc = userFields(caller);
        int price = caller.preMinuteDiamond;
        try {
            price = text(msg, "price") == null ? price : Integer.parseInt(text(msg, "price").trim());
        } catch (NumberFormatException ignored) {
            // not a number: the caller's own price
        }
        sc.addProperty("price", price);
        sc.addProperty("chatNo", c.chatNo);
        sc.addProperty("roomId", c.roomId);
        if (text(msg, "status") != null) {
            sc.add("status", msg.get("status"));
        }
        push(callee.uid, "SC", sc, true);
    }

    private void answer(State.User callee, long callerUid, boolean accept) {
        State.Call c = activeCall(callee.uid);
        if (c == null || c.calleeUid != callee.uid || c.connectedAt != 0
                || (callerUid > 0 && c.callerUid != callerUid)) {
            return;
        }
        if (!accept) {
            push(c.callerUid, "CC", new JsonObject(), false);
            finish(c);
            return;
        }
        c.connectedAt = System.currentTimeMillis();
        JsonObject ac = userFields(callee);
        ac.addProperty("roomId", c.roomId);
        ac.addProperty("token", state.newToken());
        ac.addProperty("chatNo", c.chatNo);
        push(c.callerUid, "AC", ac, false);
        JsonObject st = userFields(state.users.get(c.callerUid));
        st.addProperty("roomId", c.roomId);
        st.addProperty("token", state.newToken());
        st.addProperty("chatNo", c.chatNo);
        push(callee.uid, "ST", st, false);
        JsonObject pkg = vipPackageWithCalls(state.users.get(c.callerUid));
        if (pkg != null) {
            // a call of a call package: free
            pkg.addProperty("surplusNums", pkg.get("surplusNums").getAsInt() - 1);
            c.price = 0;
        }
        charge(c);
    }

    /** Bills one minute of a connected call and schedules the next; ends it when the caller is short. */
    private void charge(final State.Call c) {
        if (c.ended) {
            return;
        }
        State.User caller = state.users.get(c.callerUid);
        State.User callee = state.users.get(c.calleeUid);
        if (c.price > 0) {
            if (caller.diamond < c.price) {
                notEnough(caller);
                push(caller.uid, "CC", new JsonObject(), false);
                push(callee.uid, "CC", new JsonObject(), false);
                finish(c);
                return;
            }
            caller.diamond -= c.price;
            callee.diamond += c.price;
            c.charged += c.price;
            JsonObject pcm = new JsonObject();
            pcm.addProperty("value", c.price + " diamonds for this minute");
            pcm.addProperty("temp", String.valueOf(caller.diamond));
            push(caller.uid, "PCM", pcm, false);
            pushBalance(callee);
            if (caller.diamond < c.price) {
                // the next minute is not covered: the NM notice (its value is shown as is)
                JsonObject nm = new JsonObject();
                nm.addProperty("value", caller.diamond + " diamonds left, not enough for the next minute ("
                        + c.price + ")");
                push(caller.uid, "NM", nm, false);
            }
        }
        billing.put(c, timer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (state) {
                    charge(c);
                }
            }
        }, billingIntervalMillis, TimeUnit.MILLISECONDS));
    }

    private void finish(State.Call c) {
        if (c.ended) {
            return;
        }
        c.ended = true;
        ScheduledFuture<?> f = billing.remove(c);
        if (f != null) {
            f.cancel(false);
        }
        long now = System.currentTimeMillis();
        int seconds = c.connectedAt == 0 ? 0 : (int) ((now - c.connectedAt) / 1000);
        for (int side = 1; side <= 2; side++) {
            State.CallLog log = new State.CallLog();
            log.ownerUid = side == 1 ? c.callerUid : c.calleeUid;
            log.otherUid = side == 1 ? c.calleeUid : c.callerUid;
            log.callerType = side;
            log.createdAt = c.createdAt;
            log.seconds = seconds;
            log.diamond = c.charged;
            state.callLogs.add(log);
        }
    }

    // ---- random search (radar) and preview calls

    JsonObject startSearch(State.User me, MomoServer.Req req) {
        JsonObject filters = req.json == null ? new JsonObject() : req.json.deepCopy();
        closeRoomsOf(me, "PB");
        lastFilters.put(me.uid, filters);
        state.searching.put(me.uid, filters);
        pair(me);
        return RestApi.ok(null);
    }

    private boolean fits(JsonObject filters, State.User u, State.User seeker) {
        if (filters.has("gender")) {
            try {
                // RandomFragment sends the label of its gender dialog ("Male" 1, "Female" 2)
                String label = filters.get("gender").getAsString();
                int g = "Male".equalsIgnoreCase(label) ? 1 : "Female".equalsIgnoreCase(label) ? 2 : Integer.parseInt(label);
                if (g > 0 && u.gender != g) {
                    return false;
                }
            } catch (RuntimeException ignored) {
                // neither a label nor a number: no gender filter
            }
        }
        if (filters.has("distance")) {
            try {
                double km = filters.get("distance").getAsDouble();
                if (km > 0 && (u.latitude != 0 || u.longitude != 0) && (seeker.latitude != 0 || seeker.longitude != 0)
                        && distanceKm(u, seeker) > km) {
                    return false;
                }
            } catch (RuntimeException ignored) {
                // not a number: no distance filter
            }
        }
        return true;
    }

    private static double distanceKm(State.User a, State.User b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private void pair(State.User me) {
        JsonObject mine = state.searching.get(me.uid);
        if (mine == null) {
            return;
        }
        for (Map.Entry<Long, JsonObject> e : state.searching.entrySet()) {
            State.User other = state.users.get(e.getKey());
            if (other == me || !sessions.containsKey(other.uid) || state.blockedEitherWay(me, other)
                    || !fits(mine, other, me) || !fits(e.getValue(), me, other)) {
                continue;
            }
            state.searching.remove(me.uid);
            state.searching.remove(other.uid);
            State.Room room = new State.Room();
            room.roomId = state.newRoomId();
            room.chatNo = room.roomId;
            room.a = me.uid;
            room.b = other.uid;
            state.rooms.put(room.roomId, room);
            push(me.uid, "RC", matchInfo(other, room), false);
            push(other.uid, "RC", matchInfo(me, room), false);
            return;
        }
    }

    /** What RandomFragment shows of the partner: temp = gender, value = age. */
    private static JsonObject matchInfo(State.User partner, State.Room room) {
        JsonObject o = userFields(partner);
        o.addProperty("temp", String.valueOf(partner.gender));
        o.addProperty("value", String.valueOf(partner.age));
        o.addProperty("price", partner.preMinuteDiamond);
        o.addProperty("roomId", room.roomId);
        o.addProperty("chatNo", room.chatNo);
        return o;
    }

    JsonObject endSearch(State.User me) {
        state.searching.remove(me.uid);
        closeRoomsOf(me, "PB");
        return RestApi.ok(null);
    }

    private void closeRoomsOf(State.User me, String key) {
        for (Iterator<State.Room> it = state.rooms.values().iterator(); it.hasNext(); ) {
            State.Room r = it.next();
            if (!r.closed && (r.a == me.uid || r.b == me.uid)) {
                r.closed = true;
                // a partner who sent a heart is not broken off: RandomFragment ends its search
                // (resetUI) just before it sends its own heart, which still reaches the partner;
                // nor is a pair that went into the random call together (the page resets then)
                if (!r.hearts.contains(r.other(me.uid)) && !r.inCall) {
                    push(r.other(me.uid), key, new JsonObject(), false);
                }
            }
        }
    }

    private State.Room room(State.User me, String roomId) {
        State.Room r = roomId == null ? null : state.rooms.get(roomId);
        return r != null && (r.a == me.uid || r.b == me.uid) ? r : null;
    }

    JsonObject skip(State.User me, String roomId) {
        State.Room r = room(me, roomId);
        if (r == null) {
            return RestApi.fail(404, "room not found");
        }
        if (!r.closed) {
            r.closed = true;
            push(r.other(me.uid), "PB", new JsonObject(), false);
        }
        JsonObject filters = lastFilters.get(me.uid);
        state.searching.put(me.uid, filters == null ? new JsonObject() : filters);
        pair(me);
        return RestApi.ok(null);
    }

    /** Starts the preview video chat inside a pair: PVSC to the partner. */
    JsonObject radarChat(State.User me, String roomId) {
        State.Room r = room(me, roomId);
        if (r == null || r.closed) {
            return RestApi.fail(404, "room not found");
        }
        JsonObject pvsc = userFields(me);
        pvsc.addProperty("price", me.preMinuteDiamond);
        pvsc.addProperty("chatNo", r.chatNo);
        pvsc.addProperty("roomId", r.roomId);
        push(r.other(me.uid), "PVSC", pvsc, false);
        return RestApi.ok(null);
    }

    private void previewAnswer(State.User me, State.User requester, boolean accept) {
        if (requester == null || requester == me) {
            return;
        }
        State.Room r = null;
        for (State.Room room : state.rooms.values()) {
            if (!room.closed && ((room.a == me.uid && room.b == requester.uid) || (room.b == me.uid && room.a == requester.uid))) {
                r = room;
            }
        }
        if (!accept || r == null) {
            JsonObject no = userFields(me);
            no.addProperty("value", "0");
            push(requester.uid, "PVAC", no, false);
            return;
        }
        r.inCall = true;
        JsonObject toRequester = userFields(me);
        toRequester.addProperty("value", "1");
        toRequester.addProperty("roomId", r.roomId);
        toRequester.addProperty("token", state.newToken());
        push(requester.uid, "PVAC", toRequester, false);
        JsonObject toMe = userFields(requester);
        toMe.addProperty("value", "1");
        toMe.addProperty("roomId", r.roomId);
        toMe.addProperty("token", state.newToken());
        push(me.uid, "PVAC", toMe, false);
    }

    /** A red heart in a preview chat: a request (RG) to the partner. */
    JsonObject redHeart(State.User me, String roomId, long remoteUid) {
        State.Room r = room(me, roomId);
        if (r == null || r.closed) {
            return RestApi.fail(404, "room not found");
        }
        r.hearts.add(me.uid);
        JsonObject rg = userFields(me);
        rg.addProperty("roomId", r.roomId);
        push(remoteUid > 0 ? remoteUid : r.other(me.uid), "RG", rg, false);
        return RestApi.ok(null);
    }

    /** pvsc/leave (PB to the partner) and pvsc/down (CC to the partner). */
    JsonObject leaveRoom(State.User me, String roomId, String key) {
        State.Room r = room(me, roomId);
        if (r == null) {
            return RestApi.fail(404, "room not found");
        }
        if (!r.closed) {
            r.closed = true;
            push(r.other(me.uid), key, new JsonObject(), false);
        }
        return RestApi.ok(null);
    }

    /** api/chat/over: ends the call or the pair with that roomId. */
    JsonObject chatOver(State.User me, String roomId, String flag) {
        for (State.Call c : state.calls) {
            if (!c.ended && c.roomId.equals(roomId) && (c.callerUid == me.uid || c.calleeUid == me.uid)) {
                push(c.callerUid == me.uid ? c.calleeUid : c.callerUid, "CC", new JsonObject(), false);
                finish(c);
                return RestApi.ok(null);
            }
        }
        State.Room r = room(me, roomId);
        if (r != null) {
            if (!r.closed) {
                r.closed = true;
                push(r.other(me.uid), "PB", new JsonObject(), false);
            }
            return RestApi.ok(null);
        }
        return RestApi.fail(404, "room not found");
    }

    /**
     * A like (api2/user/like): inside a random pair (open, or ended by the liker after the partner's
     * heart) the partner gets SC with the liker's info (the liker is ready:
     * RandomListener.onIncomingCall), each time; else a new like gives the liked user QS (quick chat)
     * with temp "1" if VIP (may call at once), "2" otherwise.
     */
    void liked(State.User me, State.User u, boolean isNew) {
        for (State.Room r : state.rooms.values()) {
            if ((!r.closed || r.hearts.contains(u.uid)) && !r.hearts.contains(me.uid)
                    && ((r.a == me.uid && r.b == u.uid) || (r.b == me.uid && r.a == u.uid))) {
                r.hearts.add(me.uid);
                push(u.uid, "SC", matchInfo(me, r), false);
                return;
            }
        }
        if (!isNew) {
            return;
        }
        JsonObject qs = userFields(me);
        qs.addProperty("temp", state.isVip(u) ? "1" : "2");
        push(u.uid, "QS", qs, false);
    }
}
