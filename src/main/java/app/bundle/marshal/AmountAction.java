package app.bundle.marshal;

import app.client.core.ActionRequest;
import app.client.core.ExpiringCallback;

import io.renbeza.client.Action;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Amount;

import kotlin.jvm.functions.Function4;

/**
 * Expiring callback for an Amount result. Its timeout is taken from the request options.
 */
public final class AmountAction extends ExpiringCallback<Amount> implements Action.Callback<Amount> {

    public AmountAction(TransactionClient client, ActionRequest options, long now, Function4<? super ExpiringCallback<Amount>, ? super Request, ? super Amount, Object, Boolean> onFailure) {
        super(Amount.class, client, now, 0L, options.getTimeout(), onFailure, 8, null);
    }
}
