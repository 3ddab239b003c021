/*
 * Handles the answer to one request. It unpacks the message, turns it into a result and passes the
 * result or error to the owner's callback, except when a retry is scheduled instead. Two kinds of
 * error can be retried after a delay while owner.attempt is below 3: a 430, and error code 76
 * while the client is disconnected. A 430 that happens while other requests are processing becomes
 * a local conflict failure instead. For cancellable actions, chunked results are checked against
 * the destination's chunk and wrapped. Non-sticky sessions are disconnected after the result is
 * handled.
 */
package app.client.request

import android.util.Log
import app.client.core.ActionDescriptor
import app.client.core.ChunkedOutputList
import app.client.core.ErrorUtil
import app.client.core.MainThread
import app.client.core.RequestFailure
import app.bundle.message.ChunkDetails
import app.bundle.message.ChunkedOutput
import app.bundle.message.MessengerConnection
import app.bundle.message.RequestMessage

import io.renbeza.client.Action
import io.renbeza.client.ClientStickiness
import io.renbeza.client.FailureUtil
import io.renbeza.client.Tier

internal class RequestResultHandler<Response>(
   internal val owner: RequestOwner<Response>,
   private val descriptor: ActionDescriptor<*>,
   private val action: Action<*>,
   private val session: ConnectionSession,
): Function3<MessengerConnection, RequestMessage?, Exception?, Unit> {

   override fun invoke(connection: MessengerConnection, requestMessage: RequestMessage?, error: Exception?) {
      var exception = error
      var retry = true
      val result: Any? = if (requestMessage != null) {
         // Unpacking yields the bundle and any failure the app answered with. Both go to the
         // marshaller, so a result can be produced alongside a failure.
         val (bundle, failure) = MessageUnpacker.unpack(owner.context, requestMessage)
         // A failure the app answers with is handled as the request's error.
         if (failure != null && exception == null) exception = failure.asFailureException(null)
         try {
            owner.context.marshaller.toResult(descriptor.key, owner.actionRequest.destination, action, bundle, failure, null, requestMessage.route)
         } catch (ex: Exception) {
            connection.log.log(Log.ERROR, ex, "Unmarshall failed: %s -> process: %s", requestMessage, action)
            // The transport error or the app's failure, if any, is reported in preference to the
            // unmarshalling exception.
            owner.callback(null, exception ?: ex)
            // This early return also skips the non-sticky disconnect at the end.
            return
         }
      } else {
         null
      }

      if (exception != null) {
         // At 3 or more attempts, no retry is tried and the error goes straight to the callback.
         if (owner.attempt < 3) {
            val retryInfo: Triple<String, Int, Long>? = if (FailureUtil.hasFailureCode(exception, 430)) {
               // conflict
               val coLiveRequests = owner.context.client.clientManager.requested().filter { it !== owner.actionRequest && it.state.processing }
               val coLiveCount = coLiveRequests.size
               // Any other request still processing makes this a conflict. The error becomes a
               // local 430/160 failure that keeps the original as its cause, and no retry is
               // scheduled.
               if (coLiveCount > 0) {
                  val failure = RequestFailure(
                     request = owner.actionRequest.destination,
                     code = 430,
                     detailedCode = 160,
                     origin = Tier.LOCAL,
                     failureMessage = exception.message,
                     error = exception
                  )
                  connection.log.log(Log.ERROR, "%d conflicting requests processing: %s: %s !~ %s", coLiveCount, failure, owner.actionRequest, coLiveRequests)
                  exception = failure.asFailureException(null)
                  null
               } else {
                  // The delay grows with each attempt: attempt 0 retries after 1500 ms as attempt
                  // 1, and attempt 2 retries after 4500 ms as attempt 3.
                  val attempt = owner.attempt + 1
                  Triple("Renbeza busy", attempt, attempt * 1500L)
               }
            } else if (ErrorUtil.containsErrorCode(exception, 76) && !owner.actionRequest.client.clientManager.connected) {
               // A lost remote connection is retried after 250 ms, with 3 passed as the next
               // attempt.
               Triple("remote disconnect", 3, 250L)
            } else {
               null
            }

            if (retryInfo != null) {
               val (text, nextAttempt, delay) = retryInfo
               // This count comes from the request's own attempts, not from owner.attempt. It also
               // names the posted task: a request with no attempts yet gives r1: followed by its
               // destination.
               val attempt = (owner.actionRequest.attempts ?: 0) + 1
               // the callback is only invoked here when the retry could not be scheduled
               retry = MainThread.postDelayed(delay, connection.log, "r$attempt:${owner.actionRequest.destination}", ResubmitAction(
                  this, connection, attempt, text, nextAttempt
               )) == null
               val log = connection.log
               // Only a scheduled retry is logged here, as a warning.
               if (log != null && !retry && log.isLoggable(Log.WARN)) {
                  val entry = log.format(
                     "Attempting retry in %dms because %s: (%s, %s) -> %s: %s",
                     delay, text, descriptor.key, owner.actionRequest.code ?: "no code", owner.actionRequest,
                     ErrorUtil.toFailure(exception) ?: exception
                  )
                  // format may return null, and then nothing is written.
                  if (entry != null) {
                     log.write(log.tag(), Log.WARN, entry)
                  }
               }
            }
         }

         // A failure from the app can come with a marshalled result, so both are passed together.
         if (retry) {
            @Suppress("UNCHECKED_CAST")
            owner.callback(result as Response?, exception)
         }
      } else if (result == null && !descriptor.persistent) {
         // A missing result fails with 470/5000 unless the action is persistent. In that case the
         // null goes on to the final branch as a plain result.
         owner.callback(null, RequestFailure(code = 470, detailedCode = 5000, origin = Tier.REMOTE, failureMessage = "no result"))
      } else if (result is ChunkedOutput<*>) {
         // Cancellable actions get their chunk checked and the result wrapped, while other actions
         // receive only the items.
         if (descriptor.cancellable) {
            val actionRequest = owner.actionRequest
            val chunk = result.chunk
            val destination = actionRequest.destination
            val scope = destination.scope
            // A chunk must match the destination's chunk. Without a scope only chunk 0 is accepted, and
            // with a scope both the chunk index and the total must match. Anything else fails with
            // 470/5001.
            if ((scope == null && chunk.chunk != 0 || scope != null && (scope.chunk != chunk.chunk || scope.end != chunk.end)) || !retry) {
               owner.callback(null, RequestFailure(code = 470, detailedCode = 5001, origin = Tier.REMOTE, failureMessage = "!${result.chunk}"))
            } else {
               val code = actionRequest.code
               // Only a ChunkedOutput that is itself a List keeps its chunk data here. Otherwise
               // the ArrayList copy ends up in one of the last two branches.
               val list = result as? List<*> ?: ArrayList(result)
               val finalResult = if (list is ChunkedOutputList<*>) {
                  // A list that answers for a different key is rebuilt under this destination,
                  // using the list's own scope.
                  if (destination.key != list.response.key) {
                     ChunkedOutputList(destination.withScope(list.response.scope), code, list.items)
                  } else {
                     list
                  }
               } else if (list is ChunkedOutput<*>) {
                  ChunkedOutputList(destination.withScope(list.chunk), code, list.items)
               } else if (destination.scope != null) {
                  // A destination with a chunk gets an empty list when the result carries no chunk
                  // information.
                  ArrayList<Any?>(0)
               } else {
                  // Without a chunk, the whole list is wrapped as one chunk.
                  ChunkedOutputList(destination.withScope(ChunkDetails(0, 0, list.size, false, true)), code, list)
               }
               @Suppress("UNCHECKED_CAST")
               owner.callback(finalResult as Response, null)
            }
         } else {
            @Suppress("UNCHECKED_CAST")
            owner.callback(result.items as Response, null)
         }
      } else {
         @Suppress("UNCHECKED_CAST")
         owner.callback(result as Response?, null)
      }

      // Non-sticky clients disconnect after every handled result.
      if (session.stickiness == ClientStickiness.NONE && session.connected) {
         session.disconnect("non sticky")
      }
   }
}
