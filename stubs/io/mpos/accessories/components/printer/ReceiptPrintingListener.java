// Stand-in for the card-reader SDK's printing listener (io.mpos): only the members the Java peers implement.
package io.mpos.accessories.components.printer;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.Receipt;

public interface ReceiptPrintingListener {
    void failure(Receipt receipt, MposError error);

    void success(Receipt receipt);
}
