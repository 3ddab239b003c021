package io.renbeza.client

import java.io.File

/**
 * Log settings of a client: the logcat level (an [android.util.Log] priority), the directory the
 * log files go to, and the output type that logged values are rendered with.
 */
class LogOptions @JvmOverloads constructor(
    level: Int,
    val dir: File? = null,
    val outputType: OutputType<*>? = null
) {
    val logLevel: Int = level
}
