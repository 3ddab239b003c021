/*
 * Action handler with a single Store result built on DelegatingActionHandler. Its only override
 * sends failures unchanged to the delegate, unlike GetStoresAction, which takes a list.
 */
package app.config.actions;

import app.client.core.DelegatingActionHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.GetStore;
import io.renbeza.client.domain.Store;

import org.jetbrains.annotations.NotNull;

public final class GetStoreAction extends DelegatingActionHandler<Store> implements GetStore {

    public GetStoreAction(@NotNull ActionDelegate delegate) {
        super(delegate);
    }

    @Override
    public void onFailure(@NotNull Manager<?> m, @NotNull Request request, @NotNull Failure failure) {
        delegate.onFailure(m, request, failure);
    }
}
