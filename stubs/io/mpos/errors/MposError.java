// Stand-in for the card-reader SDK's error type (io.mpos), named by its listeners.
package io.mpos.errors;

public interface MposError {
}
