/*
 * Defines eight fixed Resolution constants, each with minor value 0, and makes the companion
 * object iterable so callers can loop over every level.
 */
package app.activity.tasks

import app.bundle.message.Resolution

interface PriorityLevels {

    companion object priorityLevels : Iterable<Resolution> {
        val level10 = Resolution(10, 0)
        val level20 = Resolution(20, 0)
        val level30 = Resolution(30, 0)
        val level50 = Resolution(50, 0)
        val level100 = Resolution(100, 0)
        val level110 = Resolution(110, 0)
        val level150 = Resolution(150, 0)
        val level200 = Resolution(200, 0)

        /**
         * Iteration follows this listing order, so level110 comes before level100.
         */
        val allLevels = setOf(
            level10,
            level20,
            level30,
            level50,
            level110,
            level100,
            level150,
            level200,
        )

        override fun iterator(): Iterator<Resolution> = allLevels.iterator()
    }
}
