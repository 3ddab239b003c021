/*
 * Wraps an ActionDelegate as a GetTransaction handler with Transaction results. The request id is
 * read once when the object is constructed, and failures pass unchanged to the wrapped delegate.
 */
package app.bundle.marshal;

import app.client.core.DelegatingActionHandler;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.GetTransaction;

public final class GetTransactionAction extends DelegatingActionHandler<Transaction> implements GetTransaction {

    public final String requestId;

    public GetTransactionAction(ActionDelegate actionDelegate) {
        super(actionDelegate);
        String requestId = actionDelegate.arg1$renbeza_client_release(String.class, false);
        // This is the same fallback as in GetReceiptAction: a null id is replaced by the
        // placeholder text, so the field is never null.
        this.requestId = requestId == null ? "missing transaction request id" : requestId;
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
