/*
 * Sends each call to the Android error log whatever its level, then writes one extra line per
 * argument; entry-based calls reuse logTagged with the entry's root as the tag.
 */
package app.log.core;

public final class AndroidLogSink implements LogSink {
    @Override
    public void logTagged(int level, String label, String message, Exception error, Object[] args) {
        android.util.Log.e(label, message, error);

        if (args != null) {
            int i = 0;
            for (Object arg : args) {
                // Each argument line shows its index, its value and its runtime class name, for
                // example "- arg 0: 5 (java.lang.Integer)", and shows null for a null argument.
                android.util.Log.e(label, "- arg " + i + ": " + arg + " (" + (arg == null ? null : arg.getClass().getName()) + ')');
                i++;
            }
        }
    }

    @Override
    public void log(int level, LogEntry entry, String message, Exception error, Object[] args) {
        logTagged(level, entry.root, message, error, args);
    }
}
