package link.enjoy.global;

import link.enjoy.global.base.LoginCallbackBase;

/**
 * The app-facing form of {@link LoginCallbackBase}.
 */
public interface LoginCallback extends LoginCallbackBase {
}
