package io.renbeza.client.meta

/**
 * What comes of a call with the Renbeza app versions of a [Compatibility].
 */
enum class Outcome {
    SUCCESS,
    FAILURE
}
