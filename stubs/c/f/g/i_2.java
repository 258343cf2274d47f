// Stand-in for Firebase common's FirebaseTooManyRequestsException under its obfuscated name c.f.g.i_2.
package c.f.g;

public class i_2 extends e_2 {
    public i_2(String message) {
        super(message);
    }
}
