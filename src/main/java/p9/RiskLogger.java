/*
 * Thin wrappers over Android's Log; error logs the throwable's toString as the message plus its
 * stack trace.
 */
package p9;

import android.util.Log;

public class RiskLogger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
