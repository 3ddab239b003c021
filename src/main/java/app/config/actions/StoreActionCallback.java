package app.config.actions;

import app.client.core.ActionRequest;
import app.client.core.ExpiringCallback;
import app.domain.StoreImpl;

import io.renbeza.client.Action;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Store;

import kotlin.jvm.functions.Function4;

import org.jetbrains.annotations.NotNull;

public final class StoreActionCallback extends ExpiringCallback<Store> implements Action.Callback<Store> {

    public StoreActionCallback(@NotNull RenbezaConfigManager configManager, ActionRequest actionRequest, long expirySeconds, Function4<? super ExpiringCallback<Store>, ? super Request, ? super Store, Object, Boolean> onStartWork) {
        // Results are typed as StoreImpl, the concrete store class, and the callback is described by
        // the destination of the given action request.
        super(StoreImpl.class, configManager, expirySeconds, System.currentTimeMillis(), actionRequest.getDestination(), onStartWork);
    }

}
