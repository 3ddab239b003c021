package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeMarkTest {

    /** Two marks without millis compare equal both ways, and with the same value they are equal. */
    @Test
    fun marksWithoutMillisCompareEqual() {
        val missing = FixedValue<String>(null, "a")
        val other = FixedValue<String>(null, "a")

        assertEquals(0, missing.compareTo(other))
        assertEquals(0, other.compareTo(missing))
        assertEquals(missing, other)
    }
}
