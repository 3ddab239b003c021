/*
 * Handles the outcome of a session connect request and turns it into a bound session or a failure.
 * When a reply arrives, it checks the reply's route against the session's current and supported
 * versions. It then reads the granted end point from the reply's extras and either records the
 * version, binds and reports the session, or completes the holder with a failure. When no usable
 * reply arrives, an error with code 61 on a first attempt schedules one reconnect through
 * SessionHolder.connect after 250 ms. Every other error completes the holder.
 */
package app.client.request

import android.util.Log
import app.activity.tasks.BundleHolder
import app.activity.tasks.ConfigKeys
import app.bundle.message.MessengerConnection
import app.bundle.message.RequestMessage
import app.bundle.message.UnroutableException
import app.bundle.message.getValue
import app.client.core.ErrorUtil
import app.client.core.RequestFailure
import app.client.core.MainThread
import io.renbeza.client.Tier

/**
 * The retried flag marks a reconnect attempt, so a second code-61 failure is completed rather than
 * reconnected again.
 */
internal class ConnectCallback(
    private val holder: SessionHolder,
    private val retried: Boolean,
    private val connectionInfo: ConnectionSession,
    private val resultCallback: (Any?, Any?) -> Unit
) : (MessengerConnection?, RequestMessage?, Exception?) -> Unit {

    /**
     * Implementing the function type lets an instance be passed wherever a connect callback is
     * expected; all work is delegated to onConnectResult.
     */
    override fun invoke(messenger: MessengerConnection?, message: RequestMessage?, error: Exception?) {
        onConnectResult(messenger, message, error)
    }

    fun onConnectResult(
        messenger: MessengerConnection?,
        message: RequestMessage?,
        error: Exception?
    ) {
        // Here true means "complete now with a failure"; it only becomes false when a delayed
        // reconnect was actually scheduled.
        var retry = true
        if (null != message && error == null) {
            val key = ConfigKeys.endPointKey
            // value granted by the remote side; false or blank means the connection is denied
            val endPoint = (message as? BundleHolder)?.extra?.getValue(key.key, key.type, null)
            val route = message.route
            // A route is accepted if it equals the current version or appears in the supported
            // list; any other route fails before the end point is examined.
            if (route != connectionInfo.versions.current() && !connectionInfo.versions.supported().contains(route)) {
                messenger?.log?.print(Log.ERROR, "Negotiated protocol is not supported, cannot connect: %s != %s: %s",
                    route, connectionInfo.versions.supported(), connectionInfo)
                // The session is neither bound nor versioned in this branch.
                holder.complete(UnroutableException(message), resultCallback)
            } else {
                // A null end point gives a null string, so it is denied just like Boolean false,
                // "" or "  "; any other value, such as "x", is accepted.
                if (endPoint != false && !endPoint?.toString().isNullOrBlank()) {
                    holder.connectedTo = endPoint.toString()
                    // The session is bound to its target component by now; the binding is logged.
                    if (connectionInfo.connected) {
                        val binderLog = connectionInfo.log
                        if (binderLog.isLoggable(Log.INFO)) {
                            val text = binderLog.format(
                                "__25903850D662B848A60DA4D9A117A2D200B76FE56D9F80B014B43BD15414B376AB4C145A71B1EA4DAA7F46088293ED3B__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                connectionInfo, connectionInfo.targetComponent()
                            )
                            if (text != null) {
                                binderLog.write(binderLog.tag(), Log.INFO, text)
                            }
                        }
                    }
                    // The old version is captured before setVersion so the message can show old
                    // and new, and nothing is logged when they are equal.
                    val previousVersion = connectionInfo.versions.current()
                    connectionInfo.versions.setVersion(route)
                    val log = connectionInfo.client.log
                    if (log != null && route != previousVersion && log.isLoggable(Log.INFO)) {
                        val text = log.format("Negotiated protocol: %s -> %s: %s", previousVersion, route, connectionInfo)
                        if (text != null) {
                            log.write(log.tag(), Log.INFO, text)
                        }
                    }
                    // bind and disconnect run in this order before the callback sees the session.
                    connectionInfo.bind(message)
                    connectionInfo.disconnect(null)
                    // Success bypasses holder.complete and hands the session itself to
                    // resultCallback with a null error.
                    return resultCallback(connectionInfo, null)
                }
                // A valid route with a denied end point completes with 410/65.
                holder.complete(
                    RequestFailure(code = 410, detailedCode = 65, origin = Tier.REMOTE, failureMessage = "connection denied"),
                    resultCallback
                )
            }
        } else {
            // a first failed attempt reconnects once after a short delay
            if (!retried && ErrorUtil.containsErrorCode(error, 61)) {
                // A null return from postDelayed leaves retry true, so the request is completed
                // with the error below instead of waiting for a reconnect; messenger must be
                // non-null here.
                retry = MainThread.postDelayed(250L, messenger!!.log, "c") {
                    val log = messenger.log
                    if (log != null && log.isLoggable(Log.INFO)) {
                        val text = log.format("Reconnecting: %s", connectionInfo)
                        if (text != null) {
                            log.write(log.tag(), Log.INFO, text)
                        }
                    }
                    // Passing retried = true makes the next callback instance skip this reconnect
                    // branch.
                    SessionHolder.connect(
                        holder, connectionInfo, retried = true,
                        callback = resultCallback
                    )
                } == null
                val log = messenger.log
                // The warning is written only when the reconnect was really scheduled.
                if (log != null && !retry && log.isLoggable(Log.WARN)) {
                    val text = log.format("Attempting reconnect on remote request: %s -> %s", connectionInfo, error)
                    if (text != null) {
                        log.write(log.tag(), Log.WARN, text)
                    }
                }
            }
            // With neither a message nor an error, the failure is 410/66 "no reply".
            if (retry) {
                holder.complete(
                    error ?: RequestFailure(code = 410, detailedCode = 66, origin = Tier.REMOTE, failureMessage = "no reply"),
                    resultCallback
                )
            }
        }
    }
}
