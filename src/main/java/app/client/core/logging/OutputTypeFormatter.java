/*
 * Renders log payloads for one OutputType. A payload that implements Output converts itself using
 * that type, the level and the tag, and anything else prints as is.
 */
package app.client.core.logging;

import app.client.core.ChunkedOutputList;
import app.log.DefaultDelimiters;
import app.log.LogLevelSource;
import app.log.OutputFormatter;

import io.renbeza.client.Output;
import io.renbeza.client.OutputType;

import java.util.Collection;

import kotlin.Triple;

public final class OutputTypeFormatter implements OutputFormatter {

    public final OutputType<?> outputType;

    @Override
    public Triple<String, String, String> delimiters(Collection<?> obj) {
        // A ChunkedOutputList gets null delimiters, unlike the default bracket-and-comma set used
        // for other collections.
        return obj instanceof ChunkedOutputList ? null : DefaultDelimiters.defaultDelimiters;
    }

    public OutputTypeFormatter(OutputType<?> outputType) {
        this.outputType = outputType;
    }

    @Override
    public String format(LogLevelSource levels, int level, String logTag, Object payload, boolean verbose) {
        Object out = payload instanceof Output ?
                ((Output) payload).toOutput(outputType, Integer.valueOf(level), logTag)
                : payload;
        // String.valueOf gives "null" for a null payload or a null result instead of throwing.
        return String.valueOf(out);
    }

    @Override
    public String toString() {
        return outputType.toString();
    }
}
