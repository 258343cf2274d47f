package link.enjoy.global;

import link.enjoy.global.base.GetSkuDetailListenerBase;

/**
 * The app-facing form of {@link GetSkuDetailListenerBase}.
 */
public interface GetSkuDetailListener extends GetSkuDetailListenerBase {
}
