/*
 * Action handler with a Boolean result built on DelegatingActionHandler. Its only override sends
 * failures unchanged to the delegate, so all other behaviour comes from the base class.
 */
package app.config.actions;

import app.client.core.DelegatingActionHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.LaunchRenbeza;

import org.jetbrains.annotations.NotNull;

public final class LaunchRenbezaAction extends DelegatingActionHandler<Boolean> implements LaunchRenbeza {

    public LaunchRenbezaAction(@NotNull ActionDelegate delegate) {
        super(delegate);
    }

    @Override
    public void onFailure(@NotNull Manager<?> m, @NotNull Request request, @NotNull Failure failure) {
        delegate.onFailure(m, request, failure);
    }
}
