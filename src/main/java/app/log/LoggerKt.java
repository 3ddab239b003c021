package app.log;

import app.log.core.Leveler;

public final class LoggerKt {

    public static LogLevelSource createLevelSource(LogOptions parent, Integer outerLevel, int level, Object ignored) {
        // Builds the level source only from the parent's level filter and log level.
        return new Leveler(parent.getLevelFilter(), parent.getLogLevel());
    }

}
