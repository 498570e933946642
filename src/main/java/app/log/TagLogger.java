/*
 * Wraps android.util.Log with one fixed tag and a per-instance prefix naming the class that
 * created the logger, so messages read "Caller: text". Each level method checks isLoggable, then
 * builds the text with format before passing it to Log.
 */
package app.log;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class TagLogger {

    public final String prefix;

    public final String tag;

    /**
     * Frames from these classes are passed over, so the prefix names the caller and not the
     * stack-walking or logging code.
     */
    public static final Set<String> skipClassNames = new HashSet<>(3);
    static {
        skipClassNames.add("dalvik.system.VMStack");
        skipClassNames.add("java.lang.Thread");
        skipClassNames.add(TagLogger.class.getCanonicalName());
    }

    public int logLevel = Log.DEBUG; // == 3

    public TagLogger() {
        this.tag = "snoopdetector";
        // The prefix is the simple name of the first class on the stack outside the logging machinery.
        final StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        String prefix = TagLogger.class.getSimpleName();
        // Example: a logger built inside a.b.Caller gets the prefix "Caller: ". If every frame is
        // skipped, the prefix stays "TagLogger: ".
        for (StackTraceElement element : stackElements) {
            final String className = element.getClassName();
            if (!skipClassNames.contains(className)) {
                final String[] tokens = className.split("\\.");
                prefix = tokens[tokens.length - 1];
                break;
            }
        }
        if (prefix.length() > 0) {
            prefix = prefix + ": ";
        }
        this.prefix = prefix;
    }

    public void debug(String format, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, format(format, args));
        }
    }

    public void error(Throwable throwable, String format, Object... args) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, format(format, args), throwable);
        }
    }

    public void info(String format, Object... args) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, format(format, args));
        }
    }

    public boolean isLoggable(int level) {
        // Levels at or above logLevel always pass. Lower levels pass only if Log.isLoggable
        // enables the tag, e.g. VERBOSE (2) under the default DEBUG (3).
        return level >= logLevel || Log.isLoggable(tag, level);
    }

    public final String format(String format, Object... args) {
        // Without args the text is used as is, so a literal % in a plain message is never parsed
        // as a format specifier.
        if (args.length > 0) {
            format = String.format(format, args);
        }
        return prefix + format;
    }

    public void warn(String format, Object... args) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, format(format, args));
        }
    }
}
