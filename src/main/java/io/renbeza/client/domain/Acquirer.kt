package io.renbeza.client.domain

/**
 * The acquirer that processed a transaction.
 */
interface Acquirer {
    val id: String
    val name: String
}

/**
 * Null, blank and "N/A" (the name a CachedAcquirer stores when it got none) count as not available.
 */
fun String?.notAvailable(): Boolean = isNullOrBlank() || this == "N/A"

@JvmName("notAvailableValue")
fun notAvailable(value: String?): Boolean = value.notAvailable()

val String?.available: Boolean get() = !notAvailable()
