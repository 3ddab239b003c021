package app.client.request

import app.client.core.ClientImpl
import app.client.core.RequestManager
import app.component.request.SimpleRouter
import io.renbeza.client.RequestOptions

/**
 * What building and sending one message needs: the manager of its action, the manager's sender
 * and marshaller, the options of its request (null before the app gave the request an id) and the
 * router that makes the message.
 */
internal class RequestContext(
    val dispatcher: RequestManager<*>,
    val manager: ActionDispatcher<*>,
    val marshaller: ActionMarshaller<*>,
    val request: RequestOptions?,
    val messageFactory: SimpleRouter
) {
    val client: ClientImpl get() = dispatcher.client
}
