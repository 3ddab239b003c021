package io.renbeza.client

import app.client.core.ClientHolder

/**
 * Creates and holds the one [Client] of the app.
 */
object Renbeza {

    /**
     * Creates the client. A client that already exists fails with code 100: dispose it first.
     */
    @JvmStatic
    fun newClient(options: ClientOptions): Client = ClientHolder.create(options)

    /**
     * The client, which must have been created.
     */
    @JvmStatic
    fun client(): Client = ClientHolder.client ?: throw IllegalStateException("no client: call newClient first")

    @JvmStatic
    fun clientIfExists(): Client? = ClientHolder.client

    /**
     * The client, or a new one made with the [options] when none exists.
     */
    @JvmStatic
    fun clientOrNew(options: () -> ClientOptions): Client = synchronized(ClientHolder) {
        ClientHolder.client ?: newClient(options())
    }

    /**
     * Disposes the client, if any, and returns its requests still pending.
     */
    @JvmStatic
    fun disposeClient(): List<Request>? = ClientHolder.client?.clientManager?.dispose()
}
