package app.log;

import app.log.core.Leveler;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

/**
 * Merges two option sets. Levels are widened, flags are ORed, and the level filter, clock and tag
 * separator come from first only.
 */
public final class MergedLogOptions implements LogOptions {

    public final LogOptions first;
    public final LogOptions second;

    public final int minLevel;
    public final int maxLevel;

    public final boolean multiline;
    public final boolean detailed;
    public final boolean structured;
    public final LogTag formatter;

    public MergedLogOptions(LogLevelSource levels, LogOptions first, LogOptions second) {
        this.first = first;
        this.second = second;

        // The level source must be a Leveler; any other implementation throws ClassCastException
        // here.
        Leveler leveler = (Leveler)levels;

        // The log levels of both inputs are compared. The least severe comes back from
        // getLogLevel and the most severe from getPrintLevel.
        this.minLevel = leveler.leastSevere(first.getLogLevel(), second.getLogLevel());
        this.maxLevel = leveler.mostSevere(first.getLogLevel(), second.getLogLevel());

        // Each flag is on if either input has it on.
        this.multiline = first.isMultiline() || second.isMultiline();
        this.detailed = first.isDetailed() || second.isDetailed();
        this.structured = first.isStructured() || second.isStructured();
        // The formatter comes from first, or from second when first has none.
        LogTag formatter = first.getFormatter();
        if (formatter == null) {
            formatter = second.getFormatter();
        }
        this.formatter = formatter;
    }

    @Override
    public int getLogLevel() {
        return minLevel;
    }

    @Override
    public int getPrintLevel() {
        return maxLevel;
    }

    @Override
    public LogLevels getLevelFilter() {
        return first.getLevelFilter();
    }

    @Override
    public Integer getLineLength() {
        Integer first = this.first.getLineLength();
        Integer second = this.second.getLineLength();
        // A null offset defers to the other side. When both are set the larger one wins, so 3 and
        // 5 give 5.
        return first == null ? second
                : second == null ? first
                : Integer.valueOf(RangesKt.coerceAtLeast(first.intValue(), second.intValue()));
    }

    @Override
    public Function0<Pair<Long, Long>> getClock() {
        return first.getClock();
    }

    @Override
    public String getTagSeparator() {
        return first.getTagSeparator();
    }

    @Override
    public boolean isMultiline() {
        return multiline;
    }

    @Override
    public boolean isDetailed() {
        return detailed;
    }

    @Override
    public boolean isStructured() {
        return structured;
    }

    @Override
    public LogTag getFormatter() {
        return formatter;
    }

    @Override
    public String toString() {
        return first + "+" + second;
    }
}
