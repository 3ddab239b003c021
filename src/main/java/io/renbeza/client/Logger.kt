package io.renbeza.client

/**
 * The log of a client, a manager or a request. Messages are format strings with their arguments;
 * [log] writes at the app's message level, [err] at its failure or error level.
 */
interface Logger {

    fun log(message: String, vararg args: Any?): Logger

    fun err(error: Throwable?, message: String, vararg args: Any?): Logger

    operator fun invoke(message: String, vararg args: Any?): Logger = log(message, *args)

    operator fun invoke(error: Throwable?, message: String, vararg args: Any?): Logger = err(error, message, *args)
}
