package io.renbeza.client

/**
 * How the client holds on to the Renbeza app. With [NONE] it stops tracking the app after every
 * result; without a stickiness in the options it goes on tracking it.
 */
enum class ClientStickiness {
    NONE
}
