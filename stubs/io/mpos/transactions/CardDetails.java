// Stand-in for the card-reader SDK's card details (io.mpos), named by its card listener.
package io.mpos.transactions;

public interface CardDetails {
}
