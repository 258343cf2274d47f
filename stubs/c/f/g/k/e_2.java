// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData under its obfuscated name c.f.g.k.e_2.
package c.f.g.k;

import android.net.Uri;

public class e_2 {
    private final Uri link;

    e_2(Uri link) {
        this.link = link;
    }

    /** getLink() */
    public Uri a() {
        return link;
    }
}
