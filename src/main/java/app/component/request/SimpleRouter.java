/*
 * Router whose single key set, BundleHolder.keys, serves any route with major 1 or above. It
 * builds three kinds of message: outgoing requests with fresh ascending sequences, replies that
 * reuse the origin's sequence marked descending, and parsed incoming messages. Each message gets
 * its per-id config from the options, or a shared default.
 */
package app.component.request;

import app.activity.tasks.BundleHolder;
import app.bundle.message.BundleKey;
import app.bundle.message.BundleSpec;
import app.bundle.message.RequestConfig;
import app.bundle.message.RequestMessage;
import app.bundle.message.Resolution;
import app.bundle.message.RouterOptions;
import app.bundle.message.SignedSequence;
import app.bundle.message.Version;

import android.os.Messenger;
import android.os.PersistableBundle;

import java.util.Map;
import java.util.Set;

public final class SimpleRouter extends BaseRouter {

  /**
   * Initialized after the BaseRouter constructor has stored options, so getOptions already returns
   * them here.
   */
  public final RequestConfig defaultOptions = new RequestConfig(
      null, false, false,
      getOptions().isCached(), null);

  public SimpleRouter(int minor, String name, RouterOptions options, Set<Version> routes) {
    super(1, minor, name, options, routes);
  }

  public BundleSpec findRoute(Version route) {
    if (route.major >= 1) return BundleHolder.keys;
    else return null;
  }

  @Override
  public RequestMessage startWithResolution(Resolution id,
                                            Map<BundleKey<PersistableBundle>, PersistableBundle> extras,
                                            Version route, String tag) {
    final int flags = computeFlagsDefault(this, route, extras, 0, 4, null);
    // Example: after two earlier calls, nextId returns 3, which gives sequence 3=>.
    return new RequestMessageImpl(flags, route, name, tag, id, new SignedSequence(
        nextId.incrementAndGet(), false), resolveOptions(id), extras, null);
  }

  public final RequestConfig resolveOptions(Resolution id) {
    final RequestConfig options = this.options.configFor(id);
    return (options != null ? options : defaultOptions);
  }

  @Override
  public RequestMessage startRequest(
      RequestMessage origin,
      Map<BundleKey<PersistableBundle>, PersistableBundle> extras,
      Version route, String tag) {
    final Resolution id = origin.getId();
    // Mask 1 keeps the origin's value and sets descending, so 5=> becomes <=5.
    final SignedSequence sequence = SignedSequence.withChanges(
        origin.getSequence(), 0, true, 1, null);
    // Defaults 4 clears the passed flags, so only what computeFlags finds remains.
    final int flags = computeFlagsDefault(this, route, extras, 0, 4, null);
    return new RequestMessageImpl(flags, route, name, tag, id, sequence, resolveOptions(id), extras, null);
  }

  @Override
  public RequestMessage createMessage(Resolution id,
                                      Version route,
                                      SignedSequence knownSequence,
                                      int flags,
                                      Map<BundleKey<PersistableBundle>, PersistableBundle> extras,
                                      Messenger messenger,
                                      String tag) {
    // Messages that carry a reply messenger are labelled "remote"; local ones carry the router's
    // name.
    final String type = messenger == null ? name : "remote";
    // The flags from parsing are kept, and the bits from computeFlags are OR-ed on top.
    final int sumFlags = computeFlags(route, extras, flags);
    return new RequestMessageImpl(sumFlags, route, type, tag, id, knownSequence,
        resolveOptions(id),
        extras, messenger);
  }
}
