/*
 * Sends tagged messages to android.util.Log at the level picked by each public wrapper, and only
 * while the static isDebug flag is true.
 */
package link.enjoy.global.base.util;

import android.util.Log;

public class LogUtil {

    public static void v(String tag, Object msg) {
        log(tag, msg, 1);
    }

    public static void d(String tag, Object msg) {
        log(tag, msg, 2);
    }

    public static void i(String tag, Object msg) {
        log(tag, msg, 3);
    }

    public static void w(String tag, Object msg) {
        log(tag, msg, 4);
    }

    public static void e(String tag, Object msg) {
        log(tag, msg, 5);
    }

    public static void net(String tag, Object msg) {
        log(tag, msg, 6);
    }

    // level: 1 verbose, 2 debug, 3 info, 4 warn, 5 error (split into chunks), 6 network (logged as one error line)
    private static void log(String tag, Object msgObj, int priority) {
        // isDebug defaults to false, so nothing at any level is logged until a caller sets it to
        // true.
        if (!isDebug) {
            return;
        }

        // A null message is written as the text "null" instead of failing on toString().
        if (msgObj == null) {
            msgObj = "null";
        }

        switch (priority) {
            case 1:
                Log.v(tag, msgObj.toString());
                break;
            case 2:
                Log.d(tag, msgObj.toString());
                break;
            case 3:
                Log.i(tag, msgObj.toString());
                break;
            case 4: {
                Log.w(tag, msgObj.toString());
                break;
            }
            case 5: {
                String msg = msgObj.toString();

                // Error text is split into pieces of 2001 minus the tag length. With a 9-character
                // tag, a 5000-character message goes out as 1992, 1992 and 1016 characters.
                int maxLength = 2001 - tag.length();
                while (msg.length() > maxLength) {
                    Log.e(tag, msg.substring(0, maxLength));
                    msg = msg.substring(maxLength);
                }

                // Because the loop tests with ">", this last piece is between 1 and maxLength
                // characters long. It is empty only when the whole message is empty.
                Log.e(tag, msg);
                break;
            }
            // Network messages go out at error level in a single call, without the splitting used
            // by level 5.
            case 6: {
                String msg = msgObj.toString();
                Log.e(tag, msg);
                break;
            }
        }
    }

    /**
     * Public and static, so one assignment covers every caller in the process.
     */
    public static boolean isDebug;
}
