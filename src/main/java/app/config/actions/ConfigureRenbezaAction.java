/*
 * Action handler with Store results built on DelegatingActionHandler. It forwards both store
 * results and failures to the delegate. It copies the delegate's processingUpdates flag once, in
 * the constructor.
 */
package app.config.actions;

import app.client.core.DelegatingActionHandler;

import io.renbeza.client.Action;
import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.ConfigureRenbeza;
import io.renbeza.client.domain.Store;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ConfigureRenbezaAction extends DelegatingActionHandler<Store> implements ConfigureRenbeza {

    public final boolean processingUpdates;

    public ConfigureRenbezaAction(@NotNull ActionDelegate delegate) {
        super(delegate);
        // The flag is copied once here, so getProcessingUpdates returns the value from
        // construction time.
        this.processingUpdates = delegate.getProcessingUpdates();
    }

    @Override
    public void onStore(@NotNull Request request, @NotNull List<? extends Store> results, @NotNull Action.Callback<Store> callback) {
        // The results and the caller's callback go to the delegate's generic onCallback, tagged
        // with the method name "onStore".
        delegate.onCallback(request, results, "onStore", callback);
    }

    @Override
    public void onFailure(@NotNull Manager<?> m, @NotNull Request request, @NotNull Failure failure) {
        delegate.onFailure(m, request, failure);
    }

    @Override
    public boolean getProcessingUpdates() {
        return processingUpdates;
    }

}
