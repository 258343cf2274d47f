// Stand-in for Firebase Dynamic Links' DynamicLink.Builder under its obfuscated name c.f.g.k.b_2:
// builds the long dynamic link from what it is given and shortens it through FirebaseDynamicLinks.
package c.f.g.k;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class b_2 {
    private final d_2 links;
    private Uri link;
    private String domainUriPrefix;
    private a_2 androidParameters;
    private c_2 iosParameters;

    b_2(d_2 links) {
        this.links = links;
    }

    /** setLink(Uri) */
    public b_2 a(Uri link) {
        this.link = link;
        return this;
    }

    /** setDomainUriPrefix(String) */
    public b_2 a(String domainUriPrefix) {
        this.domainUriPrefix = domainUriPrefix;
        return this;
    }

    /** setAndroidParameters(AndroidParameters) */
    public b_2 a(a_2 parameters) {
        this.androidParameters = parameters;
        return this;
    }

    /** setIosParameters(IosParameters) */
    public b_2 a(c_2 parameters) {
        this.iosParameters = parameters;
        return this;
    }

    /** buildShortDynamicLink() */
    public Task<f_2> a() {
        Task<f_2> task = new Task<>();
        if (link == null || domainUriPrefix == null || domainUriPrefix.isEmpty()) {
            task.setException(new IllegalArgumentException("Missing link or domain URI prefix"));
            return task;
        }
        Uri.Builder longLink = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString());
        if (androidParameters != null) {
            longLink.appendQueryParameter("apn", androidParameters.packageName);
            longLink.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
        }
        if (iosParameters != null) {
            longLink.appendQueryParameter("ibi", iosParameters.bundleId);
            if (iosParameters.appStoreId != null) {
                longLink.appendQueryParameter("isi", iosParameters.appStoreId);
            }
            if (iosParameters.minimumVersion != null) {
                longLink.appendQueryParameter("imv", iosParameters.minimumVersion);
            }
        }
        task.setResult(new f_2(links.shorten(longLink.build(), domainUriPrefix)));
        return task;
    }
}
