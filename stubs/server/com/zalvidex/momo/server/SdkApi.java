// Stand-in for momo's backend: the payment SDK's server (link.enjoy.global ApiBase/PayApi paths
// under sdk-server/appapi/ and pay-server/appapi/custompaystatus) and the hosted pay page. The SDK
// posts forms and reads {"code":"1000","message":...,"data":{...}}. Orders stay unpaid unless a
// test calls MomoServer.markOrderPaid; payfinish of an unpaid order answers "1057".
package com.zalvidex.momo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

class SdkApi {

    private final MomoServer server;
    private final State state;

    SdkApi(MomoServer server) {
        this.server = server;
        this.state = server.state;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1000");
        o.addProperty("message", "success");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", new JsonObject());
        return o;
    }

    JsonObject handle(MomoServer.Req req) {
        synchronized (state) {
            if (req.form.get("client_id") == null || req.form.get("client_id").isEmpty()) {
                return fail("1001", "client_id missing");
            }
            switch (req.path) {
                case "sdk-server/appapi/activite":
                    state.appStarts.add(req.formCopy());
                    return ok(new JsonObject());
                case "sdk-server/appapi/usagestatcol":
                    if (req.form.get("data") == null) {
                        return fail("1002", "data missing");
                    }
                    state.usageReports.add(req.formCopy());
                    return ok(new JsonObject());
                case "pay-server/appapi/custompaystatus": {
                    JsonObject data = new JsonObject();
                    data.add("payTypeStatus", sdk().getAsJsonArray("payTypeStatus").deepCopy());
                    return ok(data);
                }
                case "sdk-server/appapi/skudetail":
                    return skuDetail(req);
                case "sdk-server/appapi/paystart":
                    return payStart(req);
                case "sdk-server/appapi/payfinish":
                    return payFinish(req);
                case "sdk-server/appapi/payend":
                    return payEnd(req);
                case "sdk-server/appapi/purchase/valid":
                    return queryPaid(req);
                default:
                    return fail("1004", "no such path: " + req.path);
            }
        }
    }

    private JsonObject sdk() {
        return state.data.getAsJsonObject("sdk");
    }

    private JsonObject skuDetail(MomoServer.Req req) {
        JsonArray skus;
        try {
            skus = JsonParser.parseString(req.form.get("sku")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("1002", "sku must be a JSON array");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : skus) {
            String sku = e.getAsString();
            JsonObject product = state.product(sku);
            if (product == null) {
                continue;
            }
            double money = product.get("money").getAsDouble();
            JsonObject d = new JsonObject();
            d.addProperty("productNo", sku);
            d.addProperty("productName", product.has("name") ? product.get("name").getAsString()
                    : product.has("desc") ? product.get("desc").getAsString() : sku);
            d.addProperty("productDesc", product.has("desc") ? product.get("desc").getAsString() : sku);
            d.addProperty("country", sdk().get("country").getAsString());
            d.addProperty("currency", sdk().get("currency").getAsString());
            d.addProperty("price", price(money));
            d.addProperty("microsPrice", Math.round(money * 1000000));
            list.add(d);
        }
        if (list.size() == 0) {
            return fail("4004", "no such sku");
        }
        JsonObject data = new JsonObject();
        data.add("skuList", list);
        return ok(data);
    }

    private static String price(double money) {
        return String.format(Locale.ROOT, "%.2f", money);
    }

    /** The user the SDK's usermark / server_id / payload names (EnjoyPayImp sends the uid). */
    private State.User buyer(Map<String, String> form) {
        for (String key : new String[]{"usermark", "server_id", "payload"}) {
            String v = form.get(key);
            if (v != null) {
                try {
                    State.User u = state.users.get(Long.parseLong(v.trim()));
                    if (u != null) {
                        return u;
                    }
                } catch (NumberFormatException ignored) {
                    // not a uid
                }
            }
        }
        return null;
    }

    private JsonObject payStart(MomoServer.Req req) {
        Map<String, String> form = req.form;
        String sku = form.get("sku");
        JsonObject product = state.product(sku);
        if (product == null) {
            return fail("4004", "no such sku");
        }
        State.User buyer = buyer(form);
        if (state.isFirstOffer(sku) && buyer != null && state.hasPaidOrder(buyer.uid)) {
            return fail("4005", "the first offer is only for the first purchase");
        }
        State.Order o = new State.Order();
        o.orderNo = state.newOrderNo("EJ");
        o.uid = buyer == null ? -1 : buyer.uid;
        o.productIosId = sku;
        o.money = product.get("money").getAsDouble();
        o.currency = sdk().get("currency").getAsString();
        o.payType = form.get("payType");
        o.origin = "sdk";
        o.usermark = form.get("usermark");
        o.serverId = form.get("server_id");
        o.payload = form.get("payload");
        o.androidId = form.get("androidid");
        o.clientId = form.get("client_id");
        o.market = form.get("market");
        o.createdAt = System.currentTimeMillis();
        JsonObject paydata = new JsonObject();
        paydata.addProperty("tx_id", o.orderNo);
        paydata.addProperty("sku", sku);
        paydata.addProperty("price", price(o.money));
        paydata.addProperty("currency", o.currency);
        o.paydata = paydata.toString();
        state.orders.put(o.orderNo, o);

        JsonObject data = new JsonObject();
        data.addProperty("tx_id", o.orderNo);
        data.addProperty("price", price(o.money));
        data.addProperty("currency", o.currency);
        data.addProperty("sku", sku);
        data.addProperty("paydata", o.paydata);
        JsonObject ext = new JsonObject();
        ext.addProperty("redirect", server.baseUrl() + "enjoy/pay/" + o.orderNo);
        data.add("extData", ext);
        return ok(data);
    }

    private JsonObject payFinish(MomoServer.Req req) {
        State.Order o = state.orders.get(req.form.get("tx_id"));
        if (o == null) {
            return fail("4004", "no such order");
        }
        if (!o.paid) {
            return fail("1057", "payment not completed");
        }
        o.finished = true;
        return ok(finishResult(o));
    }

    private JsonObject finishResult(State.Order o) {
        JsonObject signed = new JsonObject();
        signed.addProperty("tx_id", o.orderNo);
        signed.addProperty("sku", o.productIosId);
        signed.addProperty("price", price(o.money));
        signed.addProperty("sign", sign(o));
        JsonObject paydata = new JsonObject();
        paydata.addProperty("originalJson", signed.toString());
        JsonObject r = new JsonObject();
        r.addProperty("cid", o.clientId);
        r.addProperty("usermark", o.usermark);
        r.addProperty("pay_order_time", o.paidAt);
        r.addProperty("create_time", (int) (o.createdAt / 1000));
        r.addProperty("paydata", paydata.toString());
        r.addProperty("payevent", "payfinish");
        r.addProperty("payload", o.payload);
        r.addProperty("price", o.money);
        r.addProperty("appid", o.clientId);
        r.addProperty("market", o.market);
        r.addProperty("pay_type", o.payType);
        r.addProperty("tx_id", o.orderNo);
        r.addProperty("purchase_status", "paid");
        r.addProperty("sku", o.productIosId);
        r.addProperty("order_id", o.orderNo);
        r.addProperty("tradeStatus", "SUCCESS");
        return r;
    }

    private static String sign(State.Order o) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((o.orderNo + ":" + o.productIosId + ":" + o.paidAt).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject payEnd(MomoServer.Req req) {
        State.Order o = state.orders.get(req.form.get("tx_id"));
        if (o == null) {
            return fail("4004", "no such order");
        }
        if (!o.paid) {
            return fail("1057", "payment not completed");
        }
        o.ended = true;
        return ok(new JsonObject());
    }

    /** purchase/valid: paid orders of this device and pay type that were not ended yet. */
    private JsonObject queryPaid(MomoServer.Req req) {
        String payType = req.form.get("paytype");
        String device = req.form.get("androidid");
        JsonArray list = new JsonArray();
        for (State.Order o : state.orders.values()) {
            if ("sdk".equals(o.origin) && o.paid && !o.ended && (payType == null || payType.equals(o.payType))
                    && (device == null || device.equals(o.androidId))) {
                JsonObject e = new JsonObject();
                e.addProperty("payId", o.orderNo);
                e.addProperty("payType", o.payType);
                e.addProperty("mode", "live");
                e.addProperty("response_type", "payment");
                e.addProperty("redirect", server.baseUrl() + "enjoy/pay/" + o.orderNo);
                e.addProperty("tx_id", o.orderNo);
                JsonObject response = new JsonObject();
                response.addProperty("create_time", State.format(o.createdAt));
                response.addProperty("id", o.orderNo);
                response.addProperty("intent", "sale");
                response.addProperty("state", "approved");
                e.add("response", response);
                list.add(e);
            }
        }
        JsonObject data = new JsonObject();
        data.add("order", list);
        return ok(data);
    }

    /**
     * The hosted pay page (GET enjoy/pay/{tx_id}) and its postback links
     * (enjoy/postback/{tx_id}/return and /cancel), which PayWebViewClient watches for.
     */
    MockResponse page(MomoServer.Req req) {
        String[] parts = req.path.split("/");
        State.Order o;
        synchronized (state) {
            o = parts.length >= 3 ? state.orders.get(parts[2]) : null;
        }
        if (o == null) {
            return new MockResponse().setResponseCode(404).setBody("no such order");
        }
        String body;
        if (parts[1].equals("pay")) {
            String base = server.baseUrl() + "enjoy/postback/" + o.orderNo;
            body = "<html><body><h1>Pay " + price(o.money) + " " + o.currency + "</h1>"
                    + "<p>Order " + o.orderNo + " (" + o.productIosId + "): "
                    + (o.paid ? "paid" : "not paid") + "</p>"
                    + "<a id=\"return\" href=\"" + base + "/return\">Done</a> "
                    + "<a id=\"cancel\" href=\"" + base + "/cancel\">Cancel</a></body></html>";
        } else {
            body = "<html><body>Order " + o.orderNo + ": " + (o.paid ? "paid" : "not paid") + "</body></html>";
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }
}
