// Stand-in for Firebase Dynamic Links' ShortDynamicLink under its obfuscated name c.f.g.k.f_2.
package c.f.g.k;

import android.net.Uri;

public class f_2 {
    private final Uri shortLink;

    f_2(Uri shortLink) {
        this.shortLink = shortLink;
    }

    /** getShortLink() */
    public Uri c() {
        return shortLink;
    }
}
