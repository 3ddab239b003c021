/*
 * Adapts ExpiringCallback to the library's Action.Callback for Amount results, and passes the
 * library's failure callback through unchanged.
 */
package app.bundle.marshal;

import app.client.core.ActionRequest;
import app.client.core.ExpiringCallback;
import app.client.core.transaction.TransactionManagerImpl;

import io.renbeza.client.Action;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Amount;

import kotlin.jvm.functions.Function4;

/**
 * Expiring callback for an Amount result, described by the request's destination.
 */
public final class AmountAction extends ExpiringCallback<Amount> implements Action.Callback<Amount> {

    public AmountAction(TransactionManagerImpl manager, ActionRequest request, long timeout, Function4<? super ExpiringCallback<Amount>, ? super Request, ? super Amount, Object, Boolean> onFailure) {
        // The creation time is read once here, and the only part of the request that is kept is
        // its destination.
        super(Amount.class, manager, timeout, System.currentTimeMillis(), request.getDestination(), onFailure);
    }
}
