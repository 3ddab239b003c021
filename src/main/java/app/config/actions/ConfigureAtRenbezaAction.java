/*
 * Action handler with Store results built on DelegatingActionHandler. It copies the delegate's
 * processingUpdates flag once, in the constructor. Failures are forwarded to the delegate
 * unchanged.
 */
package app.config.actions;

import app.client.core.DelegatingActionHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigureAtRenbeza;
import io.renbeza.client.domain.Store;

import org.jetbrains.annotations.NotNull;

public final class ConfigureAtRenbezaAction extends DelegatingActionHandler<Store> implements ConfigureAtRenbeza {

    public final boolean processingUpdates;

    public ConfigureAtRenbezaAction(@NotNull ActionDelegate delegate) {
        super(delegate);
        // The flag is a snapshot, so later changes on the delegate are not seen by
        // getProcessingUpdates.
        this.processingUpdates = delegate.getProcessingUpdates();
    }

    @Override
    public boolean getProcessingUpdates() {
        return processingUpdates;
    }

    @Override
    public void onFailure(@NotNull Manager<?> m, @NotNull Request request, @NotNull Failure failure) {
        delegate.onFailure(m, request, failure);
    }
}
