package io.renbeza.client

/**
 * Told when the connection to the Renbeza app changes: capabilities without failure when
 * connected, both when disconnected, and a failure alone when no connection could be made.
 */
interface ConnectionHandler {

    fun onConnected(client: Client, capabilities: Capabilities?, failure: Failure?)
}
