package link.enjoy.global;

import java.util.HashMap;
import java.util.Map;

import link.enjoy.global.base.SkuDetails;

/**
 * Turns a product into the purchase record that the tracker module reports.
 */
class ClassHelper {

    static Map<String, Object> getTrackSku(SkuDetails skuDetails) {
        Map<String, Object> values = new HashMap<>();
        values.put("sku", skuDetails.getSku());
        // The record holds sku, price and currency. The price comes from the micros amount through
        // AmountUtil.
        values.put("price", AmountUtil.getPriceValue(skuDetails.getPriceAmountMicros()));
        values.put("currency", skuDetails.getPriceCurrencyCode());
        return values;
    }
}
