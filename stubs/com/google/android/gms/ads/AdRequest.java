// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): only what momo calls.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
