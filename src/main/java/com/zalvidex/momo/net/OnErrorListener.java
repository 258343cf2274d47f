package com.zalvidex.momo.net;

import com.zalvidex.momo.api.RequestErrorListener;

/**
 * Failure side of a BaseRequestListener; the same events as RequestErrorListener.
 */
public interface OnErrorListener extends RequestErrorListener {
}
