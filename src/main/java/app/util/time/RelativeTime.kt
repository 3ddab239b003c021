package app.util.time

/**
 * The milliseconds from now to this time; times already past give 0.
 */
fun Long.relativeTo(): Long = (this - System.currentTimeMillis()).coerceAtLeast(0)
