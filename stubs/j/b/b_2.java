// Stand-in for the app's bundled copy of org.json (obfuscated j.b): b_2 is its JSONException.
package j.b;

public class b_2 extends Exception {
    public b_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
