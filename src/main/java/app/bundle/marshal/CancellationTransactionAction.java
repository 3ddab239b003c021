/*
 * Wraps an ActionDelegate as a CancellationTransaction handler with Transaction results. It reads
 * the request id once at construction and sends failures straight to the wrapped delegate.
 */
package app.bundle.marshal;

import app.client.core.DelegatingActionHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.CancellationTransaction;

public final class CancellationTransactionAction extends DelegatingActionHandler<Transaction> implements CancellationTransaction {

    public final String requestId;

    public CancellationTransactionAction(ActionDelegate wrapped) {
        super(wrapped);
        // Unlike the receipt and transaction actions, this passes true and keeps the result with
        // no placeholder for null.
        this.requestId = wrapped.arg1$renbeza_client_release(String.class, true);
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void onFailure(Manager<?> client, Request request, Failure failure) {
        delegate.onFailure(client, request, failure);
    }
}
