package io.renbeza.client

/**
 * Where something is or happens: in this app ([LOCAL]) or in the Renbeza app ([REMOTE]).
 */
enum class Tier(val local: Boolean) {
    LOCAL(true),
    REMOTE(false)
}
