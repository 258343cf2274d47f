/*
 * Adapts a server PayFinishResult to the shared Purchase interface. The constructor copies the
 * order fields directly and digs the signature out of nested JSON, and the getters return the
 * stored values unchanged. A failed signature parse is printed and leaves signature null while the
 * other fields stay filled.
 */
package link.enjoy.global.custom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class Purchase implements link.enjoy.global.base.Purchase{
    public String payload;
    public String usermark;//传入的商家订单号
    public String orderId;//订单号
    public String txId;
    public String sku;//内购项目ID
    public long purchaseTime;//下单时间
    public String signature;//签名数据，将originalJson中sign提出来放入string

    public Purchase(PayFinishResult result) {
        payload = result.getPayload();
        usermark = result.getUsermark();
        orderId = result.getOrder_id();
        txId = result.getTx_id();
        sku = result.getSku();
        purchaseTime = result.getPay_order_time();
        try {
            // paydata is a JSON object whose originalJson field is itself a JSON string, so it is
            // parsed twice: {"originalJson":"{\"sign\":\"abc\"}"} yields the signature abc.
            JsonObject jsonObject = new Gson().fromJson(result.getPaydata(), JsonObject.class);
            String jsonSignData = jsonObject.get("originalJson").getAsString();
            JsonObject signData = new Gson().fromJson(jsonSignData, JsonObject.class);
            signature = signData.get("sign").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDeveloperPayload() {
        return payload;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public String getTxId() {
        return txId;
    }

    @Override
    public String getUsermark() {
        return usermark;
    }

    @Override
    public String toString() {
        // txId is left out of this text.
        return "Purchase{" +
                "payload='" + payload + '\'' +
                ", usermark='" + usermark + '\'' +
                ", orderId='" + orderId + '\'' +
                ", sku='" + sku + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", signature='" + signature + '\'' +
                '}';
    }
}
