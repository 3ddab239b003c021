package io.renbeza.client.transaction

import io.renbeza.client.Action

/**
 * An action that makes or reads transactions in the Renbeza app.
 */
interface TransactionAction<R> : Action<R>
