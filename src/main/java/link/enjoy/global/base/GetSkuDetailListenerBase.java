/*
 * Product query outcome: the found products, or an error message.
 */
package link.enjoy.global.base;

import java.util.List;

public interface GetSkuDetailListenerBase {
    void onGetSkuSuccess(List<SkuDetails> skuDetails);

    void onGetSkuFailed(String errorMessage);
}
