package io.renbeza.client

import android.os.Handler
import app.client.core.CloseableHandler
import app.client.core.CoroutineMessageHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * A new handler on a thread of its own named [name]; closing it ends the thread.
 */
fun newHandler(name: String): Handler = CloseableHandler(name)

/**
 * A new handler named [name] that runs what is posted to it with the [dispatcher] in the
 * [scope]; closing it lets go of both.
 */
fun newHandler(scope: CoroutineScope, dispatcher: CoroutineDispatcher, name: String): Handler =
    CoroutineMessageHandler(scope.coroutineContext, dispatcher, name)
