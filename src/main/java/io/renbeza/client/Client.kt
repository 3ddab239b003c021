package io.renbeza.client

import io.renbeza.client.config.ConfigManager
import io.renbeza.client.transaction.TransactionManager

/**
 * A client of the Renbeza app, made from its [clientOptions], with one manager per kind of action.
 */
interface Client {

    val clientOptions: ClientOptions

    val log: Logger

    val clientManager: ClientManager

    val transactionManager: TransactionManager

    val configManager: ConfigManager
}
