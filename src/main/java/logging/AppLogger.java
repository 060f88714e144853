/*
 * Static wrappers over android.util.Log at info, warn and error level; logException also passes
 * the Throwable, so its stack trace is logged.
 */
package logging;

import android.util.Log;

/** The app's log lines, by tag. */
public final class AppLogger {
    private AppLogger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
