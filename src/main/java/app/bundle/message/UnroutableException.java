/*
 * Exception naming the request's id and, after "!", its route.
 */
package app.bundle.message;

public final class UnroutableException extends MessageException {

  public UnroutableException(RequestMessage request) {
    super(request, request.getId() + ": !" + request.getRoute(), null, true);
  }
}
