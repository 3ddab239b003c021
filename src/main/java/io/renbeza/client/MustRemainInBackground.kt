package io.renbeza.client

/**
 * An action for which the Renbeza app comes to the foreground, so the app must remain in the
 * background until its request ends.
 */
interface MustRemainInBackground<R> : Action<R>
