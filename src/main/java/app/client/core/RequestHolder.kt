package app.client.core

import android.os.Handler
import android.os.PersistableBundle
import io.renbeza.client.Request

/** Answers a step of a request: the request, the answer, the step's filter, the POS data and a failure. */
internal typealias Protocol = (Request, Any?, ActionDescriptor.ActionFilter?, PersistableBundle?, Any?) -> Boolean

/**
 * Holds one dispatch of a step to the app and sends the app's answer back through it.
 */
internal class RequestHolder(val state: CallbackDispatch) : Protocol {

    val handlerRef: Handler get() = state.manager.handler(state.request.options.thread)

    override fun invoke(request: Request, value: Any?, filter: ActionDescriptor.ActionFilter?, posData: PersistableBundle?, failure: Any?): Boolean =
        ResponseDispatch(this, failure, request, value ?: Unit, filter, posData).invoke()
}
