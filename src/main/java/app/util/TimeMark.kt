/*
 * Pairs a value with an optional time in milliseconds and orders marks by that time. A mark
 * without millis counts as missing: it sorts first and has no difference to any other mark. Two
 * marks are equal when their millis compare equal and their values are equal.
 */
package app.util

import java.util.Objects
import kotlin.math.sign

abstract class TimeMark<out T> : Comparable<TimeMark<*>> {

    abstract val millis: Long?
    abstract val value: T

    /**
     * A mark without millis sorts before any mark that has one; two such marks compare equal.
     */
    override fun compareTo(other: TimeMark<*>): Int {
        val this_millis = this.millis
        val that_millis = other.millis
        return when {
            this_millis == null -> if (that_millis == null) 0 else -1
            that_millis == null -> 1
            else -> (this_millis - that_millis).sign
        }
    }

    /**
     * Null when either mark lacks millis; otherwise this minus other, so 1500 against 1000 gives
     * 500.
     */
    fun difference(other: TimeMark<*>): Long? {
        val this_millis = this.millis
        val that_millis = other.millis
        return when {
            this_millis == null -> null
            that_millis == null -> null
            else -> this_millis - that_millis
        }
    }

    fun isMissing(): Boolean = !hasValue()
    fun hasValue(): Boolean = millis != null

    override fun equals(other: Any?): Boolean {
        return other === this || (other is TimeMark<*> && this.compareTo(other) == 0 && value == other.value)
    }

    override fun hashCode(): Int {
        return Objects.hash(millis, value)
    }

    override fun toString(): String {
        return millis?.toString() ?: "not occurred"
    }

    companion object {
        val FACTORY = TimeMarkFactory()

        @Suppress("PrivatePropertyName")
        val EMPTY = FixedValue(null, null)
    }

    class TimeMarkFactory {
        /**
         * Returns the shared EMPTY mark whatever value is given.
         */
        fun <T> empty(value: Any? = null): TimeMark<T?> = EMPTY
    }
}
