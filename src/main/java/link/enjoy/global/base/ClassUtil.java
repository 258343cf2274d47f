package link.enjoy.global.base;

/**
 * Tells whether an optional module or outside SDK is packaged with the app.
 */
public class ClassUtil {

    public static boolean classIsExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
