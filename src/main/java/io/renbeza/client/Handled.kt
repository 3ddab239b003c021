package io.renbeza.client

import android.os.Handler

/**
 * Something whose callbacks run on its own [handler], if any.
 */
interface Handled {

    val handler: Handler?
}
