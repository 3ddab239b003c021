/*
 * Converts a reply into one typed value for a caller's callback. The value is read from the
 * reply's response extras under the given BundleKey. A transport exception is converted through
 * the session. A missing value, when empty replies are not allowed, becomes a 470/5000 failure
 * that names the requesting destination.
 */
package app.client.request

import app.activity.tasks.BundleHolder
import app.bundle.message.MessengerConnection
import app.bundle.message.RequestMessage
import app.bundle.message.BundleKey
import app.client.core.RequestFailure

internal class ResultCallback constructor(private val session: ConnectionSession,
                                 private val key: BundleKey<*>,
                                 private val callback: (Any?, Throwable?) -> Unit,
                                 private val allowEmpty: Boolean,
                                 private val source: RequestBuilder<*>)  :
    (MessengerConnection?, RequestMessage?, Exception?) -> Unit {

    override fun invoke(
        @Suppress("UNUSED_PARAMETER") m: MessengerConnection?,
        message: RequestMessage?,
        exception: Exception?
    ) {
        // The value is read even when an exception is present, so the callback can receive a value
        // together with a failure.
        val value = message?.getExtraValue(BundleHolder.Keys.responseKey, key)
        return if (null != exception) {
            this.callback(value, session.toFailureException(exception))
        } else {
            // With allowEmpty true, a null value is reported with a null error.
            val err = if (null == value && !allowEmpty)
                RequestFailure(
                    request = source.destination(),
                    code = 470,
                    detailedCode = 5000,
                    failureMessage = "invalid/null response: $key"
                ).asFailureException(null)
            else null
            this.callback(value, err)
        }
    }
}
