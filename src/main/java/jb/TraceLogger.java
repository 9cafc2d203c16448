/*
 * Writes log lines to Android's Log at one of three levels, each mapped to the matching Log
 * priority constant; info and debug are shorthands for log.
 */
package jb;

import android.util.Log;

public class TraceLogger {

    public enum Level {
        DEBUG(Log.DEBUG), INFO(Log.INFO), ERROR(Log.ERROR);

        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    public static void log(Level level, String tag, String message) {
        // Log.println takes the priority as an int, which is why each Level stores one.
        Log.println(level.priority, tag, message);
    }

    public static void info(String tag, String message) {
        log(Level.INFO, tag, message);
    }

    public static void debug(String tag, String message) {
        log(Level.DEBUG, tag, message);
    }
}
