package io.renbeza.client

object FailureUtil {

    /**
     * The innermost failure, following errors that are [FailureException]s; the [failure] itself if
     * its error is none.
     */
    @JvmStatic
    fun rootCause(failure: Failure?): Failure? {
        var root = failure
        var cause = (root?.error as? FailureException)?.failure
        while (cause != null) {
            root = cause
            cause = (cause.error as? FailureException)?.failure
        }
        return root
    }

    /**
     * Whether the [error] is a [FailureException] whose failure, or one it was caused by, has the
     * [code].
     */
    @JvmStatic
    fun hasFailureCode(error: Throwable?, code: Int): Boolean {
        var failure = (error as? FailureException)?.failure
        while (failure != null) {
            if (failure.code == code) return true
            failure = (failure.error as? FailureException)?.failure
        }
        return false
    }
}
