package app.log;

public interface Log2 {

    LogOptions3 getOptions();

    <T extends Log2> T get(Class<T> logClass);

    Log2 plus(Log2 log);

    void write(LogSettings conf, LogRecord entry, String logTag, Throwable ex, Object... logParams);

    final class LogCombiner {

        public static Log2 combine(Log2 target, Log2 incoming) {
            // A null or identical incoming log returns target unchanged, so a log is never
            // combined with itself.
            return incoming != target && incoming != null ? new CompositeLogger(target, incoming) : target;
        }
    }


}
