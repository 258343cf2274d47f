/*
 * Mutable record describing one finished payment, with public fields, a getter and setter for
 * each, and no logic of its own. Field names follow two styles, snake_case such as pay_type and
 * camelCase such as tradeStatus. A field-name JSON mapper would therefore read those exact keys,
 * and renaming a field changes which key fills it.
 */
package link.enjoy.global.custom;

public class PayFinishResult {

    public String cid;
    public String usermark;
    /**
     * A long, so it holds values far beyond create_time's int range.
     */
    public long pay_order_time;
    public String ip;
    public String country_code;
    /**
     * An int, so nothing above 2147483647 fits here, unlike the long pay_order_time.
     */
    public int create_time;
    public String paydata;
    public String payevent;
    public String payload;
    /**
     * Binary floating point: adding 0.1 and 0.2 gives 0.30000000000000004, so sums and equality
     * tests on prices can differ from decimal arithmetic.
     */
    public double price;
    public String appid;
    public String market;
    public String pay_type;
    public String tx_id;
    /**
     * purchase_status and tradeStatus are two separate status strings, and nothing in this class
     * ties one to the other.
     */
    public String purchase_status;
    public String sku;
    public String order_id;
    public String tradeStatus;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUsermark() {
        return usermark;
    }

    public void setUsermark(String usermark) {
        this.usermark = usermark;
    }

    public long getPay_order_time() {
        return pay_order_time;
    }

    public void setPay_order_time(long pay_order_time) {
        this.pay_order_time = pay_order_time;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public String getPaydata() {
        return paydata;
    }

    public void setPaydata(String paydata) {
        this.paydata = paydata;
    }

    public String getPayevent() {
        return payevent;
    }

    public void setPayevent(String payevent) {
        this.payevent = payevent;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getTx_id() {
        return tx_id;
    }

    public void setTx_id(String tx_id) {
        this.tx_id = tx_id;
    }

    public String getPurchase_status() {
        return purchase_status;
    }

    public void setPurchase_status(String purchase_status) {
        this.purchase_status = purchase_status;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }
}
