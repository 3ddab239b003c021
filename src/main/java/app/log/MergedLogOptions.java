package app.log;

import app.log.core.Leveler;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

/**
 * Merges two option sets. Levels are widened, flags are ORed, and the level filter, clock and root
 * tag come from first only.
 */
public final class MergedLogOptions implements LogOptions {

    public final LogOptions first;
    public final LogOptions second;

    public final int minLevel;
    public final int maxLevel;

    public final boolean async;
    public final boolean detailed;
    public final boolean structured;
    public final LogTag formatter;

    public MergedLogOptions(LogLevelSource levels, LogOptions first, LogOptions second) {
        this.first = first;
        this.second = second;

        // The level source must be a Leveler; any other implementation throws ClassCastException
        // here.
        Leveler leveler = (Leveler)levels;

        // The queue sizes of both inputs are compared as levels. The least severe comes back from
        // getQueueSize and the most severe from getBatchSize.
        this.minLevel = leveler.leastSevere(first.getQueueSize(), second.getQueueSize());
        this.maxLevel = leveler.mostSevere(first.getQueueSize(), second.getQueueSize());

        // Each flag is on if either input has it on.
        this.async = first.isAsync() || second.isAsync();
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
    public int getQueueSize() {
        return minLevel;
    }

    @Override
    public int getBatchSize() {
        return maxLevel;
    }

    @Override
    public LogLevels getLevelFilter() {
        return first.getLevelFilter();
    }

    @Override
    public Integer getTimeOffset() {
        Integer first = this.first.getTimeOffset();
        Integer second = this.second.getTimeOffset();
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
    public String getRootTag() {
        return first.getRootTag();
    }

    @Override
    public boolean isAsync() {
        return async;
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
