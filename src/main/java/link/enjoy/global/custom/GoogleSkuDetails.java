/*
 * Adapts Google billing SkuDetails to the module's SkuDetails interface by re-parsing each item's
 * original JSON.
 */
package link.enjoy.global.custom;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GoogleSkuDetails extends SkuDetails implements link.enjoy.global.base.SkuDetails {
    public GoogleSkuDetails(String skuDetailsJson) {
        super(skuDetailsJson);
    }

    /**
     * Keeps the input order; an empty input gives an empty list.
     */
    public static List<link.enjoy.global.base.SkuDetails> forList(List<SkuDetails> billingSkuDetails) {
        List<link.enjoy.global.base.SkuDetails> skuDetailsList = new ArrayList<>();
        for (int i=0;i<billingSkuDetails.size();i++){
            skuDetailsList.add(new GoogleSkuDetails(billingSkuDetails.get(i).getOriginalJson()));
        }
        return skuDetailsList;
    }
}
