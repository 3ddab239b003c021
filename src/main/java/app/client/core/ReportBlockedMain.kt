package app.client.core

/**
 * Fails the request through manager.transition with code 310 and detailed code 130, naming the
 * request in the message.
 */
internal class ReportBlockedMain(
  private val manager: RequestManager<*>,
  private val request: ClientRequest,
  private val callback: Any?
) : () -> Unit {
  override fun invoke() {
    val failure = RequestFailure(code = 310, detailedCode = 130, failureMessage = "cannot block main: $request")
    manager.transition(request, callback, failure, false)
  }
}
