package app.log;

public interface LogOptions2 {

    int level();

    String formatLevel(int logLevel, boolean compact);

    int maxLevel();

    int debugEnabled();

    final class LogOptionsDefaults {

        // Default-argument bridge: bit 2 of the mask selects compact = false
        public static String formatLevelWithDefaults(LogOptions2 logOptions, int level, boolean compact, int defaultsMask, Object ignored) {
            // With mask 2, as LoggerFactory passes, compact is false whatever the argument says.
            return logOptions.formatLevel(level, (defaultsMask & 2) != 0 ? false : compact);
        }
    }
}
