/*
 * Defines thirteen Resolution constants with minor value 10 and makes the companion iterable over
 * them; the first four are derived from PriorityLevels 100, 110, 150 and 200.
 */
package app.activity.tasks

import app.bundle.message.Resolution

interface SmallBuckets {

    companion object : Iterable<Resolution> {

        /**
         * These use the same levels as the first four SizeBuckets but with minor 10, so bucket10
         * is Resolution(110, 10).
         */
        val bucket0 = PriorityLevels.level100.copy(minor = 10)
        val bucket10 = PriorityLevels.level110.copy(minor = 10)
        val bucket20 = PriorityLevels.level150.copy(minor = 10)
        val bucket30 = PriorityLevels.level200.copy(minor = 10)
        val bucket1000 = Resolution(1000, 10)
        val bucket2000 = Resolution(2000, 10)
        val bucket2100 = Resolution(2100, 10)
        val bucket3000 = Resolution(3000, 10)
        val bucket4000 = Resolution(4000, 10)
        val bucket10000 = Resolution(10000, 10)
        val bucket10010 = Resolution(10010, 10)
        val bucket10100 = Resolution(10100, 10)
        val bucket10200 = Resolution(10200, 10)

        /**
         * Iteration follows this listing, so the buckets derived from PriorityLevels come last.
         */
        val allBuckets = setOf(
            bucket1000, bucket2000, bucket2100,
            bucket3000,
            bucket4000,
            bucket10000, bucket10010, bucket10100, bucket10200,
            bucket0, bucket10, bucket20, bucket30,
        )

        override fun iterator(): Iterator<Resolution> = allBuckets.iterator()
    }
}
