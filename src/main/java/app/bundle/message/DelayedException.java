/*
 * Exception whose message joins the request's id with the given time, with no cause.
 */
package app.bundle.message;

public final class DelayedException extends MessageException {

  public DelayedException(RequestMessage request, long time) {
    super(request, request.getId() + ": __8B35C844FDA39726D781BBA6CEF1D659041FF5C676EA2612AF3F9398F65A2D4D__ > " + time, null, false);
  }
}
