/*
 * Keeps one app-wide OkHttp WebSocket to the chat server and turns its JSON frames into calls on
 * listeners, app dialogs and stored user data. getInstance builds the client lazily with the login
 * token in the URL. The constructor opens the socket and starts a main-thread heartbeat loop that
 * sends a heartbeat every 10 seconds and rebuilds the client through reconnect once no HB reply
 * has arrived for over 30 seconds. Incoming text goes through handleIncoming, which drops a
 * repeated requestId, picks a branch by the "key" field and, for levelType 20, confirms the frame
 * over HTTP with commitRecord. The public send methods build small JSON commands and write them to
 * the same socket, so their effect depends on which instance is current after a reconnect.
 */
package com.zalvidex.momo.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.ChatMessageBean;
import com.zalvidex.momo.bean.DanmuSocketBean;
import com.zalvidex.momo.bean.OrderInfoDto;
import com.zalvidex.momo.bean.PayDiscountInfoDto;
import com.zalvidex.momo.bean.QSBean;
import com.zalvidex.momo.bean.RandomInfoBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.SocketListenerManager;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.net.BaseRequestListener;
import com.zalvidex.momo.net.OnErrorListener;
import com.zalvidex.momo.net.OnResultListener;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.utils.MomoUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Singleton with a private constructor: reconnect and release swap the instance out, so callers
 * should fetch it through getInstance again rather than keep a reference across a reconnect.
 */
public class WsClient {

    /**
     * Time the last HB frame arrived, read by the heartbeat tick. It starts at construction, so
     * the first tick 10 seconds later sees a 10 s gap rather than a stale one. It is written on
     * OkHttp's reader thread and read on the main thread.
     */
    private long lastHeartBeatTime = System.currentTimeMillis();

    /**
     * Reset together with lastHeartBeatTime when an HB arrives; the live heartbeat branch only
     * logs it.
     */
    private long lastLiveHeartBeatTime = System.currentTimeMillis();

    /**
     * Set true in onOpen and false in onClosing, onClosed and onFailure; isConnected returns it as
     * is.
     */
    private boolean connected = false;

    /**
     * Receives PVBC status, PVAC accept or reject, NM notices and CC call ends.
     */
    private CallEventListener chatListener;

    /**
     * Filled from SocketListenerManager on the first SBM frame when still null.
     */
    private SocketClient danmuListener;

    /**
     * Receives AC and ST connects, CC ends, NM and PCM notices, RG requests and EM or PC errors.
     */
    private CallListener callListener;

    /**
     * Sent as the value of each live heartbeat.
     */
    String liveRoomId;

    /**
     * Last requestId seen per key. Only one id is kept per key, so for key PC the ids r1, r2, r1
     * are all handled: the second r1 differs from the stored r2. Entries stay for the life of the
     * instance.
     */
    HashMap<String, String> requestIds = new HashMap<>();

    /**
     * Socket of this instance; a new one only comes with a new instance.
     */
    private WebSocket webSocket;

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built client that another
     * thread published.
     */
    private static volatile WsClient instance;

    /**
     * Told of an incoming SC call and of RC, PF and PB events; refilled from SocketListenerManager
     * when null.
     */
    private RandomListener randomListener;

    private void notifyStatus(String status) {
        if (chatListener != null) {
            chatListener.onStatus(status);
        }
    }

    /**
     * Forwards an accepted preview (PVAC value "1") to the chat listener with token and room id.
     */
    private void notifyCallStatus(String callingId, String channelId) {
        if (chatListener != null) {
            chatListener.onCallConnect(callingId, channelId);
        }
    }

    /**
     * Runs on OkHttp's reader thread for each text frame. Steps: parse and read levelType, drop a
     * repeated requestId, map key to a RandomMode constant, run its branch, then commit
     * levelType-20 frames. A frame without a numeric levelType, or whose key names no RandomMode
     * constant, returns early and is never committed.
     */
    private void handleIncoming(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        JSONObject json;
        int levelType;
        try {
            json = new JSONObject(data);
            // getInt throws when levelType is missing or not a number, so such frames are dropped
            // here.
            levelType = json.getInt("levelType");
        } catch (JSONException e) {
            Log.e("SingletonWsClient", e.toString());
            return;
        }
        // 同一个key重复的requestId不再处理
        try {
            // Example: with PC stored as r1, an incoming PC frame with r1 is logged and dropped
            // before any branch or commit; with r2 it replaces r1 and goes on.
            if (requestIds.get(json.getString("key")) != null && requestIds.get(json.getString("key")).equals(json.getString("requestId"))) {
                MomoUtils.logMessage(0, "SingletonWsClient", " key = " + json.getString("key") + "requestId = " + json.getString("requestId"));
                return;
            }
            requestIds.put(json.getString("key"), json.getString("requestId"));
        } catch (Exception e) {
            // A frame missing key or requestId only logs here and continues; a missing key then
            // fails valueOf below.
            Log.e("SingletonWsClient", "JSONException0 == " + e.toString());
        }

        RandomMode type = null;
        try {
            // valueOf needs the exact constant name and throws on any other key; the catch leaves
            // type null, so the frame is dropped.
            type = RandomMode.valueOf(json.getString("key"));
        } catch (Exception e) {
            Log.e("SingletonWsClient", "JSONException0 == " + e.toString());
        }

        if (type == null)
            return;
        try {
            // The outer catch only covers JSONException from the getX calls. Constants with no
            // case do nothing here but are still committed below.
            switch (type) {

                case SC:

                    // A missing remoteUid or price throws from getLong or getInt and skips the
                    // call screen; the other fields fall back to empty strings through optString.
                    UserBean answerUser = new UserBean();
                    answerUser.setUid(json.getLong("remoteUid"));
                    answerUser.setAvatar(json.optString("avatar"));
                    answerUser.setNickname(json.optString("nickname"));
                    answerUser.setPreMinuteDiamond(json.getInt("price"));
                    answerUser.setChatNo(json.optString("chatNo"));

                    // The frame's own requestId is handed to the answer screen as its token.
                    String token = json.getString("requestId");
                    // The room id is stored under "roomId" before the answer screen is started.
                    LanguageUtils.getInstance().putString("roomId", "" + json.getString("roomId"));
                    if (randomListener != null) {
                        randomListener.onIncomingCall();
                    }
                    BaseApplication.getAppContext().startAnswerVideoChat(answerUser, token);

                    break;
                case AC:
                    // AC and ST are handled alike: token and roomId go to dispatchCall, token
                    // first.
                    String channelId = json.optString("roomId");
                    String callingId = json.optString("token");
                    dispatchCall(callingId, channelId);
                    break;
                case PVBC:
                    // An empty value sends no status.
                    String status = json.optString("value");
                    if (!TextUtils.isEmpty(status)) {
                        notifyStatus(status);
                    }
                    break;
                case ST:
                    String channelIdSt = json.optString("roomId");
                    String callingIdSt = json.optString("token");
                    dispatchCall(callingIdSt, channelIdSt);
                    break;
                case CC:
                    onStopCall();
                    break;
                case PVAC:
                    // Only the exact string "1" counts as accepted; "0", an empty or a missing
                    // value all go to notifyRejected.
                    if ("1".equals(json.optString("value"))) {
                        String channelIdAc = json.optString("roomId");
                        String callingIdAc = json.optString("token");
                        notifyCallStatus(callingIdAc, channelIdAc);
                    } else {
                        notifyRejected();
                    }
                    break;
                case MC:
                    // The inner catch keeps a partly filled message, because fields set before the
                    // throw stay. Example: with temp empty, Integer.valueOf throws after fromUid
                    // and text are set, so the message is saved without type, answers or
                    // preMessageId.
                    ChatMessageBean message = new ChatMessageBean();
                    try {
                        message.setFromUid(json.getLong("remoteUid"));
                        message.setMessage(json.optString("value"));
                        int messageType = Integer.valueOf(json.optString("temp"));
                        String sdpCode = json.optString("sdp");
                        String[] codes = null;
                        // Example: sdp "yes,no" gives the answer list [yes, no]; an empty sdp
                        // leaves the list unset.
                        if (!TextUtils.isEmpty(sdpCode)) {
                            codes = sdpCode.split(",");
                        }
                        String messageId = json.optString("chatNo");
                        if (codes != null && codes.length > 0) {
                            message.setAnswerList(Arrays.asList(codes));
                        }
                        // chatNo must parse as an int, otherwise the catch skips this and
                        // setMessageType.
                        message.setPreMessageId(Integer.parseInt(messageId));
                        message.setMessageType(messageType);
                    } catch (Exception e) {
                        MomoUtils.logMessage(1, "SingletonWsClient", "" + e.getMessage());
                    }
                    // The timestamp is the local receive time and is set even after a parse
                    // failure.
                    message.setTimestamp(System.currentTimeMillis());

                    DataManager.getInstance().saveMessage(message);
                    break;
                case NM:
                    // getString throws on a missing value, which skips both notices and the
                    // dialog.
                    String diamondStr = json.getString("value");
                    if (callListener != null) {
                        callListener.onNotice("NM", diamondStr);
                    }
                    if (chatListener != null) {
                        chatListener.onNotice("NM", diamondStr);
                    }
                    // The dialog is shown even when no listener is set.
                    BaseApplication.getAppContext().showNMDialog(diamondStr);
                    break;

                case PCM:
                    // Without a call listener, the diamond count in temp is not applied either.
                    if (callListener != null) {
                        callListener.onNotice("PCM", json.getString("value"));
                        // temp carries the diamond count that is written into the stored user.
                        String temp = json.getString("temp");
                        if (!TextUtils.isEmpty(temp)) {
                            UserBean selfBean = DataManager.getInstance().getUserInfo();
                            selfBean.setDiamond(Integer.parseInt(temp));
                            DataManager.getInstance().setUserInfo(selfBean);

                        }
                    }

                    break;

                case RG:
                    if (callListener != null) {
                        // The uid reaches the listener as a decimal string.
                        long uid = json.getLong("remoteUid");
                        callListener.onRequest(uid + "");
                    }
                    break;
                case EM:
                    String errorCodeEm = json.optString("errorCode");
                    // Nothing is reported unless errorCode is non-empty; value then picks the
                    // error, and other values are ignored.
                    if (!TextUtils.isEmpty(errorCodeEm)) {
                        if (callListener != null) {
                            String valueEm = json.optString("value");
                            if (valueEm.equals(RandomMode.EM_NOT_ENOUGH.getValue())) {
                                callListener.onError("EM_NOT_ENOUGH");
                            } else if (valueEm.equals(RandomMode.EM_CANNOT_CHAT.getValue())) {
                                callListener.onError("EM_CANNOT_CHAT");
                            }
                        }
                    }

                    break;
                case PC:
                    String errorCodePc = json.optString("errorCode");
                    // Only an errorCode equal to EM_CANNOT_CHAT's value takes this path; other
                    // error codes fall through and set the balance.
                    if (!TextUtils.isEmpty(errorCodePc) && errorCodePc.equals(RandomMode.EM_CANNOT_CHAT.getValue())) {
                        if (callListener != null) {
                            callListener.onError("EM_CANNOT_CHAT");
                        }

                        return;
                    }
                    // optInt gives 0 when value is missing or not a number, so the stored diamond
                    // count then becomes 0.
                    int diamond = json.optInt("value");
                    UserBean selfBean = DataManager.getInstance().getUserInfo();
                    selfBean.setDiamond(diamond);
                    DataManager.getInstance().setUserInfo(selfBean);
                    break;
                case PD:
                    String result = json.getString("value");
                    if (!TextUtils.isEmpty(result)) {
                        // value holds a JSON string that Gson turns into the discount data shown
                        // in a dialog.
                        PayDiscountInfoDto info = new Gson().fromJson(result, PayDiscountInfoDto.class);
                        BaseApplication.getAppContext().showGMD(info);
                    }
                    break;
                case PCU:
                    String productStr = json.getString("value");
                    if (!TextUtils.isEmpty(productStr)) {
                        OrderInfoDto orderInfo = new Gson().fromJson(productStr, OrderInfoDto.class);
                        // The money string is parsed to a double for the tracker, then the order
                        // is reported to the server.
                        com.zalvidex.momo.analytics.AppsFlyerTracker.trackPurchase(orderInfo.getOrderNo(), Double.parseDouble(orderInfo.getMoney()), "" + orderInfo.getProductDesc(), "" + orderInfo.getProductIosId());
                        reportOrder(orderInfo);
                    }
                    // Runs even when value is empty, so the stored user is fetched again after
                    // every PCU.
                    refreshUser();
                    break;
                case OPD:
                    BaseApplication.getAppContext().showInsufficientDialog();
                    break;
                case QS:
                    QSBean qsBean = new QSBean();
                    qsBean.setAvatar(json.optString("avatar"));
                    qsBean.setNickname(json.optString("nickname"));
                    qsBean.setRemoteUid(json.optString("remoteUid"));
                    qsBean.setTemp(json.optString("temp"));
                    BaseApplication.getAppContext().showQuickChatDialog(qsBean);
                    break;
                case PVSC:
                    UserBean previewUser = new UserBean();
                    previewUser.setUid(json.getLong("remoteUid"));
                    previewUser.setAvatar(json.optString("avatar"));
                    previewUser.setNickname(json.optString("nickname"));
                    previewUser.setPreMinuteDiamond(json.getInt("price"));
                    previewUser.setChatNo(json.optString("chatNo"));
                    BaseApplication.getAppContext().startAnswerPreview(previewUser);
                    break;
                case HB:

                    // Resetting both times keeps the heartbeat tick from calling reconnect.
                    lastHeartBeatTime = System.currentTimeMillis();
                    lastLiveHeartBeatTime = System.currentTimeMillis();
                    break;
                case SBM:
                    MomoUtils.logMessage(0, "SingletonWsClient", "addLiveListener" + danmuListener);
                    if (danmuListener == null) {
                        // Fetched lazily, so a client rebuilt by reconnect still finds a listener
                        // registered with the manager.
                        danmuListener = SocketListenerManager.getInstance().getDanmuListener();
                    }
                    MomoUtils.logMessage(0, "SingletonWsClient", "addLiveListener" + danmuListener);
                    if (danmuListener != null) {
                        // The whole frame, not just value, is parsed into the bean.
                        DanmuSocketBean messagebean = new Gson().fromJson(json.toString(), DanmuSocketBean.class);

                        danmuListener.onDanmu(messagebean);
                    }
                    break;
                case RC:
                case PF:
                    MomoUtils.logMessage(0, "mRandomListener", "mRandomListener = " + randomListener + "jsonObject = " + json);
                    if (randomListener == null) {
                        randomListener = SocketListenerManager.getInstance().getRandomListener();
                    }

                    if (randomListener != null) {
                        // The frame's type (RC or PF) is passed with the bean, so one listener
                        // method serves both keys.
                        RandomInfoBean messagebean = new Gson().fromJson(json.toString(), RandomInfoBean.class);
                        MomoUtils.logMessage(0, "mRandomListener", json.toString());

                        randomListener.onRandomInfo(type, messagebean);
                    }
                    break;
                case PB:
                    if (randomListener == null) {
                        randomListener = SocketListenerManager.getInstance().getRandomListener();
                    }
                    if (randomListener != null) {
                        MomoUtils.logMessage(0, "mRandomListener", "PB");
                        randomListener.onBreak();
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // This runs after the switch even when a handler caught a JSONException. Messages with
            // levelType 20 are acknowledged through commitRecord. The PC branch returns early on
            // EM_CANNOT_CHAT, so that message is never committed.
            if (levelType == 20) {
                commitRecord(json.getString("key"), json.getString("requestId"));
            }
        } catch (JSONException e) {
            Log.e("SingletonWsClient", e.toString());
        }

    }

    /**
     * Hands token and room to the call listener; the event is dropped when none is set.
     */
    private void dispatchCall(String token, String channelName) {
        if (callListener != null) {
            callListener.onCallConnect(token, channelName);
        }
    }

    /**
     * Both listeners hear a CC end, the call listener first.
     */
    private void onStopCall() {

        if (callListener != null) {
            callListener.onCallEnd();
        }
        if (chatListener != null) {
            chatListener.onCallEnd();
        }

    }

    /**
     * Double-checked locking: only the first caller, or the first one after reconnect or release
     * cleared instance, builds a client and opens a socket.
     */
    public static WsClient getInstance() {

        if (null == instance) {
            synchronized (WsClient.class) {
                // Checked again under the lock, so two threads that both saw no instance build one.
                if (null == instance) {
                    // The token is read when the client is built, so a changed token reaches the
                    // server only through a new instance.
                    String url = BaseApplication.getAppContext().getString(R.string.socket_url) + "?token=" + DataManager.getInstance().getToken();
                    // Only the part before '?' is logged, which keeps the token out of the log.
                    MomoUtils.logMessage(1, "SingletonWsClient", "mHost==" + url.substring(0, url.indexOf('?')));
                    instance = new WsClient(url);
                }
            }
        }
        return instance;
    }

    // 建立连接
    private WsClient(String url) {

        // The constructor returns as soon as the connect is started; OkHttp opens the socket in
        // the background and reports through the listener below.
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        // Each instance makes its own OkHttpClient, so each reconnect creates a new one.
        OkHttpClient ok = new OkHttpClient();
        // OkHttp calls these methods on its own threads, not the main thread, so handleIncoming
        // and the connected flag run off the main thread.
        webSocket = ok.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                MomoUtils.logMessage(1, "SingletonWsClient", "MyWebSocketClient  onOpen  mListener==" + callListener);
                // 这里是连接建立后回调的方法，可以在这方法里做需要处理的事情
                connected = true;
                SocketListenerManager.getInstance().notifyConnectionChanged(true);

            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                MomoUtils.logMessage(1, "SingletonWsClient", "MyWebSocketClient  onMessage == " + text);
                // 这里是收到服务器指令后回调的方法，可以在这里处理收到的指令
                handleIncoming(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                // Binary frames are only logged, never handled.
                MomoUtils.logMessage(1, "SingletonWsClient", "MyWebSocketClient  onMessage bytes==" + bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                MomoUtils.logMessage(1, "SingletonWsClient", "MyWebSocketClient  onClosing code==" + code + "   reason" + reason);
                // 这里是连接正在关闭后的回调，这时可以增加一些清除资源的操作
                connected = false;
                SocketListenerManager.getInstance().notifyConnectionChanged(false);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                // 这里是连接已经关闭的回调，可以做一些额外操作
                com.zalvidex.momo.analytics.FirebaseTracker.logEvent("SingletonWsClient", "onClosed   code==" + code + "   reason" + reason);
                MomoUtils.logMessage(1, "SingletonWsClient", "MyWebSocketClient  onClosed  code==" + code + "   reason" + reason);
                // reconnect builds the replacement before this old instance reports disconnected,
                // so the false below comes after the new socket has started connecting.
                reconnect();
                connected = false;
                SocketListenerManager.getInstance().notifyConnectionChanged(false);

            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // 这里是连接异常时的回调，可以打印t的异常信息。
                MomoUtils.logMessage(1, "SingletonWsClient", "MyWebSocketClient  onFailure==" + response+"  t == "+t.getMessage());
                // No reconnect here; the heartbeat tick keeps running and rebuilds the client once
                // more than 30 seconds pass with no HB reply.
                connected = false;
                SocketListenerManager.getInstance().notifyConnectionChanged(false);
            }
        });
        // Starts the heartbeat loop by posting message 10000 to run 10 seconds from now.
        heartbeatHandler.sendEmptyMessageDelayed(10000, 10000);
    }

    /**
     * Fetches the signed-in user by uid and replaces the stored copy on success; errors are
     * ignored, and nothing happens when no user is stored.
     */
    private void refreshUser() {
        UserBean selfInfo = DataManager.getInstance().getUserInfo();
        if (selfInfo != null) {
            com.zalvidex.momo.api.ApiClient.getInstance().getUserInfo(selfInfo.getUid(), new BaseRequestListener<UserBean>(new OnResultListener<UserBean>() {
                @Override
                public void onSuccess(UserBean requestBean, String message) {
                    if (requestBean != null) {
                        DataManager.getInstance().setUserInfo(requestBean);
                    }

                }
            }, new OnErrorListener() {
                @Override
                public void onServerError(int errorCode, String msg) {

                }

                @Override
                public void onConnectError(Throwable e) {

                }
            }));
        }
    }

    /**
     * Runs on the main looper. Message 10000 drives the socket heartbeat and 10001 a live-room
     * heartbeat; each one re-arms itself 10 seconds later.
     */
    public android.os.Handler heartbeatHandler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    MomoUtils.logMessage(0, "SingletonWsClient", "sendHeartBean   lastHeartBeatTime==" + lastHeartBeatTime);
                    // Example: with the last HB at 0 s, the ticks at 10, 20 and 30 s see gaps of
                    // at most 30000 ms, which is not over the limit; the tick at 40 s sees 40000
                    // ms and reconnects. An HB reply in between resets the gap.
                    if (System.currentTimeMillis() - lastHeartBeatTime > 30000) {
                        // 超过30秒没有收到心跳回复，重新建立连接
                        reconnect();
                    } else {
                        heartbeatHandler.sendEmptyMessageDelayed(10000, 10000);
                    }

                    // This runs on both paths; after a reconnect this instance's socket is
                    // cancelled, so that last heartbeat is dropped.
                    sendHeartbeat();
                    break;
                case 10001:
                    MomoUtils.logMessage(1, "SingletonWsClient", "sendLiveHeartBean   lastLiveHBTime==" + lastLiveHeartBeatTime);
                    // Re-armed before sending, so once started the live heartbeat repeats every 10
                    // seconds.
                    heartbeatHandler.sendEmptyMessageDelayed(10001, 10000);
                    sendLiveHeartbeat();
                    break;
            }
        }
    };

    /**
     * The heartbeat carries the user's uid as a string when a user is stored; without one the
     * value field is left out.
     */
    private void sendHeartbeat() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("key", RandomMode.HB);
            obj.put("type", RandomMode.COM);
            if (DataManager.getInstance().getUserInfo() != null)
                obj.put("value", String.valueOf(DataManager.getInstance().getUserInfo().getUid()));
            obj.put("version", 1);
            send(obj.toString());

        } catch (JSONException e) {
            MomoUtils.logMessage(0, "SingletonWsClient", e.getMessage());
            e.printStackTrace();
        }

    }

    private void notifyRejected() {
        if (chatListener != null) {
            chatListener.onRejected();
        }
    }

    public void release() {

        // Only the 10000 heartbeat is removed. The socket is cancelled, so this client hears no
        // more messages; the next getInstance builds a new connection.
        heartbeatHandler.removeMessages(10000);
        webSocket.cancel();
        instance = null;
    }

    /**
     * Tells the server the order number after a PCU purchase; success is only logged and errors
     * are ignored.
     */
    public void reportOrder(OrderInfoDto info) {
        com.zalvidex.momo.api.ApiClient.getInstance().reportPayment(info.getOrderNo(),
                new BaseRequestListener(new OnResultListener<Object>() {
                    @Override
                    public void onSuccess(Object data, String msg) {
                        MomoUtils.logMessage(0, "SingletonWsClient", "reportPCU ");
                    }
                }, new OnErrorListener() {
            @Override
            public void onServerError(int errorCode, String msg) {

            }

            @Override
            public void onConnectError(Throwable e) {

            }
        }));
    }

    /**
     * Sends PVAC with value "1", the uid as a string and the user's chatNo.
     */
    public void acceptPreview(UserBean answerUser) {
        MomoUtils.logMessage(1, "SingletonWsClient", "answerUser");
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("key", RandomMode.PVAC);
            obj.put("remoteUid", String.valueOf(answerUser.getUid()));
            obj.put("type", RandomMode.COM);
            obj.put("value", "1");
            obj.put("version", 1);
            obj.put("chatNo", answerUser.getChatNo());
            send(obj.toString());

        } catch (Exception e) {
            MomoUtils.logMessage(0, "SingletonWsClient", e.getMessage());
        }

    }

    public CallEventListener getChatListener() {
        return chatListener;
    }

    public void setChatListener(CallEventListener chatListener) {
        this.chatListener = chatListener;
    }

    public void setRandomListener(RandomListener randomListener) {
        this.randomListener = randomListener;
        // The listener is also stored in SocketListenerManager so a rebuilt instance can fetch it again in
        // RC, PF and PB.
        SocketListenerManager.getInstance().setRandomListener(randomListener);
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    /**
     * OkHttp's send queues the text and returns at once, and the write happens on its own thread.
     * Every outgoing command passes through here and is logged.
     */
    public void send(String message) {
        MomoUtils.logMessage(1, "SingletonWsClient", message);
        webSocket.send(message);
    }

    /**
     * Confirms a levelType-20 frame to the server by key and requestId over HTTP; the result is
     * only logged.
     */
    public void commitRecord(String socketId, String token) {

        com.zalvidex.momo.api.ApiClient.getInstance().commitSocket(socketId, token, new BaseRequestListener(new OnResultListener() {


            @Override
            public void onSuccess(Object data, String msg) {
                MomoUtils.logMessage(0, "SingletonWsClient", "commit socket");
            }
        }, new OnErrorListener() {
            @Override
            public void onServerError(int errorCode, String msg) {

            }

            @Override
            public void onConnectError(Throwable e) {

            }
        }));

    }

    /**
     * Sends CC with no user, version or chatNo; endCallForUser adds version and chatNo.
     */
    public void endCall() {
        MomoUtils.logMessage(1, "SingletonWsClient", "endCall");
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("key", RandomMode.CC);
            obj.put("type", RandomMode.COM);
            send(obj.toString());

        } catch (Exception e) {
            MomoUtils.logMessage(0, "SingletonWsClient", e.getMessage());
        }
    }

    /**
     * Sends AC with value "1" to accept an incoming call from answerUser.
     */
    public void answerCall(UserBean answerUser) {
        MomoUtils.logMessage(1, "SingletonWsClient", "answerUser");
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("key", RandomMode.AC);
            obj.put("remoteUid", String.valueOf(answerUser.getUid()));
            obj.put("type", RandomMode.COM);
            obj.put("value", "1");
            obj.put("version", 1);
            obj.put("chatNo", answerUser.getChatNo());
            send(obj.toString());

        } catch (Exception e) {
            MomoUtils.logMessage(0, "SingletonWsClient", e.getMessage());
        }
    }

    /**
     * Sends SC to start a call; price is the signed-in user's per-minute rate and is left out when
     * no user is stored.
     */
    public void callUser(UserBean user) {
        MomoUtils.logMessage(1, "SingletonWsClient", "callUser");
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("key", RandomMode.SC);
            obj.put("remoteUid", String.valueOf(user.getUid()));
            obj.put("type", RandomMode.COM);
            obj.put("version", 1);
            obj.put("chatNo", user.getChatNo());
            if (DataManager.getInstance().getUserInfo() != null)
                obj.put("price", DataManager.getInstance().getUserInfo().getPreMinuteDiamond());
            send(obj.toString());

        } catch (Exception e) {
            MomoUtils.logMessage(0, "SingletonWsClient", e.getMessage());
        }
    }

    /**
     * Reflects the last socket callback, not a live check of the connection.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Called from the heartbeat tick on the main thread and from onClosed on OkHttp's thread.
     */
    public void reconnect() {
        MomoUtils.logMessage(0, "SingletonWsClient", "reconnect");
        heartbeatHandler.removeMessages(10000);
        // The old socket is cancelled (its onFailure does not rebuild), so the dropped instance hears
        // no more messages.
        webSocket.cancel();
        // The old instance is dropped and a fresh one is built with a new socket and handler. Its
        // chat and call listeners start as null. The random and danmu listeners are fetched again
        // from SocketListenerManager when needed. Only the current instance is dropped, so a second
        // reconnect of the same old instance (heartbeat and close at once) keeps the first's client.
        synchronized (WsClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
        getInstance();

    }

    /**
     * Same command as callUser, plus a status field of 10.
     */
    public void callUserStatus(UserBean user) {
        MomoUtils.logMessage(1, "SingletonWsClient", "callUser");
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("key", RandomMode.SC);
            obj.put("remoteUid", String.valueOf(user.getUid()));
            obj.put("type", RandomMode.COM);
            obj.put("version", 1);
            obj.put("status", 10);
            obj.put("chatNo", user.getChatNo());
            if (DataManager.getInstance().getUserInfo() != null)
                obj.put("price", DataManager.getInstance().getUserInfo().getPreMinuteDiamond());
            send(obj.toString());

        } catch (Exception e) {
            MomoUtils.logMessage(0, "SingletonWsClient", e.getMessage());
        }
    }

    public void sendLiveHeartbeat() {
        MomoUtils.logMessage(1, "SingletonWsClient", "livehb");
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("key", RandomMode.SHB);
            obj.put("type", RandomMode.COM);
            // A null liveRoomId leaves the field out, because JSONObject.put with a null value
            // removes the key.
            obj.put("value", liveRoomId);
            send(obj.toString());

        } catch (Exception e) {
            MomoUtils.logMessage(1, "SingletonWsClient", e.getMessage());
        }
    }

    public void endCallForUser(UserBean user) {
        MomoUtils.logMessage(1, "SingletonWsClient", "endCall");
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("key", RandomMode.CC);
            obj.put("type", RandomMode.COM);
            obj.put("version", 1);
            obj.put("chatNo", user.getChatNo());
            send(obj.toString());

        } catch (Exception e) {
            MomoUtils.logMessage(0, "SingletonWsClient", e.getMessage());
        }
    }

    /**
     * Declines a preview with PVAC value "0"; unlike acceptPreview, it carries no version or
     * chatNo.
     */
    public void rejectPreview(UserBean answerUser) {
        MomoUtils.logMessage(1, "SingletonWsClient", "rejectrPreviewUser");
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("key", RandomMode.PVAC);
            obj.put("remoteUid", String.valueOf(answerUser.getUid()));
            obj.put("type", RandomMode.COM);
            obj.put("value", "0");
            send(obj.toString());

        } catch (Exception e) {
            MomoUtils.logMessage(0, "SingletonWsClient", e.getMessage());
        }
    }

    /**
     * Sends RG with value "1", answering a request that arrived through onRequest.
     */
    public void acceptRequest(UserBean answerUser) {
        MomoUtils.logMessage(1, "SingletonWsClient", "endCall");
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("key", RandomMode.RG);
            obj.put("remoteUid", String.valueOf(answerUser.getUid()));
            obj.put("type", RandomMode.COM);
            obj.put("value", "1");
            obj.put("version", 1);
            obj.put("chatNo", answerUser.getChatNo());
            send(obj.toString());

        } catch (Exception e) {
            MomoUtils.logMessage(0, "SingletonWsClient", e.getMessage());
        }
    }
}
