package io.renbeza.client

/**
 * A [failure] raised as an exception, for the [request] if any.
 */
class FailureException(val request: Request?, val failure: Failure) : RuntimeException(failure.message, failure.error)
