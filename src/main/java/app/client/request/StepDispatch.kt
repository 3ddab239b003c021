/*
 * Turns an unprompted message from the app into a call on one of the client's requests. The
 * destination in the message's data section picks the request, failure or result sections are
 * decoded into a value, and CallbackDispatch hands that value to the request's manager. The reply
 * lambda then turns the manager's answer back into sections that session.reply sends against the
 * original message.
 */
package app.client.request

import android.os.PersistableBundle
import android.util.Log
import app.activity.tasks.BundleHolder
import app.bundle.message.BundleKey
import app.bundle.message.RequestMessage
import app.client.core.CallbackDispatch
import app.client.core.RequestFailure
import app.client.core.RequestLookup
import app.client.core.RequestManager

/**
 * Takes a step the app asks of one of the client's requests: finds the request, reads the step's
 * value and hands it to the request's manager, whose answer goes back as the reply.
 */
internal class StepDispatch(private val session: ConnectionSession, private val message: RequestMessage) : () -> Unit {

    override fun invoke() {
        // A message without a readable destination is dropped and gets no reply at all.
        val destination = message.requestId ?: return
        val managers = listOf(session.client.configManager, session.client.transactionManager)
        // The config manager is searched first, so when both managers know the destination, the
        // config manager's request wins.
        val request = managers.firstNotNullOfOrNull { manager ->
            (manager as RequestManager<*>).let { RequestLookup(it, it.name, it, destination).invoke().first }
        }
        if (request == null) {
            session.log.write(Log.WARN, "Step for no request: %s", message)
            return
        }
        val manager = request.manager as RequestManager<*>
        val marshaller = manager.requestQueue().marshaller
        val route = message.route
        val failure = marshaller.fromBundle(null, message.id, message.getExtra(BundleHolder.failureKey), route)
        // A decoded failure takes precedence, and the result section is only read when the failure
        // section yields nothing.
        val value = failure ?: marshaller.toResult(message.id, request.destination, request.action, message.getExtra(BundleHolder.resultKey), null, null, route)
        val reply: (Any?, Any?, Any?) -> Any? = { answer, posData, answerFailure ->
            val sections = LinkedHashMap<BundleKey<PersistableBundle>, PersistableBundle>()
            // The step's own data section names the request.
            message.extra?.let { sections[BundleHolder.actionKey] = it }
            if (answerFailure is RequestFailure) {
                marshaller.toBundle(answerFailure, route)?.let { sections[BundleHolder.failureKey] = it }
            } else if (answer != null && answer != Unit) {
                // A null or Unit answer adds no result section, so the reply carries only the
                // echoed data section and any pos data.
                sections[BundleHolder.resultKey] = marshaller.marshal(message.id, request.destination, request.context, answer, route)
            }
            (posData as? PersistableBundle)?.let { sections[BundleHolder.posKey] = it }
            session.reply(message, sections)
        }
        CallbackDispatch(session.connection, manager, request, message.id, value, reply).invoke()
    }
}
