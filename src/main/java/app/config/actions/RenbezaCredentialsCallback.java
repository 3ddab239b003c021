package app.config.actions;

import app.client.core.ActionRequest;
import app.client.core.ExpiringCallback;

import io.renbeza.client.Action;
import io.renbeza.client.Request;
import io.renbeza.client.domain.RenbezaCredentials;

import kotlin.jvm.functions.Function4;

import org.jetbrains.annotations.NotNull;

public final class RenbezaCredentialsCallback extends ExpiringCallback<RenbezaCredentials> implements Action.Callback<RenbezaCredentials> {

    public RenbezaCredentialsCallback(@NotNull RenbezaConfigManager configManager, ActionRequest actionRequest, long expirySeconds, Function4<? super ExpiringCallback<RenbezaCredentials>, ? super Request, ? super RenbezaCredentials, Object, Boolean> onStartWork) {
        // Results are typed as RenbezaCredentials; the callback is described by the action request's
        // destination, with the same remaining settings as StoreActionCallback.
        super(RenbezaCredentials.class, configManager, expirySeconds, System.currentTimeMillis(), actionRequest.getDestination(), onStartWork);
    }

}
