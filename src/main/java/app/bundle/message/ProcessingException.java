/*
 * Runtime exception that uses a fixed text when the message is null, attaches the cause through
 * Throwables and builds toString with Describer.
 */
package app.bundle.message;

import app.util.Describer;
import app.util.Throwables;

public final class ProcessingException extends RuntimeException {

  public ProcessingException(String message, Throwable cause) {
    super(message != null ? message : "__4E45E476E3A05A73F9B7989CFE5D9867__");
    Throwables.withCause(this, cause);
  }

  @Override
  public String toString() {
    return Describer.INSTANCE.describe(this, new Object[]{getMessage()}, false);
  }
}
