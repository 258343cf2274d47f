package com.zalvidex.momo.api;

import com.zalvidex.momo.bean.BasicResponse;
import com.zalvidex.momo.bean.CallLogBean;
import com.zalvidex.momo.bean.ChatMessageBean;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.bean.InviteInfoBean;
import com.zalvidex.momo.bean.MomentBean;
import com.zalvidex.momo.bean.NotificationBean;
import com.zalvidex.momo.bean.PayDiscountInfoDto;
import com.zalvidex.momo.bean.PayssionBean;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.bean.RecordsBean;
import com.zalvidex.momo.bean.RewardWeeklyRecordDto;
import com.zalvidex.momo.bean.TokenBean;
import com.zalvidex.momo.bean.TotalDiamondBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.bean.VipBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/*
 * 作用：Retrofit 接口定义，使用接口方式管理网络请求
 */
public interface ApiService {

    /**
     * 登录，填写表单并登录
     *
     * @param params 表单参数
     * @return {@link TokenBean}
     */
    @POST("api2/user/login")
    Observable<BasicResponse<TokenBean>> login(@Body HashMap<String, Object> params);

    /**
     * 拉取版本信息
     *
     * @return response
     */
    @Headers("Content-Type:application/json")
    @GET("action/version?platform=android")
    Observable<BasicResponse> getAppVersion();

    /**
     * 更新个人资料
     */
    @POST("api2/user/setProfile")
    Observable<BasicResponse<UserBean>> updateProfile(@Body RequestBody body);

    /**
     * 拉取消息列表
     *
     * @param params 表单参数
     * @return {@link ArrayList<ChatUserBean>}
     */
    @POST("message/user/list")
    Observable<BasicResponse<ArrayList<ChatUserBean>>> getChatUsers(@Body HashMap<String, Object> params);

    /**
     * 拉取聊天信息
     *
     * @param params 表单参数
     * @return {@link ArrayList<ChatMessageBean>}
     */
    @POST("api2/message/user/detail")
    Observable<BasicResponse<ArrayList<ChatMessageBean>>> getChatMessages(@Body HashMap<String, Object> params);

    /**
     * 获取聊天状态
     *
     * @return {@link ArrayList<UserBean>}
     */
    @POST("api/chat/status")
    Observable<BasicResponse<ArrayList<UserBean>>> getChatStatus();

    /**
     * 获取 vip 产品列表
     *
     * @return {@link ArrayList<VipBean>}
     */
    @POST("api/product/vip/list")
    Observable<BasicResponse<ArrayList<VipBean>>> getVipProducts(@Body HashMap<String, Object> params);

    /**
     * 获取 钻石 产品列表
     *
     * @return {@link ArrayList<ProductBean>}
     */
    @POST("api/product/list")
    Observable<BasicResponse<ArrayList<ProductBean>>> getProductList(@Body HashMap<String, Object> params);

    /**
     * 发送聊天信息
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/message/send")
    Observable<BasicResponse> sendMessage(@Body HashMap<String, Object> params);

    /**
     * 回复消息
     */
    @POST("api/answer/msg")
    Observable<BasicResponse> answerMessage(@Body HashMap<String, Object> params);

    /**
     * 聊天结束
     */
    @POST("api/chat/over")
    Observable<BasicResponse> endChat(@Body HashMap<String, Object> params);

    /**
     * 查询通道状态
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/channel/status")
    Observable<BasicResponse> getChannelStatus(@Body HashMap<String, Object> params);

    /**
     * 离开通话
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/pvsc/leave")
    Observable<BasicResponse> leaveCallSession(@Body HashMap<String, Object> params);

    /**
     * 通知服务器挂断通话
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/pvsc/down")
    Observable<BasicResponse> hangUpCall(@Body HashMap<String, Object> params);

    /**
     * 拉取 话题圈（朋友圈） 列表
     */
    @POST("api/page/img")
    Observable<BasicResponse<RecordsBean<MomentBean>>> getMomentImages(@Body HashMap<String, Object> params);

    /**
     * 上报埋点
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/tracking")
    Observable<BasicResponse> trackEvent(@Body HashMap<String, Object> params);

    /**
     * 用户奖励
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/user/reward")
    Observable<BasicResponse> rewardUser(@Body HashMap<String, Object> params);

    /**
     * 获取支付方式
     *
     * @param params 表单参数
     * @return 支付方式
     */
    @POST("api/payment/type")
    Observable<BasicResponse<Integer>> getPaymentType(@Body HashMap<String, Object> params);

    /**
     * 聊天扣费
     */
    @POST("api/pay/chat")
    Observable<BasicResponse<Integer>> payForChat(@Body HashMap<String, Object> params);

    /**
     * 上报失败记录
     */
    @POST("api/fail/record")
    Observable<BasicResponse> reportFailedRecord(@Body HashMap<String, Object> params);

    /**
     * 发送红心
     *
     * @return response
     */
    @POST("api/pvsc/redHeart")
    Observable<BasicResponse> sendRedHeart(@Body HashMap<String, Object> params);

    /**
     * 支付paypal（创建订单）
     *
     * @param params 表单参数
     */
    @POST("api/paypal/createN")
    Observable<BasicResponse<String>> createPaypalOrder(@Body HashMap<String, Object> params);

    /**
     * 支付Paysession（创建订单）
     *
     * @param params 表单参数
     */
    @POST("api/paysession/createN")
    Observable<BasicResponse<PayssionBean>> createPaysessionOrder(@Body HashMap<String, Object> params);

    /**
     * 上报支付订单
     */
    @POST("api/pay/report")
    Observable<BasicResponse> reportPayment(@Query("orderId") String orderId);

    /**
     * google支付，通知后台
     */
    @POST("api/gPay")
    Observable<BasicResponse> payWithGooglePay(@Body HashMap<String, Object> params);

    /**
     * 获取邀请信息
     */
    @POST("api/invite/info")
    Observable<BasicResponse<InviteInfoBean>> getInviteInfo(@Body HashMap<String, Object> params);

    /**
     * 上传话题圈媒体
     *
     * @return url（String）
     */
    @POST("dynamic/uploadMedia")
    Observable<BasicResponse<String>> uploadMomentMedia(@Body RequestBody body);

    /**
     * 拉取每周奖励记录
     */
    @POST("api/reward/weekly/list")
    Observable<BasicResponse<RewardWeeklyRecordDto>> getWeeklyRewards();

    /**
     * 拉取每周通话记录 总钻石
     */
    @POST("api/call/weekly/total")
    Observable<BasicResponse<TotalDiamondBean>> getWeeklyCallTotal();

    /**
     * 拉取每周通话记录 话单
     */
    @POST("api/call/weekly/list")
    Observable<BasicResponse<RecordsBean<CallLogBean>>> getWeeklyCallLogs(@Body HashMap<String, Object> params);

    /**
     * 提交工作数据
     */
    @POST("api/user/work")
    Observable<BasicResponse> submitWork(@Body HashMap<String, Object> params);

    /**
     * 保存记录
     */
    @POST("api/save/record")
    Observable<BasicResponse> saveRecord(@Body HashMap<String, Object> params);

    /**
     * 获取标签列表
     *
     * @param params 表单参数
     * @return 标签列表
     */
    @POST("api/tag/list")
    Observable<BasicResponse<List<String>>> getTagList(@Body HashMap<String, Object> params);

    /**
     * 开始雷达匹配
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/radar/startNew")
    Observable<BasicResponse> startRadar(@Body HashMap<String, Object> params);

    /**
     * 提交 websocket 信息
     */
    @POST("api/websocket/commit")
    Observable<BasicResponse> commitSocketMessage(@Body HashMap<String, Object> params);

    /**
     * 雷达匹配中发起聊天
     *
     * @param params 表单参数
     */
    @POST("api/radar/chat")
    Observable<BasicResponse> chatInRadar(@Body HashMap<String, Object> params);

    /**
     * 点赞或取消，收藏或取消（moment，话题圈）
     *
     * @param params 表单参数
     */
    @POST("api/dynamic/interaction")
    Observable<BasicResponse<MomentBean>> interactWithMoment(@Body HashMap<String, Object> params);

    /**
     * 删除moment
     *
     * @param params 表单参数
     */
    @POST("api/user/delete/dynamic")
    Observable<BasicResponse> deleteMoment(@Body HashMap<String, Object> params);

    /**
     * 拉取通知
     *
     * @param params 表单参数
     * @return {@link NotificationBean}
     */
    @POST("message/list")
    Observable<BasicResponse<RecordsBean<NotificationBean>>> getNotificationList(@Body HashMap<String, Object> params);

    /**
     * 跳过
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/radar/skip")
    Observable<BasicResponse> skipRadar(@Body HashMap<String, Object> params);

    /**
     * 结束雷达匹配
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/radar/end")
    Observable<BasicResponse> endRadar(@Body HashMap<String, Object> params);

    /**
     * 更新用户状态
     *
     * @param params 表单参数
     * @return response
     */
    @POST("api/user/status")
    Observable<BasicResponse> updateUserStatus(@Body HashMap<String, Object> params);

    /**
     * 上传用户图片
     */
    @POST("api/user/upload")
    Observable<BasicResponse<String>> uploadUserImage(@Body RequestBody body);

    /**
     * 初始化 Stripe 支付
     */
    @POST("api/stripe/payment/init")
    Observable<BasicResponse<String>> initStripePayment(@Body HashMap<String, Object> params);

    /**
     * 上传媒体文件
     */
    @POST("api/uploadMedia")
    Observable<BasicResponse<UserBean>> uploadMedia(@Body RequestBody body);

    /**
     * 拉取首次充值价格
     */
    @POST("api/product/first/discount")
    Observable<BasicResponse<PayDiscountInfoDto>> getFirstDiscount(@Body HashMap<String, Object> params);

    /**
     * 拉取用户信息
     */
    @POST("api/user/info")
    Observable<BasicResponse<UserBean>> getUserInfo(@Body HashMap<String, Object> params);

    /**
     * 屏蔽用户
     *
     * @param params 表单参数
     * @return response
     */
    @POST("user/block")
    Observable<BasicResponse> blockUser(@Body HashMap<String, Object> params);

    /**
     * 拉取用户动态
     */
    @POST("api/user/dynamic")
    Observable<BasicResponse<RecordsBean<MomentBean>>> getUserMoments(@Body HashMap<String, Object> params);

    /**
     * 搜索用户
     */
    @POST("api/user/search")
    Observable<BasicResponse<RecordsBean<UserBean>>> searchUsers(@Body HashMap<String, Object> params);

    /**
     * 广告奖励
     */
    @POST("api/user/ad/reward")
    Observable<BasicResponse> rewardAd(@Body HashMap<String, Object> params);

    /**
     * 拉取个人信息
     */
    @POST("api/user/profile")
    Observable<BasicResponse<UserBean>> getProfile();

    /**
     * 心动
     */
    @POST("api2/user/like")
    Observable<BasicResponse<Integer>> likeUser(@Body HashMap<String, Object> params);

    /**
     * 拉取推荐列表
     */
    @POST("api2/user/list3")
    Observable<BasicResponse<RecordsBean<UserBean>>> getRecommendedUsers(@Body HashMap<String, Object> params);

    /**
     * 拉取未读消息数
     */
    @POST("api/message/unReadNum")
    Observable<BasicResponse<Integer>> getUnreadMessageCount();

    /**
     * 拉取用户列表
     */
    @POST("api/user/list")
    Observable<BasicResponse<RecordsBean<UserBean>>> getUserList(@Body HashMap<String, Object> params);
}
