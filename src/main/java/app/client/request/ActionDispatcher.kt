package app.client.request

import app.activity.tasks.BundleHolder
import app.client.core.ActionContext
import app.client.core.ActionRequest
import app.client.core.RequestFailure
import app.client.core.RequestManager
import io.renbeza.client.Action

/**
 * Sends the requests of one manager to the app: obtains a request for an action, processes it and
 * aborts it, through the session.
 */
internal class ActionDispatcher<A : Action<*>>(val dispatcher: RequestManager<A>, val marshaller: ActionMarshaller<A>) {

    private val factory = RequestBuilder.RequestBuilderFactory(marshaller)

    fun currentSession(): ConnectionSession? = SessionHolder.session

    /** Asks the app for a request for the action; the [callback] gets it, or null and the failure. */
    fun resume(context: ActionContext<*>, requestCode: Long?, callback: (ActionRequest?, Any?) -> Unit): Boolean {
        SessionHolder.withSession(dispatcher.client) { session, failure ->
            if (session == null) callback(null, failure)
            else enqueue(session, ConnectAttempt(RequestContext(dispatcher, this, marshaller, null, session.router), callback, context, false, requestCode))
        }
        return true
    }

    /** Sends an [attempt] to obtain a request, on the [session] or the current one. */
    fun enqueue(session: ConnectionSession?, attempt: ConnectAttempt) {
        val current = session ?: currentSession()
        if (current == null) return attempt.callback(null, RequestFailure(code = 410, detailedCode = 76, failureMessage = "not connected"))
        val key = attempt.actionContext.config.key
        val builder = factory.create(key, current.versions.current())
        builder.actionInfo = attempt.actionContext as ActionContext<A>
        val context = RequestContext(dispatcher, this, marshaller, null, current.router)
        current.send(builder.build(context)!!, timeoutOf(attempt.actionContext), SendCallback(attempt, key, current))
    }

    /** Processes the request; the [callback] gets the result or the failure. False if not sent. */
    fun submit(request: ActionRequest, callback: (Any?, Any?) -> Unit, attempt: Int = 0): Boolean {
        val session = currentSession() ?: return false
        val builder = factory.create(request.context.config.key, session.versions.current()).setAction(request)
        val context = RequestContext(dispatcher, this, marshaller, request.options, session.router)
        val owner = RequestOwner(context, request, attempt, callback)
        session.send(builder.build(context)!!, timeoutOf(request.context), RequestResultHandler(owner, request.context.config, request.action, session))
        return true
    }

    /** Tells the app to abort the request; its end comes with the request's result. */
    fun abort(request: ActionRequest, failure: RequestFailure): Boolean {
        val session = currentSession() ?: return false
        val builder = factory.create(request.context.config.key, session.versions.current()).setAction(request)
        builder.failure = failure
        val message = builder.build(RequestContext(dispatcher, this, marshaller, request.options, session.router)) ?: return false
        session.send(message, timeoutOf(request.context)) { _, _, _ -> }
        return true
    }

    private fun timeoutOf(context: ActionContext<*>) = context.config.timeout ?: 35_000L

    override fun toString() = "Dispatcher[${dispatcher.name}: ${BundleHolder.actionKey}]"
}
