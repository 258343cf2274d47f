/*
 * Static request builders for the payment server. Each method fills the map returned by
 * getCommonParams with its own keys and posts it through httpRequest, leaving the reply to the
 * callback passed in or built here. Purchase and platform data go in a paydata field holding a
 * Gson-serialized JSON object, so the server gets one string such as
 * {"originalJson":"...","signature":"..."}. Only the Google finish report retries, looping through
 * RetryCallBack and RetryRunnable; the other methods add no retry of their own.
 */
package link.enjoy.global.custom;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import link.enjoy.global.base.ApiBase;
import link.enjoy.global.base.AppInfo;
import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

public class PayApi extends ApiBase {

    /**
     * Reports a Google purchase to PAY_END with its original JSON and signature. retryCount is the
     * attempt number, and RetryCallBack schedules the next attempt on error until the count
     * reaches 3, so starting at 0 allows up to four posts.
     */
    public static void postPayFinishWithRetry(Context context, com.android.billingclient.api.Purchase purchase, String txId, int retryCount){
        Map<String, String> map = new HashMap<>();
        map.put("originalJson", purchase.getOriginalJson());
        map.put("signature", purchase.getSignature());
        Map<String, String> commandParams = getCommonParams(context);
        commandParams.put("payType", "google_iab");
        commandParams.put("tx_id" , txId);
        commandParams.put("paydata", new Gson().toJson(map));
        httpRequest.post(context, PAY_END, commandParams, new RetryCallBack(retryCount, context, purchase, txId));
    }

    /**
     * Builds the same payload as postPayFinishWithRetry but sends it to PAY_FINISH once, with the
     * caller's callback handling the reply.
     */
    public static void postPayFinish(Context context, com.android.billingclient.api.Purchase purchase, String txId, HttpRequestCallBack httpRequestCallBack){
        Map<String, String> map = new HashMap<>();
        map.put("originalJson", purchase.getOriginalJson());
        map.put("signature", purchase.getSignature());
        Map<String, String> commandParams = getCommonParams(context);
        commandParams.put("payType", "google_iab");
        commandParams.put("tx_id" , txId);
        commandParams.put("paydata", new Gson().toJson(map));
        httpRequest.post(context, PAY_FINISH, commandParams, httpRequestCallBack);
    }

    /**
     * Sends a finish report built from raw platform data and a method name; the reply is ignored
     * because the anonymous callback's onResponse is empty.
     */
    public static void postPayEnd(Context context, String payData, String txId, String methodName, String payType){
        Map<String, String> map = new HashMap<>();
        map.put("originalJson", payData);
        map.put("methodName", methodName);
        Map<String, String> commandParams = getCommonParams(context);
        commandParams.put("tx_id" , txId);
        commandParams.put("payType", payType);
        commandParams.put("paydata", new Gson().toJson(map));
        httpRequest.post(context, PAY_END, commandParams, new HttpRequestCallBack() {
            @Override
            public void onResponse(JsonObject jsonObject) {

            }
        });
    }




    /**
     * 购买启动
     * @param sku sku对应平台id
     * @param serverId 服务器id
     * @param usermark 商家单号
     * @param payType 支付平台选择值，如google_iab
     */
    public static void startPay(Context context, String sku, String serverId , String payload,String usermark, String payType, HttpRequestCallBack httpRequestCallBack) {
        Map<String, String> commandParams = getCommonParams(context);
        commandParams.put("sku", sku);
        // Sends the debug flag as the string "true" or "false", so whether the start is marked
        // mock follows LogUtil's debug mode.
        commandParams.put("mock", String.valueOf(LogUtil.isDebug));
        commandParams.put("payType", payType);
        // Optional fields are added only when non-empty, so null or "" omits the key instead of
        // sending a blank value.
        if (!TextUtils.isEmpty(serverId)){
            commandParams.put("server_id", serverId);
        }
        if (!TextUtils.isEmpty(usermark)){
            commandParams.put("usermark", usermark);
        }
        if (!TextUtils.isEmpty(payload)){
            commandParams.put("payload", payload);
        }
        httpRequest.post(context, PAY_START, commandParams, httpRequestCallBack);
    }

    /**
     * 支付结束
     * @param paydata 传入扩展参数
     * @param txid 订单号
     * @param methodName 功能名
     * @param payType 支付平台
     */
    public static void finishPay(Context context, String paydata, String txid,String methodName, String payType, HttpRequestCallBack httpRequestCallBack) {
        // The inner map mirrors postPayEnd: originalJson holds the caller's paydata and methodName
        // names the action, and both are serialized together as paydata.
        Map<String, String> map = new HashMap<>();
        map.put("originalJson", paydata);
        map.put("methodName", methodName);
        Map<String, String> commandParams = getCommonParams(context);
        commandParams.put("tx_id", txid);
        commandParams.put("payType", payType);
        commandParams.put("paydata", new Gson().toJson(map));
        httpRequest.post(context, PAY_FINISH, commandParams, httpRequestCallBack);
    }

    public static void queryPay(Context context, String paytype, HttpRequestCallBack httpRequestCallBack) {
        Map<String, String> commandParams = getCommonParams(context);
        commandParams.put("paytype", paytype);
        httpRequest.post(context, QUERY_PAY, commandParams, httpRequestCallBack);
    }

    public static void querySkuDetails(Context context, List<String> productNoList, HttpRequestCallBack httpRequestCallBack) {
        Map<String, String> commandParams = getCommonParams(context);
        // The product list travels as one JSON array string, so a list of a and b is sent as
        // ["a","b"].
        commandParams.put("sku", new Gson().toJson(productNoList));
        httpRequest.post(context, GET_SKU_DETAIL, commandParams, httpRequestCallBack);
    }

    public static void queryCustomPayStatus(Context context, HttpRequestCallBack httpRequestCallBack) {
        Map<String, String> commandParams = getCommonParams(context);
        // Unlike the other requests, the address is built from the pay server URL in AppInfo plus
        // the appapi/custompaystatus path rather than a named endpoint.
        httpRequest.post(context, AppInfo.getInstance().getPayServerUrl() + "appapi/custompaystatus", commandParams, httpRequestCallBack);
    }

    /**
     * 启动谷歌支付
     */

    public static void startGooglePay(Context context, GoogleSkuDetails googleSkuDetails, String serverId, String payload,String usermark, HttpRequestCallBack httpRequestCallBack){
        // Starts a Google purchase at PAY_START; unlike startPay, paydata carries the SKU details'
        // original JSON, payType is fixed to google_iab and no mock flag is sent.
        Map<String, String> commandParams = getCommonParams(context);


        Map<String, String> payData = new HashMap<>();
        payData.put("originalJson",googleSkuDetails.getOriginalJson());

        commandParams.put("sku", googleSkuDetails.getSku());
        commandParams.put("payType", "google_iab");
        commandParams.put("paydata", new Gson().toJson(payData));
        if (!TextUtils.isEmpty(serverId)){
            commandParams.put("server_id", serverId);
        }
        if (!TextUtils.isEmpty(usermark)){
            commandParams.put("usermark", usermark);
        }
        if (!TextUtils.isEmpty(payload)){
            commandParams.put("payload", payload);
        }
        httpRequest.post(context, PAY_START, commandParams, httpRequestCallBack);
    }
}
