/*
 * Action handler with a list of Store results built on ChunkedListDelegate. Its only override
 * sends failures unchanged to the delegate, unlike GetStoreAction, which takes a single store.
 */
package app.config.actions;

import app.client.core.ChunkedListDelegate;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.config.GetStores;
import io.renbeza.client.domain.Store;

import org.jetbrains.annotations.NotNull;

public final class GetStoresAction extends ChunkedListDelegate<Store> implements GetStores {

    public GetStoresAction(@NotNull ActionDelegate delegate) {
        super(delegate);
    }

    @Override
    public void onFailure(@NotNull Manager<?> m, @NotNull Request request, @NotNull Failure failure) {
        delegate.onFailure(m, request, failure);
    }
}
