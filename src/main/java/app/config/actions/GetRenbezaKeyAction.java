/*
 * Action handler with RenbezaKey results. It fixes its key type once, in the constructor, taking
 * the value from the delegate's first argument. Failures are forwarded to the delegate unchanged.
 */
package app.config.actions;

import app.client.core.DelegatingActionHandler;
import app.client.request.ValueLookup;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.RenbezaKey;
import io.renbeza.client.RenbezaKeyType;
import io.renbeza.client.config.GetRenbezaKey;

import org.jetbrains.annotations.NotNull;

public final class GetRenbezaKeyAction extends DelegatingActionHandler<RenbezaKey> implements GetRenbezaKey {

    public final RenbezaKeyType type;

    public GetRenbezaKeyAction(@NotNull ActionDelegate delegate) {
        super(delegate);
        // The delegate is asked for a RenbezaKeyType argument with the flag false. When it returns
        // null, the type becomes whatever ValueLookup returns for the name "missing", and getType
        // keeps that value for the handler's lifetime.
        RenbezaKeyType arg = delegate.arg1$renbeza_client_release(RenbezaKeyType.class, false);
        this.type = arg == null
                ? ValueLookup.lookup("missing", RenbezaKeyType.class)
                : arg;
    }

    @Override
    public @NotNull RenbezaKeyType getType() {
        return type;
    }

    @Override
    public void onFailure(@NotNull Manager<?> m, @NotNull Request request, @NotNull Failure failure) {
        delegate.onFailure(m, request, failure);
    }

}
