// Stand-in for Firebase common's FirebaseException under its obfuscated name c.f.g.e_2.
package c.f.g;

public class e_2 extends Exception {
    public e_2(String message) {
        super(message);
    }
}
