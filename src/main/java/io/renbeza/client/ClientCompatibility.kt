package io.renbeza.client

/**
 * How far the client and the Renbeza app work together, from least to most.
 */
enum class ClientCompatibility {
    NONE,
    PARTIAL,
    FULL
}
