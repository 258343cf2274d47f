// Compile-only stand-in for an optional module of the payment SDK that momo does not ship. It is on
// javac's classpath only: the build removes its classes before anything runs, so ClassUtil finds
// no such module and the SDK takes the path it takes without it.
package link.enjoy.global.safe;

public class EnjoySafetyNet {
    public static void setDebug(boolean debug) {
    }
}
