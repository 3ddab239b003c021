package app.client.core.logging

import app.log.SoftLog
import app.log.ExtendedOptions
import io.renbeza.client.FailureException
import io.renbeza.client.Logger

/**
 * Logger calls are routed through the configured app levels and logged under the "app" tag; every
 * SoftLog call goes straight to the delegate.
 */
internal class DelegatingLogger(@JvmField val delegate: SoftLog) : Logger, SoftLog by delegate {

    /**
     * The tagged logger is wrapped again, so Logger calls made through it still go through the app
     * levels.
     */
    override fun withTag(tag: String): SoftLog = DelegatingLogger(delegate.withTag(tag))

    /**
     * Same as withTag, but typed as DelegatingLogger so callers keep the Logger methods.
     */
    fun withScope(scope: String): DelegatingLogger = DelegatingLogger(delegate.withTag(scope))

    override fun log(message: String, vararg args: Any?): Logger {
        val options = target().options
        // Only standard levels define an app level; otherwise the message is dropped.
        val levels = if (options.levelFilter is ExtendedOptions) (options.levelFilter as ExtendedOptions).appLevels else null
        val level = levels?.logLevel
        if (level != null) {
            // Only reached when the options use ExtendedOptions and define an app log level.
            logTo("app", level, message, *args)
        }
        return this
    }

    override fun err(error: Throwable?, message: String, vararg args: Any?): Logger {
        val options = target().options
        val levels = if (options.levelFilter is ExtendedOptions) (options.levelFilter as ExtendedOptions).appLevels else null
        // Failures reported by the client use their own level, other errors the error level.
        val level = if (error is FailureException) levels?.failureLevel else levels?.error
        if (level != null) {
            logToWithError("app", level, error, message, *args)
        }
        return this
    }

    override fun toString(): String = delegate.toString()

}
