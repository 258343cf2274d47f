/*
 * Data shape for an order reply, made of a list of order results, each with a nested response
 * object and a nested client object. The classes hold public fields with matching getters and
 * setters and contain no logic or checks. Some field names, such as tx_id and response_type, are
 * in snake_case. These are the keys a field-name JSON mapper such as Gson would read, so renaming
 * a field changes which key fills it.
 */
package link.enjoy.global.custom;

import java.util.List;

public class OrderBean {

    /**
     * Null, not empty, until something assigns it.
     */
    public List<OrderResultBean> order;

    public List<OrderResultBean> getOrder() {
        return order;
    }

    public void setOrder(List<OrderResultBean> order) {
        this.order = order;
    }

    /**
     * Static, so an instance can be created on its own without an enclosing OrderBean.
     */
    public static class OrderResultBean {

        public String payId;
        public String payType;
        public String mode;
        public String response_type;
        /**
         * A single object here, unlike the list held in order.
         */
        public ResponseBean response;
        public String redirect;
        public ClientBean client;
        /**
         * The camelCase payId and the snake_case tx_id sit side by side, and each getter and
         * setter keeps its field's spelling, as in getTx_id.
         */
        public String tx_id;

        public String getPayId() {
            return payId;
        }

        public void setPayId(String payId) {
            this.payId = payId;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getResponse_type() {
            return response_type;
        }

        public void setResponse_type(String response_type) {
            this.response_type = response_type;
        }

        public ResponseBean getResponse() {
            return response;
        }

        public void setResponse(ResponseBean response) {
            this.response = response;
        }

        public String getRedirect() {
            return redirect;
        }

        public void setRedirect(String redirect) {
            this.redirect = redirect;
        }

        public ClientBean getClient() {
            return client;
        }

        public void setClient(ClientBean client) {
            this.client = client;
        }

        public String getTx_id() {
            return tx_id;
        }

        public void setTx_id(String tx_id) {
            this.tx_id = tx_id;
        }

    }

    /**
     * create_time is a String here, whereas PayFinishResult stores its create_time as an int.
     */
    public static class ResponseBean {

        public String create_time;
        public String id;
        public String intent;
        public String state;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIntent() {
            return intent;
        }

        public void setIntent(String intent) {
            this.intent = intent;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

    /**
     * Describes the client of a payment; every field is text, including paypal_sdk_version.
     */
    public static class ClientBean {

        public String environment;
        public String paypal_sdk_version;
        public String platform;
        public String product_name;

        public String getEnvironment() {
            return environment;
        }

        public void setEnvironment(String environment) {
            this.environment = environment;
        }

        public String getPaypal_sdk_version() {
            return paypal_sdk_version;
        }

        public void setPaypal_sdk_version(String paypal_sdk_version) {
            this.paypal_sdk_version = paypal_sdk_version;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }
    }
}
