package io.renbeza.client.config

import io.renbeza.client.Action

/**
 * An action that reads or changes the configuration of the Renbeza app.
 */
interface ConfigAction<R> : Action<R>
