/*
 * Wraps a Google billing Purchase so that it also meets the module's own Purchase interface,
 * rebuilding it from the original JSON and signature. The payload, transaction id and user mark it
 * reports are plain fields that stay null until a setter or direct assignment fills them.
 */
package link.enjoy.global.custom;

import com.android.billingclient.api.Purchase;

/*
 * 实现购买订单超类中的方法
 *  getDeveloperPayload()
 *  getTxId()
 *  getUsermark()
 */
public class GooglePurchase extends Purchase implements link.enjoy.global.base.Purchase {
    public GooglePurchase(Purchase purchase) {
        super(purchase.getOriginalJson(), purchase.getSignature());
    }

    public GooglePurchase(String originJson, String sign) {
        super(originJson, sign);
    }

    public String payload;
    public String txId;
    public String usermark;

    @Override
    public String getDeveloperPayload() {
        return payload;
    }

    @Override
    public String getTxId() {
        return txId;
    }

    @Override
    public String getUsermark() {
        return usermark;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }

    public void setUsermark(String usermark) {
        this.usermark = usermark;
    }

    @Override
    public String toString() {
        // Appends usermark and txId after the raw purchase JSON. The result reads well in logs but
        // is not itself valid JSON.
        return super.getOriginalJson()+",{usermark:"+usermark+"},{TxId:"+txId+"}";
    }
}
