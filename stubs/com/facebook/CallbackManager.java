// Stand-in for the Facebook SDK (com.facebook.CallbackManager): hands activity results to the
// Facebook callbacks registered for their request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    /** True if a registered callback took it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** For the Facebook stand-ins: the callback for one request code. */
    void registerCallback(int requestCode, ResultHandler handler);

    void unregisterCallback(int requestCode);

    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler;
                    synchronized (handlers) {
                        handler = handlers.get(requestCode);
                    }
                    if (handler == null) {
                        return false;
                    }
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, ResultHandler handler) {
                    synchronized (handlers) {
                        handlers.put(requestCode, handler);
                    }
                }

                @Override
                public void unregisterCallback(int requestCode) {
                    synchronized (handlers) {
                        handlers.remove(requestCode);
                    }
                }
            };
        }
    }
}
