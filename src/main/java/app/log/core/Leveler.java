/*
 * Turns raw integer levels into a checked level inside bounds taken from a LogLevels source, and
 * answers severity and enablement questions against them. The constructor settles the bounds and
 * orientation, and clamp maps any value outside them to the unset default. Every comparison then
 * flips on the reversed flag. parent and withLevel derive new instances through the same
 * constructor, so the invariants are rebuilt each time.
 */
package app.log.core;

import app.log.LogLevelSource;
import app.log.LogLevels;
import app.log.LogRecord;

import java.util.Objects;

import kotlin.text.StringsKt;

public final class Leveler implements LogLevelSource {
    public final LogLevels levels;
    public final int level;
    public final int defaultLevel;
    public final int minLevel;
    public final int maxLevel;
    public boolean reversed;

    /**
     * Bounds come from getMaxLevel and getMinLevel. If the first is larger, they are swapped
     * and reversed is set, so minLevel <= maxLevel always holds.
     */
    public Leveler(LogLevels levels, int level) {
        this.levels = levels;
        this.defaultLevel = options().getUnsetLevel();

        // reverse levels if necessary
        int from = options().getMaxLevel(), to = options().getMinLevel();
        if (from > to) { int tmp = from; from = to; to = tmp; this.reversed = true; }

        this.maxLevel = to;
        this.minLevel = from;
        // clamp reads minLevel, maxLevel and defaultLevel, so all three must be assigned before
        // this call; the stored level is therefore either in range or exactly defaultLevel.
        this.level = clamp(level);
        // the default level marks an unset level and must lie outside the range
        boolean invalid = defaultLevel >= from && defaultLevel <= to;
        if (invalid) {
            throw new IllegalArgumentException((defaultLevel + " != [" + minLevel + "," + maxLevel + "]"));
        }
    }

    public String getLevelName() {
        // Unlike formatLevel, this gives no numeric fallback when the name is null or blank.
        return LogLevels.LogLevelsDefaults.formatLevelWithDefaults(
                levels, level,
                false, 2, null
        );
    }

    @Override
    public LogLevelSource parent() {
        // An unset level starts from the source's getMaxLevel; otherwise it steps down by one, and
        // stepping below minLevel clamps to unset through withLevel.
        int parentLevel = (level == defaultLevel) ? levels.getMaxLevel() : level - 1;
        return withLevel(parentLevel);
    }

    public Leveler withLevel(Integer level) {
        // A null argument keeps the current level; returning this when nothing changes avoids
        // building an equal instance.
        int clamped = clamp(level != null ? level : this.level);
        return this.level == clamped ? this : new Leveler(levels, clamped);
    }

    @Override
    public LogLevels options() {
        return levels;
    }

    @Override
    public int level() {
        return level;
    }

    /// an unset level on either side gives the unset level
    public int mostSevere(int level, int another) {
        int levelInternal = clamp(level);
        int anotherInternal = clamp(another);
        boolean isUnset1 = levelInternal == defaultLevel, isUnset2 = anotherInternal == defaultLevel;
        // When not reversed the smaller number counts as more severe: mostSevere(3, 5) gives 3,
        // and with reversed set it gives 5.
        return isUnset1 ? levelInternal :
                isUnset2 ? anotherInternal :
                levelInternal <= anotherInternal != reversed ? levelInternal : anotherInternal
        ;
    }

    /// an unset level on one side gives the other one
    public int leastSevere(int level, int another) {
        int levelInternal = clamp(level);
        int anotherInternal = clamp(another);
        boolean isUnset1 = levelInternal == defaultLevel, isUnset2 = anotherInternal == defaultLevel;
        // The mirror of mostSevere: when not reversed, leastSevere(3, 5) gives 5; an unset side
        // yields the other side.
        return isUnset1 ? anotherInternal :
                isUnset2 ? levelInternal :
                levelInternal <= anotherInternal != reversed ? anotherInternal : levelInternal
        ;
    }

    @Override
    public boolean isLevelEnabled(int level) {
        // An unset leveler enables nothing, whatever level is asked about.
        if (this.level == defaultLevel) return false;
        level = clamp(level);
        // When not reversed, a level passes if it is at most this level: with level 4, asking for
        // 3 passes and 5 fails.
        return level != defaultLevel && (reversed ? this.level <= level : this.level >= level);
    }

    @Override
    public boolean isEntryEnabled(LogRecord record, int overrideLevel) {
        // The record's priority is not clamped; only an exact match with defaultLevel rejects it,
        // and overrideLevel stands in for this leveler's own level.
        int messageLevel = record.getPriority();
        if (messageLevel == defaultLevel) return false;
        overrideLevel = clamp(overrideLevel);
        return overrideLevel != defaultLevel && (reversed ? messageLevel >= overrideLevel : messageLevel <= overrideLevel);
    }

    public final boolean shouldLog(int level, Integer messageLogLevel) {
        level = clamp(level);
        return isLevelEnabled(level) && (
                messageLogLevel == null
                        || clamp(messageLogLevel) != defaultLevel && (reversed ? level >= clamp(messageLogLevel) : level <= clamp(messageLogLevel))
        );
    }

    @Override
    public boolean equals(Object another) {
        if (!(another instanceof Leveler)) return false;
        if (this == another) return true;

        Leveler anotherLevel = (Leveler) another;
        // The levels source and the reversed flag are not compared; hashCode uses the same four
        // fields, so the two stay consistent.
        return level == anotherLevel.level &&
                defaultLevel == anotherLevel.defaultLevel &&
                minLevel == anotherLevel.minLevel &&
                maxLevel == anotherLevel.maxLevel
        ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(level, defaultLevel, minLevel, maxLevel);
    }

    @Override
    public String toString() {
        // When reversed the bounds print swapped, so the printed min is the numerically larger
        // bound.
        int min = reversed ? maxLevel : minLevel;
        int max = reversed ? minLevel : maxLevel;

        return "Leveler[level: " + formatLevel(level) +
                "; min: " + min + "=" + formatLevel(min) +
                "; max: " + max + "=" + formatLevel(max) + "]";
    }

    public final String formatLevel(int level) {
        String name = LogLevels.LogLevelsDefaults.formatLevelWithDefaults(levels, level, false, 2, null);

        return (name == null || StringsKt.isBlank(name))? String.valueOf(level) : name;
    }

    public final int clamp(int level) {
        // With bounds 2..7, clamp(9) and clamp(1) both give defaultLevel, and clamp(4) gives 4.
        return (level == defaultLevel || level < minLevel || level > maxLevel) ? defaultLevel : level;
    }
}
