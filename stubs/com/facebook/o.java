// Stand-in for the Facebook SDK's FacebookSdk under its obfuscated name com.facebook.o, as the
// payment SDK calls it.
package com.facebook;

public final class o {
    private o() {
    }

    /**
     * isInitialized(): the real SDK initializes itself at app start; this stand-in needs no setup,
     * so it is always ready.
     */
    public static boolean u() {
        return true;
    }
}
