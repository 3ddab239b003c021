package app.log;

import android.app.Application;

import java.util.Map;

import kotlin.jvm.functions.Function2;

/**
 * Per-log settings: level bounds, disposal state and a formatter for each payload class.
 */
public interface LogSettings extends LevelBounds {

    @Override
    Integer min();

    @Override
    Integer max();

    boolean getDisposed();
    Application application();
    Map<Class<?>, OutputFormatter> tagMap();

    LogSettings withTagMap(Map<Class<?>, ? extends OutputFormatter> tagMap);

    Function2<LogSettings, String, String> messageFormatter();
}
