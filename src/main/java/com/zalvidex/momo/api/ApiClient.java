/*
 * Builds one Retrofit service over OkHttp, created on first use from the application context, and
 * sends every request through a single helper. That helper runs it on the IO scheduler and
 * delivers the BasicResponse to the given ApiCallback on the main thread. Most endpoints take a
 * map built from alternating key and value arguments, which drops null values. Profile and upload
 * endpoints instead take a multipart form built from such a map plus an optional file. Several
 * public methods share one endpoint and differ only in the fields they send.
 */
package com.zalvidex.momo.api;

import android.content.Context;
import android.text.TextUtils;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.CallLogBean;
import com.zalvidex.momo.bean.ChatMessageBean;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.bean.InviteInfoBean;
import com.zalvidex.momo.bean.MomentBean;
import com.zalvidex.momo.bean.PayDiscountInfoDto;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.bean.RecordsBean;
import com.zalvidex.momo.bean.RewardWeeklyRecordDto;
import com.zalvidex.momo.bean.TokenBean;
import com.zalvidex.momo.bean.TotalDiamondBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.bean.VipBean;
import com.zalvidex.momo.data.DataManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs the app's REST calls: each method builds the request of one ApiService endpoint and hands
 * the answer to its ApiCallback. The server address is the string resource api_base_url; the
 * stored login token goes with every request in the "token" header.
 */
public class ApiClient {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApiClient instance;

    /**
     * The Retrofit implementation of ApiService that every public method calls.
     */
    private final ApiService service;

    private ApiClient(Context context) {
        // The interceptor runs for each request, so a token stored after login applies to later
        // calls without rebuilding the client.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // The token is read at send time, not when the client is built.
                        String token = DataManager.getInstance().getToken();
                        // With no stored token, whether null or empty, the request goes out
                        // without a "token" header, as login does before a token exists.
                        if (!TextUtils.isEmpty(token)) {
                            request = request.newBuilder().header("token", token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // The base URL comes from resources, which is why a Context is needed here. The Gson
        // converter parses bodies into BasicResponse types, and the RxJava2 adapter lets
        // ApiService return Observables.
        service = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized, so concurrent first calls build only one client. It needs
     * BaseApplication.onCreate to have run, since that sets the context used here.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(BaseApplication.getAppContext());
        }
        return instance;
    }

    // ---- account

    public void login(String account, String token, int loginType, String nickname, String avatar,
                      ApiCallback<TokenBean> callback) {
        // Null nickname or avatar values are simply left out of the body by params.
        run(service.login(params("account", account, "token", token, "loginType", loginType,
                "nickname", nickname, "avatar", avatar)), callback);
    }

    public void getUserInfo(long uid, ApiCallback<UserBean> callback) {
        run(service.getUserInfo(params("uid", uid)), callback);
    }

    public void updateProfileExtended(String mobile, String nickname, String avatar, String gender, String age,
                                      String address, double latitude, double longitude, String email,
                                      String remark, String hobby, String genderInterest, String likeType,
                                      String lookFor, ApiCallback<UserBean> callback) {
        // The latitude and longitude doubles are boxed and never null, so they are always sent,
        // for example "0.0" for 0. Null strings are dropped before the form is built.
        run(service.updateProfile(form(params("mobile", mobile, "nickname", nickname, "avatar", avatar,
                "gender", gender, "age", age, "address", address, "latitude", latitude, "longitude", longitude,
                "email", email, "remark", remark, "hobby", hobby, "genderInterest", genderInterest,
                "likeType", likeType, "lookFor", lookFor), null)), callback);
    }

    public void getProfile(ApiCallback<UserBean> callback) {
        run(service.getProfile(), callback);
    }

    public void submitPrice(String preMinuteDiamond, ApiCallback<UserBean> callback) {
        // Uses the same profile update endpoint with only the price field, so other profile fields
        // are not in the form.
        run(service.updateProfile(form(params("preMinuteDiamond", preMinuteDiamond), null)), callback);
    }

    public void uploadImage(File image, ApiCallback<String> callback) {
        // Passes an empty field map, so the form holds only the "file" part.
        run(service.uploadUserImage(form(new HashMap<String, Object>(), image)), callback);
    }

    public void updateUserStatus(String status, ApiCallback<Object> callback) {
        run(service.updateUserStatus(params("status", status)), callback);
    }

    // ---- tracking

    public void reportEvent(String event, ApiCallback<Object> callback) {
        run(service.trackEvent(params("event", event)), callback);
    }

    public void reportEvent(String event, String value, ApiCallback<Object> callback) {
        run(service.trackEvent(params("event", event, "value", value)), callback);
    }

    public void uploadDynamicLink(String uid, String refby, String source, ApiCallback<String> callback) {
        // Sends the link fields to the generic record endpoint; null refby or source values are
        // dropped.
        run(service.saveRecord(params("uid", uid, "refby", refby, "source", source)), callback);
    }

    // ---- user lists

    public void getUserList(int page, int size, ApiCallback<RecordsBean> callback) {
        run(service.getUserList(params("page", page, "size", size)), callback);
    }

    public void getRecommendedUsers(int page, int size, ApiCallback<RecordsBean> callback) {
        run(service.getRecommendedUsers(params("page", page, "size", size)), callback);
    }

    public void searchUsers(int page, int size, String key, ApiCallback<RecordsBean> callback) {
        run(service.searchUsers(params("page", page, "size", size, "key", key)), callback);
    }

    public void getHotKeyWords(ApiCallback<List<String>> callback) {
        // params() with no arguments gives an empty map, so the endpoint receives an empty body.
        run(service.getTagList(params()), callback);
    }

    public void getChatStatus(ApiCallback<ArrayList<UserBean>> callback) {
        run(service.getChatStatus(), callback);
    }

    public void blockUser(String uid, ApiCallback<Object> callback) {
        run(service.blockUser(params("uid", uid)), callback);
    }

    // ---- messages and notifications

    public void getChatUsers(ApiCallback<ArrayList<ChatUserBean>> callback) {
        run(service.getChatUsers(params()), callback);
    }

    public void getChatMessages(long relateUid, ApiCallback<ArrayList<ChatMessageBean>> callback) {
        run(service.getChatMessages(params("relateUid", relateUid)), callback);
    }

    public void sendMessage(long toUid, String message, ApiCallback<Object> callback) {
        run(service.sendMessage(params("toUid", toUid, "message", message)), callback);
    }

    public void answerMessage(long toUid, int messageId, String answer, ApiCallback<Object> callback) {
        run(service.answerMessage(params("toUid", toUid, "messageId", messageId, "answer", answer)), callback);
    }

    public void getUnreadMsgCount(ApiCallback<Integer> callback) {
        run(service.getUnreadMessageCount(), callback);
    }

    public void getNotificationList(int page, int size, ApiCallback<RecordsBean> callback) {
        run(service.getNotificationList(params("page", page, "size", size)), callback);
    }

    // ---- moments

    public void getUserMoments(int page, int size, String uid, ApiCallback<RecordsBean<MomentBean>> callback) {
        run(service.getUserMoments(params("page", page, "size", size, "uid", uid)), callback);
    }

    public void getMomentImages(int page, int size, String uid, ApiCallback<RecordsBean<MomentBean>> callback) {
        run(service.getMomentImages(params("page", page, "size", size, "uid", uid)), callback);
    }

    public void likeMoment(String id, ApiCallback<MomentBean> callback) {
        // Goes to the generic moment interaction endpoint with just the moment id.
        run(service.interactWithMoment(params("id", id)), callback);
    }

    public void deleteMoment(String id, ApiCallback<Object> callback) {
        run(service.deleteMoment(params("id", id)), callback);
    }

    public void uploadPost(String title, File image, int width, int height, String address, double latitude,
                           double longitude, ApiCallback<String> callback) {
        run(service.uploadMomentMedia(form(params("title", title, "width", width, "height", height,
                "address", address, "latitude", latitude, "longitude", longitude), image)), callback);
    }

    // ---- products and payment

    public void getPayWay(ApiCallback<Integer> callback) {
        run(service.getPaymentType(params()), callback);
    }

    public void getVipProducts(ApiCallback<ArrayList<VipBean>> callback) {
        run(service.getVipProducts(params()), callback);
    }

    public void getProductList(ApiCallback<ArrayList<ProductBean>> callback) {
        run(service.getProductList(params()), callback);
    }

    public void getFirstDiscount(String type, ApiCallback<PayDiscountInfoDto> callback) {
        run(service.getFirstDiscount(params("type", type)), callback);
    }

    public void createOrder(String payType, int diamond, double money, String productIosId, int quantity,
                            ApiCallback<String> callback) {
        // The order is created through the Stripe payment endpoint whatever payType says. The
        // numeric fields are always present, and only a null productIosId is dropped.
        run(service.initStripePayment(params("payType", payType, "diamond", diamond, "money", money,
                "productIosId", productIosId, "quantity", quantity)), callback);
    }

    public void reportPayment(String orderNo, ApiCallback<Object> callback) {
        // The order number goes to the service as is, not inside a params map.
        run(service.reportPayment(orderNo), callback);
    }

    // ---- diamonds, rewards and gifts

    public void addDiamonds(int amount, String uid, ApiCallback<String> callback) {
        // Goes to the ad reward endpoint, so the amount and uid are credited there.
        run(service.rewardAd(params("amount", amount, "uid", uid)), callback);
    }

    public void submitReward(String type, int value, long uid, ApiCallback<Object> callback) {
        // Shares the rewardUser endpoint with submitGift; type and the other fields decide what
        // the server records.
        run(service.rewardUser(params("type", type, "value", value, "uid", uid)), callback);
    }

    public void submitGift(String type, int giftType, int giftId, long uid, ApiCallback<Object> callback) {
        // Same endpoint as submitReward, with gift fields in place of value.
        run(service.rewardUser(params("type", type, "giftType", giftType, "giftId", giftId, "uid", uid)), callback);
    }

    // ---- logs and invites

    public void getWeeklyCallLogs(int page, int size, ApiCallback<RecordsBean<CallLogBean>> callback) {
        run(service.getWeeklyCallLogs(params("page", page, "size", size)), callback);
    }

    public void getWeeklyCallTotal(ApiCallback<TotalDiamondBean> callback) {
        run(service.getWeeklyCallTotal(), callback);
    }

    public void getWeeklyRewards(ApiCallback<RewardWeeklyRecordDto> callback) {
        run(service.getWeeklyRewards(), callback);
    }

    public void getInviteInfo(ApiCallback<InviteInfoBean> callback) {
        run(service.getInviteInfo(params()), callback);
    }

    // ---- random match and calls

    public void startRadar(HashMap<String, Object> filters, ApiCallback<Object> callback) {
        // The caller's map is sent as given, so null values in it are not filtered the way params
        // filters them.
        run(service.startRadar(filters), callback);
    }

    public void endRadar(ApiCallback<Object> callback) {
        run(service.endRadar(params()), callback);
    }

    public void skipRadar(String roomId, ApiCallback<Object> callback) {
        run(service.skipRadar(params("roomId", roomId)), callback);
    }

    public void chatInRadar(String roomId, String status, ApiCallback<Object> callback) {
        run(service.chatInRadar(params("roomId", roomId, "status", status)), callback);
    }

    public void likeUser(long uid, int status, ApiCallback<Integer> callback) {
        run(service.likeUser(params("uid", uid, "status", status)), callback);
    }

    public void sendRedHeart(String roomId, long remoteUid, ApiCallback<Object> callback) {
        run(service.sendRedHeart(params("roomId", roomId, "remoteUid", remoteUid)), callback);
    }

    public void leaveCallSession(String roomId, ApiCallback<Object> callback) {
        run(service.leaveCallSession(params("roomId", roomId)), callback);
    }

    public void hangUpCall(String roomId, ApiCallback<Object> callback) {
        run(service.hangUpCall(params("roomId", roomId)), callback);
    }

    public void endChat(String roomId, String flag, ApiCallback<Object> callback) {
        run(service.endChat(params("roomId", roomId, "flag", flag)), callback);
    }

    public void commitSocket(String key, String requestId, ApiCallback<Object> callback) {
        run(service.commitSocketMessage(params("key", key, "requestId", requestId)), callback);
    }

    // ---- helpers

    /**
     * Starts the call; the callback's type argument is the caller's view of the answer's data.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void run(Observable call, ApiCallback callback) {
        // Raw types let one helper serve every response type; each caller's ApiCallback type
        // argument must match its endpoint's data type. The subscription itself is not kept, so a
        // call cannot be cancelled from here.
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * A request body from key, value pairs; null values are left out.
     */
    private static HashMap<String, Object> params(Object... keysAndValues) {
        // A new map per call, with keys in no set order.
        HashMap<String, Object> map = new HashMap<>();
        // Reads keys at even positions and values at odd ones. The i + 1 bound drops a trailing
        // key that has no value, so params("a", 1, "b") gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // A null value leaves its key out entirely, so params("uid", 5, "key", null) gives
            // {uid=5}.
            if (keysAndValues[i + 1] != null) {
                // Each key position must hold a String; anything else fails this cast with a
                // ClassCastException.
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    /**
     * A multipart form with the given fields and, if not null, the file as part "file".
     */
    private static RequestBody form(Map<String, Object> fields, File file) {
        // FORM gives a multipart/form-data body, which the upload endpoints use.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            // Each value is sent as its String.valueOf text, so 3 becomes "3" and 1.5 becomes
            // "1.5".
            builder.addFormDataPart(field.getKey(), String.valueOf(field.getValue()));
        }
        if (file != null) {
            // The file keeps its own name and is sent as generic binary data whatever its real
            // type.
            builder.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return builder.build();
    }
}
