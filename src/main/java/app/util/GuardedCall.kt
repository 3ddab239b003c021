/*
 * Wraps a call so that invoking or running it returns the call's result. On an Exception it logs
 * at priority 5 to the optional SoftLog and yields what that log call returns, or null without a
 * logger.
 */
package app.util

import app.log.SoftLog

class GuardedCall(
    private val call: () -> Any?,
    private val logger: SoftLog?
) : () -> Any?, Runnable {

    override fun invoke(): Any? {
        return try {
            call.invoke()
        } catch (e: Exception) {
            logger?.log(5, e, "__A469ABBA64DB223FFF1D825F6598AEAA7F647A22965C9F2CDC776F6AF190C059__")
        }
    }

    override fun run() {
        invoke()
    }

}

/**
 * The name callers post a guarded call under.
 */
typealias GuardedAction = GuardedCall
