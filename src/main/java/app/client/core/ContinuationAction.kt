/*
 * Bridges request callbacks to a coroutine continuation. init stores the manager's log and the
 * continuation and registers a cancellation handler, onRequest records the current request, and
 * onSuccess or onFailure resume the continuation before reset clears both fields. init has to run
 * before the request arrives, so that a cancellation can reach the request once it exists.
 */
package app.client.core

import android.util.Log
import app.log.SoftLog
import io.renbeza.client.AbortException
import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.Tier
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

/** An action with a continuation. */
internal open class ContinuationAction<R> : Action<R>, RequestHandler {

  var log: SoftLog? = null
  var continuation: CancellableContinuation<R>? = null

  protected var request: Request? = null

  internal fun init(manager: RequestManager<*>, continuation: CancellableContinuation<R>): ContinuationAction<R> {
    this.log = manager.log
    this.continuation = continuation

    continuation.invokeOnCancellation { e ->
      val clientRequest = request as ClientRequest?
      log?.write(Log.WARN, e, "Client cancelled job: %s -> %s", clientRequest ?: "no request", continuation)
      val local = "pos app cancelled: $continuation"
      // The cancellation code is -3 with no cause, the exception's own code and reason for an
      // AbortException, and -2 with its message for anything else.
      val (code, reason) = if (e == null) {
        (-3 to null)
      } else if (e is AbortException) {
        (e.detailedCode to e.reason)
      } else {
        (-2 to e.message)
      }
      // notify is true when no request exists yet or when cancelRequest returns false; only then
      // is the local message written to the manager logger.
      val notify = if (clientRequest != null) {
        !manager.cancelRequest(clientRequest, code, reason ?: "$code - $local")
      } else {
        log?.write(Log.WARN, "Pos app cancelled job before request available, ignoring: %d - %s", code, reason)
        true
      }
      reset()
      if (notify) {
        manager.logger.write(Log.WARN, local)
      }
    }

    return this
  }

  internal fun onFailure(request: Request?, failure: Failure) {
    try {
      val e = failure.asFailureException(request)

      // Only an active continuation is resumed; otherwise the failure exception is thrown to the
      // caller, and reset runs on both paths.
      if (continuation?.isActive == true) {
        continuation?.let {
          it.resumeWithException(e)
          return
        }
      }
      throw e
    } finally {
      reset()
    }
  }

  fun fail(callback: Action.Callback<*>?, request: Request, code: Int, reason: Any?, tier: Tier = Tier.REMOTE): Boolean {
    // callback must be an ExpiringCallback, or the cast throws.
    return (callback as ExpiringCallback<*>).dispatch(request, code, reason.toString(), tier)
  }

  fun stringify(code: String, message: String? = null): String {
    return ActionMessages.buildMessage(this, code, request?.requestCode, message)
  }

  open fun reset() {
    continuation = null
    request = null
  }

  final override fun onRequest(request: Request) {
    this.request = request
  }

  override fun onSuccess(request: Request, value: R) {
    // If the continuation is cancelled before the value is delivered, the handler logs the lost
    // value and resets.
    continuation?.resume(value) { e ->
      log?.write(Log.WARN, e, "Client cancelled before result available: %s -> %s", request, value)
      reset()
    }
    reset()
  }
}
