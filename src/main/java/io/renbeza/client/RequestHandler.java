package io.renbeza.client;

/**
 * Gets the life cycle events of requests: the request once it is obtained, its options before it is
 * processed, processing updates, aborts and its end. Every method does nothing by default.
 * <p>
 * Declared in Java, like {@link FailureHandler}, so that implementers may declare the manager,
 * request and update parameters nullable or not.
 */
public interface RequestHandler {

    default void onRequest(Request request) {
    }

    default void onRequestOptions(Request request, RequestOptions options) {
    }

    /**
     * Called with each processing update, if {@link RequestOptions#getProcessingUpdates()} is set.
     */
    default void onProcessing(Request request, String update) {
    }

    default void onAbort(Request request, boolean aborted, Failure failure) {
    }

    /**
     * @deprecated As of 1.4.2, use {@link #onFinal}
     */
    @Deprecated
    default void onComplete(Manager<?> manager, Long requestCode, Request request, Object produced) {
    }

    /**
     * Called last for every request, with what it produced: its result or failure.
     */
    default void onFinal(Manager<?> manager, Long requestCode, Request request, Object produced) {
    }
}
