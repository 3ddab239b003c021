// Stand-in for the card-reader SDK's receipt (io.mpos), named by its printing listener.
package io.mpos.transactions.receipts;

public interface Receipt {
}
