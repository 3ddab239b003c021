package io.renbeza.client.meta

/**
 * How a Renbeza app version compares to the one of a [Compatibility].
 */
enum class RenbezaApp {
    GreaterThan,
    GreaterOrEqualThan,
    LessOrEqualThan
}
