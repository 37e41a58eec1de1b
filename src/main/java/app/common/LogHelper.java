package app.common;

import android.util.Log;

/** Thin wrappers over android.util.Log. */
public final class LogHelper {

    private LogHelper() {
    }

    /** Logs builder + text at debug level. */
    public static void log(StringBuilder start, String text, String tag) {
        Log.d(tag, start.append(text).toString());
    }

    /** Logs prefix + text at debug level. */
    public static void logMessage(String prefix, String text, String tag) {
        Log.d(tag, prefix + text);
    }

    /** Logs prefix + text at debug level. */
    public static void logWithPrefix(String prefix, String text, String tag) {
        Log.d(tag, prefix + text);
    }

    /** Logs prefix + text at error level. */
    public static void logError(String prefix, String text, String tag) {
        Log.e(tag, prefix + text);
    }
}
