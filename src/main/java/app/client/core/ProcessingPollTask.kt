package app.client.core

/**
 * Checks a processing request once the POS app has been resumed: one that must remain in the
 * background is aborted while an activity of the app is in front.
 */
internal class ProcessingPollTask(
    private val poll: RequestManager<*>.StartRequestAction.PollWhileProcessing,
    val request: ActionRequest
) : () -> Unit {

    val manager get() = request.manager as RequestManager<*>

    override fun invoke() {
        if (request.mustRemainInBackground) {
            AbortInBackground(this, request.destination).invoke()
        }
    }
}
