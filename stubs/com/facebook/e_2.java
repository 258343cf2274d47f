// Stand-in for the Facebook SDK's CallbackManager under its obfuscated name com.facebook.e_2: hands
// activity results to the Facebook callbacks registered for their request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface e_2 {

    /** onActivityResult(requestCode, resultCode, data): true if a registered callback took it. */
    boolean a(int requestCode, int resultCode, Intent data);

    /** For the Facebook stand-ins: the callback for one request code. */
    void registerCallback(int requestCode, ResultHandler handler);

    void unregisterCallback(int requestCode);

    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Factory {
        private Factory() {
        }

        public static e_2 create() {
            return new e_2() {
                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean a(int requestCode, int resultCode, Intent data) {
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
