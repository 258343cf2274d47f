package link.enjoy.global;

import link.enjoy.global.base.RetrieveOrderListenerBase;

/**
 * The app-facing form of {@link RetrieveOrderListenerBase}.
 */
public interface RetrieveOrderListener extends RetrieveOrderListenerBase {
}
