// Stand-in for Firebase Dynamic Links' DynamicLink.AndroidParameters under its obfuscated name
// c.f.g.k.a_2, with its Builder as a_2.a_3.
package c.f.g.k;

public class a_2 {
    final String packageName;
    final int minimumVersion;

    a_2(String packageName, int minimumVersion) {
        this.packageName = packageName;
        this.minimumVersion = minimumVersion;
    }

    public static class a_3 {
        private final String packageName;
        private int minimumVersion;

        public a_3(String packageName) {
            this.packageName = packageName;
        }

        /** setMinimumVersion(int) */
        public a_3 a(int version) {
            this.minimumVersion = version;
            return this;
        }

        /** build() */
        public a_2 a() {
            return new a_2(packageName, minimumVersion);
        }
    }
}
