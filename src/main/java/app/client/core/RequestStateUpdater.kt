package app.client.core

import app.util.Named
import io.renbeza.client.RequestState

/**
 * A request that is not final moves to NOT_PROCESSED if it is still CREATED, or to FAILED
 * otherwise, and the handle from updateState is returned. For a final request null is returned,
 * and when updateRelated is set, each stored entry that RequestMatcher matches is updated with
 * error attached.
 */
internal class RequestStateUpdater(
  private val pos: Named,
  value: String,
  private val cache: RequestManager<*>,
  private val request: ClientRequest,
  private val updateRelated: Boolean,
  private val error: RequestFailure
) : () -> RequestHandle<*>? {

  override fun invoke(): RequestHandle<*>? {
    val state = request.state

    return if (!state.final) {
      cache.updateState(request, if (state == RequestState.CREATED) RequestState.NOT_PROCESSED else RequestState.FAILED)
    } else {
      if (updateRelated) {
        cache.requestStore.find(RequestMatcher(request)).forEach {
          // Next state is chosen by the position of the stored state.
          val nextState = when (it.state.ordinal) {
            0 -> RequestState.NOT_PROCESSED
            1 -> RequestState.COMPLETED
            2 -> null
            else -> if (it.value is RequestFailure) null else RequestState.COMPLETED
          }

          if (nextState != null) {
            cache.updateCompleted(RequestHandle(it.request, it.requestCode, nextState, it.duration, it.info, error))
          }
        }
      }
      null
    }
  }
}
