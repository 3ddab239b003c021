/*
 * Action handler with Capabilities results built on DelegatingActionHandler. Its only override
 * sends failures unchanged to the delegate, so all other behaviour comes from the base class.
 */
package app.config.actions;

import app.client.core.DelegatingActionHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Capabilities;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.GetCapabilities;

import org.jetbrains.annotations.NotNull;

public final class GetCapabilitiesAction extends DelegatingActionHandler<Capabilities> implements GetCapabilities {

    public GetCapabilitiesAction(@NotNull ActionDelegate delegate) {
        super(delegate);
    }

    @Override
    public void onFailure(@NotNull Manager<?> m, @NotNull Request request, @NotNull Failure failure) {
        delegate.onFailure(m, request, failure);
    }
}
