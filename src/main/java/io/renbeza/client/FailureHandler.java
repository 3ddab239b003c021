package io.renbeza.client;

/**
 * Handles the failure of a request. The default raises the failure as a {@link FailureException}.
 * <p>
 * Declared in Java so that its parameters are platform types: the library's actions override
 * {@link #onFailure} with a non-null request, while handlers set in the client options also get
 * failures that have no request and declare it nullable.
 */
public interface FailureHandler {

    default void onFailure(Manager<?> manager, Request request, Failure failure) {
        failure.raiseFailureException(request);
    }
}
