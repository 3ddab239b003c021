/*
 * Defines seventeen Resolution constants, all with minor value 20, and makes the companion
 * iterable over them; the first four reuse the PriorityLevels values 100, 110, 150 and 200.
 */
package app.activity.tasks

import app.bundle.message.Resolution

interface SizeBuckets {

    companion object : Iterable<Resolution> {

        /**
         * copy keeps the level's other value and replaces only minor, so bucket0 is
         * Resolution(100, 20); reading it initializes PriorityLevels first.
         */
        val bucket0 = PriorityLevels.level100.copy(minor = 20)
        val bucket1 = PriorityLevels.level110.copy(minor = 20)
        val bucket2 = PriorityLevels.level150.copy(minor = 20)
        val bucket3 = PriorityLevels.level200.copy(minor = 20)
        val bucket1000 = Resolution(1000, 20)
        val bucket1010 = Resolution(1010, 20)
        val bucket1100 = Resolution(1100, 20)
        val bucket1200 = Resolution(1200, 20)
        val bucket2000 = Resolution(2000, 20)
        val bucket3000 = Resolution(3000, 20)
        val bucket3010 = Resolution(3010, 20)
        val bucket3100 = Resolution(3100, 20)
        val bucket4000 = Resolution(4000, 20)
        val bucket4100 = Resolution(4100, 20)
        val bucket4200 = Resolution(4200, 20)
        val bucket4900 = Resolution(4900, 20)
        val bucket5000 = Resolution(5000, 20)

        /**
         * Iteration follows this listing order, not numeric order: bucket3010 comes first and
         * bucket3 comes last.
         */
        val allBuckets = setOf(
            bucket3010, bucket3000, bucket3100,
            bucket1010, bucket1000, bucket1100,
            bucket1200,
            bucket2000,
            bucket5000,
            bucket4000, bucket4100, bucket4200, bucket4900,
            bucket0, bucket1, bucket2, bucket3,
        )

        override fun iterator(): Iterator<Resolution> = allBuckets.iterator()
    }
}
