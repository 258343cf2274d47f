package link.enjoy.global;

import link.enjoy.global.base.ChangePasswordCallbackBase;

/**
 * The app-facing form of {@link ChangePasswordCallbackBase}.
 */
public interface ChangePasswordCallback extends ChangePasswordCallbackBase {
}
