/*
 * Adapts an ActionDelegate to GetBatches on top of ChunkedListDelegate, which receives the
 * delegate. The class adds nothing except passing each failure unchanged to the inherited
 * delegate.
 */
package app.bundle.marshal;

import app.client.core.ChunkedListDelegate;

import io.renbeza.client.ActionDelegate;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Batch;
import io.renbeza.client.transaction.GetBatches;

public final class GetBatchesAction extends ChunkedListDelegate<Batch> implements GetBatches {

    public GetBatchesAction(ActionDelegate actionDelegate) {
        super(actionDelegate);
    }

    @Override
    public void onFailure(Manager<?> client, Request request, Failure failure) {
        delegate.onFailure(client, request, failure);
    }
}
