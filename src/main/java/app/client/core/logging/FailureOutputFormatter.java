/*
 * Turns log payloads into text. In verbose mode a FailureException is expanded into its chain of
 * nested failures, one per line. Any other payload goes through the wrapped OutputTypeFormatter's
 * output type when one is set, or through its own toString otherwise. Collections always use the
 * default bracket delimiters.
 */
package app.client.core.logging;

import app.log.DefaultDelimiters;
import app.log.LogLevelSource;
import app.log.OutputFormatter;
import app.util.Describer;

import io.renbeza.client.Failure;
import io.renbeza.client.FailureException;
import io.renbeza.client.Output;

import java.util.Collection;

import kotlin.Triple;

public final class FailureOutputFormatter implements OutputFormatter {

    public final OutputTypeFormatter outputFormat;

    @Override
    public Triple<String, String, String> delimiters(Collection<?> objects) {
        return DefaultDelimiters.defaultDelimiters;
    }

    @Override
    public String format(LogLevelSource levels, int level, String tag, Object payload, boolean verbose) {
        // A FailureException logged without verbose skips the chain and falls through to the
        // output-type path below.
        if (payload instanceof FailureException && verbose) {
            Failure failure = ((FailureException) payload).getFailure();
            boolean first = true;

            // Walk the chain of nested failures, one per line
            StringBuilder stringBuilder = new StringBuilder();
            while (failure != null) {
                if (first) first = false;
                else stringBuilder.append("\n");
                stringBuilder.append(failure);
                Throwable error = failure.getError();
                FailureException ex = error instanceof FailureException ? (FailureException) error : null;
                // The walk continues only while each error is itself a FailureException. For
                // example, if A wraps B and B's error is an IOException, two lines come out, A and
                // then B.
                failure = ex != null ? ex.getFailure() : null;
            }
            return stringBuilder.toString();
        }
        if (outputFormat != null) {
            Object formattedPayload = payload instanceof Output ?
                    ((Output) payload).toOutput(outputFormat.outputType, Integer.valueOf(level), tag)
                    : payload;
            return String.valueOf(formattedPayload);
        }
        // With no output type the payload must be non-null, because toString is called on it
        // directly.
        return payload.toString();
    }

    public FailureOutputFormatter(OutputTypeFormatter outputFormat) {
        this.outputFormat = outputFormat;
    }

    @Override
    public String toString() {
        return Describer.describe(this, new Object[0], false, 2, null);
    }
}
