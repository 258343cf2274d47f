package link.enjoy.global;

import link.enjoy.global.base.SignUpCallbackBase;

/**
 * The app-facing form of {@link SignUpCallbackBase}.
 */
public interface SignUpCallback extends SignUpCallbackBase {
}
