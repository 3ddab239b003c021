package app.client.core;

import io.renbeza.client.RequestState;

public final class RequestStates {
    /** Answers [true] if request [state] is the same as [RequestState.COMPLETED] or it's [RequestState.getFinal] else [false]. */
    public static final boolean isFinished(ActionRequest request) {
        boolean finished = true;
        if (request != null) {
            RequestState state = request.getState();
            if (state != null && state.getFinal()) {
                return finished;
            }
        }
        // A null request gives false. A non-final state still counts as finished when it is
        // COMPLETED.
        if ((request != null ? request.getState() : null) != RequestState.COMPLETED) {
            finished = false;
        }
        return finished;
    }
}
