// Stand-in for the card-reader SDK's card listener (io.mpos): only the members the Java peers implement.
package io.mpos.accessories.components.card;

import io.mpos.errors.MposError;
import io.mpos.transactions.CardDetails;

public interface ReadCardListener {
    void aborted();

    void failure(MposError error);

    void success(CardDetails cardDetails);
}
