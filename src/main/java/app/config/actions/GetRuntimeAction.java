/*
 * Action handler whose String results are handled by ChunkedListDelegate, not by a single-value
 * handler. Its only override sends failures unchanged to the delegate.
 */
package app.config.actions;

import app.client.core.ChunkedListDelegate;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.GetRuntime;

import org.jetbrains.annotations.NotNull;

public final class GetRuntimeAction extends ChunkedListDelegate<String> implements GetRuntime {

    public GetRuntimeAction(@NotNull ActionDelegate delegate) {
        super(delegate);
    }

    @Override
    public void onFailure(@NotNull Manager<?> m, @NotNull Request request, @NotNull Failure failure) {
        delegate.onFailure(m, request, failure);
    }

}
