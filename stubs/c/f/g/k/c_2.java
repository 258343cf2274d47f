// Stand-in for Firebase Dynamic Links' DynamicLink.IosParameters under its obfuscated name
// c.f.g.k.c_2, with its Builder as c_2.a_2.
package c.f.g.k;

public class c_2 {
    final String bundleId;
    final String appStoreId;
    final String minimumVersion;

    c_2(String bundleId, String appStoreId, String minimumVersion) {
        this.bundleId = bundleId;
        this.appStoreId = appStoreId;
        this.minimumVersion = minimumVersion;
    }

    public static class a_2 {
        private final String bundleId;
        private String appStoreId;
        private String minimumVersion;

        public a_2(String bundleId) {
            this.bundleId = bundleId;
        }

        /** setAppStoreId(String) */
        public a_2 a(String appStoreId) {
            this.appStoreId = appStoreId;
            return this;
        }

        /** setMinimumVersion(String) */
        public a_2 b(String minimumVersion) {
            this.minimumVersion = minimumVersion;
            return this;
        }

        /** build() */
        public c_2 a() {
            return new c_2(bundleId, appStoreId, minimumVersion);
        }
    }
}
