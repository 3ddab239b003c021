package app.client.core

import io.renbeza.client.Action
import kotlinx.coroutines.suspendCancellableCoroutine

/** Helper to send the handler to the associated request manager and suspend until
 * there is a result. */
internal object RequestAwaiter {

  @Suppress("UNCHECKED_CAST")
  suspend fun <A : Action<*>, R, O: RequestOptionsImpl> requestAndAwait(
    manager: RequestManager<A>,
    action: ContinuationAction<R>,
    timeout: Long?,
    onOptions: ((O) -> Unit)?
  ): R {
    // Suspends until the action resumes the continuation from onSuccess or onFailure, or until the
    // job is cancelled.
    return suspendCancellableCoroutine<R> {
      // Initializing the continuation allows having log calls before a request exists.
      val withContinuation = action.init(manager, it)

      // Unchecked cast: the action must really be of the manager's action type A.
      manager.requestFor(withContinuation as A, timeout) {
        // The options hook runs before process, so its changes apply before the request starts.
        onOptions?.invoke(it.options as O)
        it.process()
      }
    }
  }
}
