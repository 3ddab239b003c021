package app.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RandomsTest {

    /** A secret handed on to the app keeps its value in the copy and is overwritten at its source. */
    @Test
    fun copyCharsWipesTheSourceOnlyWhenAsked() {
        val secret = "s3cret-password".toCharArray()
        val kept = Randoms.copyChars(secret, false)
        assertArrayEquals("s3cret-password".toCharArray(), secret)

        val copy = Randoms.copyChars(secret, true)
        assertArrayEquals(kept, copy)
        assertFalse(secret.contentEquals(copy))
    }
}
