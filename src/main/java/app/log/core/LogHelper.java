/*
 * Shared helpers for logging: a UTC timestamp format, a flag-driven call to the default sink, and
 * formatting that turns failures into a logged error and a null result.
 */
package app.log.core;

import app.log.OutputFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class LogHelper {
    public static final SimpleDateFormat timestampFormat;

    static {
        // Millisecond precision in UTC with a fixed US locale, so the output does not depend on
        // the device settings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        timestampFormat = format;
    }

    public static void logWithDefaults(String tag, String message, Exception throwable, int requestedLevel, Object[] args, int flags, Object signature_check) {
        // Flag bit 8 forces level 2 and bit 0x10 drops the arguments, for example flags 0x18 does
        // both.
        int resolvedLevel = (flags & 8) != 0 ? 2 : requestedLevel;
        Object[] resolvedArgs = (flags & 0x10) != 0 ? null : args;
        DefaultLogger.defaultLevels.logTagged(resolvedLevel, tag, message, throwable, resolvedArgs);
    }

    public static final String convertSafely(
            OutputFormatter formatter, Leveler levels,
            Object subject, int level, String tag, boolean enabled) {
        if (subject != null) {
            try {
                return formatter.format(levels, level, tag, subject, enabled);
            } catch (Exception error) {
                // A failing formatter is reported at level 1 with the subject as the only
                // argument, and the caller still gets null, as it does for a null subject.
                String failureMessage = "Conversion error: " + formatter;
                Object[] failureArgs = new Object[] { subject };
                DefaultLogger.defaultLevels.logTagged(1, tag, failureMessage, error, failureArgs);
            }
        }
        return null;
    }

}
