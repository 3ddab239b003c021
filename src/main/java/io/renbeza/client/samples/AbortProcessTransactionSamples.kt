package io.renbeza.client.samples

import android.os.Handler
import android.os.Looper
import kotlin.random.Random

const val POS_APP_ABORT_CODE = 42

const val POS_APP_ABORT_REASON = "POS app abort"

const val DEFAULT_MAX_WAIT_BEFORE_ABORT = 2_000L // ms

/**
 * General purpose convenience function for making a random delay between 0 and [maxDelay] milliseconds
 */
fun randomDelay(maxDelay: Long, block: () -> Unit) {
    // Runs block on the main thread after 0 to maxDelay-1 ms; nextLong throws unless maxDelay is
    // positive.
    Handler(Looper.getMainLooper()).postDelayed(block, Random.nextLong(maxDelay))
}
