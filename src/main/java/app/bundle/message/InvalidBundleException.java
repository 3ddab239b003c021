/*
 * Reports a bundle that cannot be used for a route: the message is the bundle's text and toString
 * puts the route in front.
 */
package app.bundle.message;

import app.util.Throwables;

import android.os.PersistableBundle;

public final class InvalidBundleException extends IllegalArgumentException {

  public final Version route;

  public InvalidBundleException(Version route,
                                PersistableBundle bundle,
                                String bundleName,
                                Throwable cause) {
    // A null bundle, or one whose text is null, gives "no data".
    super(bundle != null && bundle.toString() != null ? bundle.toString() : "no data");
    this.route = route;
    Throwables.withCause(this, cause);
  }

  @Override
  public String toString() {
    return route + ": " + getMessage();
  }
}
