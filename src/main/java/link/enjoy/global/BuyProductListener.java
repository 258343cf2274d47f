package link.enjoy.global;

import link.enjoy.global.base.BuyProductListenerBase;

/**
 * The app-facing form of {@link BuyProductListenerBase}.
 */
public interface BuyProductListener extends BuyProductListenerBase {
}
