package app.log;

import java.util.Collection;

import kotlin.Triple;

/**
 * Turns a log payload into text and picks delimiters for collections.
 */
public interface OutputFormatter {

    /**
     * By default a collection prints as "[a, b]".
     */
    default Triple<String, String, String> delimiters(Collection<?> obj) {
        return DefaultDelimiters.defaultDelimiters;
    }

    String format(LogLevelSource levels, int level, String logTag, Object payload, boolean verbose);

}
